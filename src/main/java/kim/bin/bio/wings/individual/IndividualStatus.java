/*
 * Processing stages of an individual, as ascending codes. stringValues gives each stage's label at
 * the index equal to its code, and comparisons such as status >= SPLINED depend on this order.
 */
package kim.bin.bio.wings.individual;

public interface IndividualStatus {
	final public static int EXCLUDED=0;
	final public static int NEW=1;
	final public static int ASC=2;
	final public static int IMAGE=3;
	final public static int LOG=4;
	final public static int LOGCHECKED=5;
	final public static int IMAGELOADED=6;
	final public static int SPLINE_FAILED=7;
	final public static int SPLINED=8;
	final public static int CORRECTED=9;
	final public static int FINISHED=10;
		
	final public static String[] stringValues={"Rejected", "New", "Data, no image", "Data & Image", "Log", "LogChecked", "Image Loaded", "Splining failed", "Splined", "Corrected", "Finished"};
    
}
