/*
 * Replacement written for this project: stands in for the author's kim.math.Random, which no
 * registry serves. Only the member that Wings uses.
 */
package kim.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Random {

    /**
     * @return the numbers 1 to n in a random order
     */
    public static int[] seriesInt(int n) {
        List<Integer> series = new ArrayList<Integer>(n);
        for (int i = 1; i <= n; i++) {
            series.add(i);
        }
        Collections.shuffle(series);
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = series.get(i);
        }
        return result;
    }
}
