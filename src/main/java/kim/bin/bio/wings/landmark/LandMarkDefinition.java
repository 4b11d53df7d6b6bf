package kim.bin.bio.wings.landmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The landmarks of the spline model, in the order of the definition file. The subset holds the
 * landmarks marked for it, in the same order.
 */
public class LandMarkDefinition {
    private final List<LandMarkLocation> all = new ArrayList<LandMarkLocation>();
    private final List<LandMarkLocation> subset = new ArrayList<LandMarkLocation>();

    public void add(LandMarkLocation location) {
        all.add(location);
        if (location.isInSubset()) {
            subset.add(location);
        }
    }

    public int getNoLandMarks(boolean subsetOnly) {
        return subsetOnly ? subset.size() : all.size();
    }

    public LandMarkLocation getLandMarkLocation(int index, boolean subsetOnly) {
        return subsetOnly ? subset.get(index) : all.get(index);
    }
}
