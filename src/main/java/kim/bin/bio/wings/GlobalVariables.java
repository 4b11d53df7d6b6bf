package kim.bin.bio.wings;

import java.awt.Color;
import java.io.File;
import java.util.Properties;

import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.bin.bio.wings.splining.SpliningParameterSet;

/**
 * Global variables for wings.
 * Hold all the global data necessary
 */
public class GlobalVariables implements WingsStatus {

    public static SpliningParameterSet spliningParameters = new SpliningParameterSet();
    public static String cpMasterFile = null;
    public static SplineGroup masterSplineGroup = null;
    public static File workDirectory = null;
    public static boolean workDirectoryLoaded = false;
    /** number of dimensions in the data */
    public static int dimensions = 2;
    /**
     * Holds one factor per dimension, so its length must equal dimensions. The default fits the
     * default of two dimensions.
     */
    public static double[] distortions = {1.0, 0.986};
    public static Color[] colors = {Color.red, Color.green, Color.blue, Color.yellow, Color.magenta, Color.cyan, Color.white, Color.orange, Color.pink, Color.lightGray, Color.white, Color.gray, Color.black};
    /** the image width */
    public static int width = 0;
    /** the image height */
    public static int height = 0;
    public static boolean debug = false;
    public static LandMarkDefinition LMDefinition = null;
    public static String spliner = "";
    public static boolean tiffViewerLock = true;
    public static boolean editLock = true;
    public static boolean individualLock = true;
    public static boolean debugLock = true;
    /** The state of the wings program */
    public static int wingsStatus = NO_WORKING_DIR;
    public static int logFileSet = 0;
    /* the number of nts-files available in the current directory */
    public static int ntsFileSet = 0;
    public static String speciesName = "";
    public static IndGroup individuals = null;
    /** The properties for the application */
    public static Properties props = null;
    /** The sexes Female, Male, Pseudo-Female, Pseudo-Male, Intersex, Undetermined */
    public static boolean[] sexes = {false, false, false, false, false, false};
    /** is some processing going on */
    public static boolean processing = false;

    /**
     * Rebuilds distortions with d entries: the second is 0.986 and all others are 1.0, so d = 3
     * gives {1.0, 0.986, 1.0}. d must be at least 2, or the fixed write to index 1 throws.
     */
    public static void setDimensions(int d) {
        GlobalVariables.distortions = new double[d];
        GlobalVariables.distortions[0] = 1.0;
        GlobalVariables.distortions[1] = 0.986;
        for (int x = 2; x < d; x++) {
            GlobalVariables.distortions[x] = 1.0;
        }
        // dimensions is set last, so it changes only once the new distortions array is in place.
        dimensions = d;
    } // setDimensions
    
} // GlobalVariables
