package kim.bin.bio.wings.landmark;

/**
 * Where one landmark lies in the spline model: at the begin point of one spline, at the end point
 * of one spline, on the curve of one spline, each -1 when not so.
 */
public class LandMarkLocation {
    private final String name;
    private final int beginSplineNo;
    private final int endSplineNo;
    private final int onSplineNo;
    private final boolean inSubset;

    public LandMarkLocation(String name, int beginSplineNo, int endSplineNo, int onSplineNo, boolean inSubset) {
        this.name = name;
        this.beginSplineNo = beginSplineNo;
        this.endSplineNo = endSplineNo;
        this.onSplineNo = onSplineNo;
        this.inSubset = inSubset;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the spline whose begin point this landmark is, or -1
     */
    public int getBeginLocationSplineNo() {
        return beginSplineNo;
    }

    /**
     * @return the spline whose end point this landmark is, or -1
     */
    public int getEndLocationSplineNo() {
        return endSplineNo;
    }

    /**
     * @return the spline on which the given spline's begin or end point (this landmark) lies, or
     *         -1 when the given spline does not begin or end here or the landmark lies on none
     */
    public int getMatchingSplineNo(int splineNo) {
        if (splineNo != -1 && (splineNo == beginSplineNo || splineNo == endSplineNo)) {
            return onSplineNo;
        }
        return -1;
    }

    public boolean isInSubset() {
        return inSubset;
    }
}
