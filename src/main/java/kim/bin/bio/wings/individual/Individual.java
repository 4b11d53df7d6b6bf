package kim.bin.bio.wings.individual;

import commonSense.math.linear.PointXD;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.fileTypes.CPFile;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.landmark.LandMarkLocation;
import kim.bin.bio.wings.landmark.LandMarks;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.bin.bio.wings.splining.SpliningParameterSet;

/**
 * One wing: its record from the ASC or CP file, its image, its spline group and the state of its
 * processing. The processing status takes the IndividualStatus values.
 */
public class Individual implements IndividualStatus {
	public String ID = "";
	public String date = "";
	public String time = "";
	public String imagedBy = "";
	public String strainID = "";
	public int sex = 0;
	public String splinedBy = "";
	/** pixels per mm */
	public double pixelToMmScaling = 1.0;
	public double[] distortions;
	public int dim;
	public SpliningParameterSet splineParameters = SpliningParameterSet.getDefaultSpliningParameterSet();
	public boolean hasIndividualSplineParameters = false;
	public boolean ready = true;
	public boolean debugged = false;
	public boolean modified = false;
	public double procrustesDistance = 0.0;
	public int splineVersion = 0;

	private LandMarkDefinition LMDefinition;
	private int processingStatus = NEW;
	private boolean rejected = false;
	private int outlierIteration = 0;
	private SplineGroup splineGroup = null;
	private String imageFileName = "";
	private File imageFile = null;
	private boolean imageFileExists = false;
	/** grey values 0 to 255, indexed [x][y] */
	private int[][] rawImageData = null;
	private double[][] userMarks = {{0.0, 0.0}, {0.0, 0.0}};
	private String comment = "";
	private String wingCode = "";

	public Individual(LandMarkDefinition LMDefinition, int dim) {
		this.LMDefinition = LMDefinition;
		this.dim = dim;
		distortions = new double[dim];
		java.util.Arrays.fill(distortions, 1.0);
	}

	public int sex() {
		return sex;
	}

	public int getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(int status) {
		processingStatus = status;
	}

	public boolean isRejected() {
		return rejected;
	}

	public void setRejected(boolean rejected) {
		this.rejected = rejected;
	}

	public boolean isOutlier() {
		return outlierIteration > 0;
	}

	public int getOutlierIteration() {
		return outlierIteration;
	}

	/**
	 * @param iteration the outlier search that found it an outlier, 0 for none
	 */
	public void setOutlier(int iteration) {
		outlierIteration = iteration;
	}

	public boolean hasSplineGroup() {
		return splineGroup != null;
	}

	public SplineGroup getSplineGroup() {
		return splineGroup;
	}

	public void setSplineGroup(SplineGroup splineGroup) {
		this.splineGroup = splineGroup;
	}

	public void replaceSplineGroup(SplineGroup splineGroup) {
		setSplineGroup(splineGroup);
	}

	/**
	 * @return true when the image file exists in the working directory
	 */
	public boolean setImageFile(String name) {
		imageFileName = name;
		imageFile = new File(GlobalVariables.workDirectory, name);
		imageFileExists = imageFile.isFile();
		return imageFileExists;
	}

	public boolean imageFileExists() {
		return imageFileExists;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	/**
	 * @return the image file name without its extension, which the files written for it start with
	 */
	public String getImageBaseName() {
		return imageFileName.lastIndexOf('.') > 0 ? imageFileName.substring(0, imageFileName.lastIndexOf('.')) : imageFileName;
	}

	/**
	 * Reads the image once into grey values and moves the status from IMAGE to IMAGELOADED. A
	 * missing or unreadable image leaves everything as it is.
	 */
	public void loadRawImageData() {
		if (rawImageData != null || !imageFileExists) {
			return;
		}
		try {
			BufferedImage image = ImageIO.read(imageFile);
			if (image == null) {
				LogFrame.log("Cannot read image: " + imageFile);
				return;
			}
			int[][] data = new int[image.getWidth()][image.getHeight()];
			for (int x = 0; x < data.length; x++) {
				for (int y = 0; y < data[x].length; y++) {
					int rgb = image.getRGB(x, y);
					data[x][y] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
				}
			}
			rawImageData = data;
			if (processingStatus == IMAGE) {
				processingStatus = IMAGELOADED;
			}
		} catch (IOException e) {
			LogFrame.log("Cannot read image: " + imageFile + ": " + e);
		}
	}

	/**
	 * @return the grey image, indexed [x][y], or null before it was loaded
	 */
	public int[][] getRawImageData() {
		return rawImageData;
	}

	public void setUserMarkCoordinates(PointXD first, PointXD second) {
		userMarks = new double[][] {first.getCoordinates(), second.getCoordinates()};
	}

	/**
	 * @param reScale in mm instead of pixels
	 * @param distortionCorrection times the distortion factors
	 * @return the two user marks, {x, y} each
	 */
	public double[][] getUserMarkCoordinateValues(boolean reScale, boolean distortionCorrection) {
		double[][] marks = new double[2][];
		for (int m = 0; m < 2; m++) {
			marks[m] = userMarks[m].clone();
			for (int d = 0; d < marks[m].length; d++) {
				if (distortionCorrection) {
					marks[m][d] *= distortions[d];
				}
				if (reScale) {
					marks[m][d] /= pixelToMmScaling;
				}
			}
		}
		return marks;
	}

	/**
	 * @return the user marks as "x1 y1 x2 y2"
	 */
	public String getManualCoordinates(boolean reScale, boolean distortionCorrection) {
		double[][] marks = getUserMarkCoordinateValues(reScale, distortionCorrection);
		return marks[0][0] + " " + marks[0][1] + " " + marks[1][0] + " " + marks[1][1];
	}

	public void setPixelToMmScaling(double scaling) {
		pixelToMmScaling = scaling;
	}

	/**
	 * @param reScale whether the coordinates it goes with are already in mm, which leaves 1
	 * @return pixels per mm
	 */
	public double getPixelToMmScaling(boolean reScale) {
		return reScale ? 1.0 : pixelToMmScaling;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setWingCode(String wingCode) {
		this.wingCode = wingCode;
	}

	public double[] getDistortions() {
		return distortions.clone();
	}

	public void setDistortions(double[] distortions) {
		this.distortions = distortions.clone();
	}

	public LandMarkDefinition getLandMarkDefinition() {
		return LMDefinition;
	}

	/**
	 * @return the landmarks of the definition located on the spline group: a landmark is the begin
	 *         point of its begin spline, or else the end point of its end spline
	 */
	public LandMarks getRawLandMarks() {
		int n = LMDefinition.getNoLandMarks(false);
		double[][] points = new double[n][];
		for (int i = 0; i < n; i++) {
			LandMarkLocation location = LMDefinition.getLandMarkLocation(i, false);
			if (location.getBeginLocationSplineNo() != -1) {
				points[i] = splineGroup.getSpline(location.getBeginLocationSplineNo()).getBeginPoint();
			} else {
				points[i] = splineGroup.getSpline(location.getEndLocationSplineNo()).getEndPoint();
			}
		}
		return new LandMarks(LMDefinition, points, distortions, userMarks);
	}

	/**
	 * Makes the default parameter set the individual's own.
	 */
	public void setDefaultParameters() {
		splineParameters = SpliningParameterSet.getDefaultSpliningParameterSet();
		hasIndividualSplineParameters = true;
	}

	/**
	 * Back to the start of splining: default parameters, spline version 0. The outlier mark stays
	 * until the next outlier search, so a run in mode Outliers still finds the outliers.
	 */
	public void reset() {
		splineParameters = SpliningParameterSet.getDefaultSpliningParameterSet();
		hasIndividualSplineParameters = false;
		splineVersion = 0;
	}

	/**
	 * Writes the spline group to &lt;image base name&gt;.cp in the working directory; nothing
	 * without a spline group.
	 * 
	 * @param versioned an edited version (splineVersion above 0) goes to
	 *            &lt;base&gt;.&lt;splineVersion&gt;.cp instead
	 */
	public void saveData(boolean versioned) {
		if (splineGroup == null) {
			return;
		}
		String name = getImageBaseName() + (versioned && splineVersion > 0 ? "." + splineVersion : "") + ".cp";
		try {
			CPFile.save(new File(GlobalVariables.workDirectory, name), this);
		} catch (IOException e) {
			LogFrame.log("Cannot save " + name + ": " + e);
		}
	}

	/**
	 * @return the ID, which the individuals table shows
	 */
	public String toString() {
		return ID;
	}
}
