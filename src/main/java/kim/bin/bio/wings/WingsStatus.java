package kim.bin.bio.wings;

/**
 * The states of the wings program, which index wingStatusNames; 3 and 6 are not used.
 */
public interface WingsStatus {
    final public static int PROCESSING = 0;
    final public static int NO_WORKING_DIR = 1;
    final public static int WORKING_DIR = 2;
    final public static int PARTIAL_SPLINED = 4;
    final public static int ALL_SPLINED = 5;
    final public static int OUTLIER_SEARCH = 7;
    final public static int EDITED = 8;

    final public static String[] wingStatusNames = {"PROCESSING", "NO_WORKING_DIR", "WORKING_DIR", "-", "PARTIAL_SPLINED", "ALL_SPLINED", "-", "OUTLIER_SEARCH", "EDITED"};
}
