package kim.bin.bio.wings.splining;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.image.advanced.convolutionkernels.KernelSizeException;

/**
 * Finds the veins in the image of an individual and fits the master model onto them, in steps
 * that each keep their image (grey values indexed [x][y]; 255 on the veins once thresholded):
 * 0 invert and median filter, 1 open (a top-hat that keeps the thin veins), 2 threshold, 3 fill
 * small holes, 4 skeleton, 5 remove short side branches, 6 remove loose fragments, 7 register the
 * model on the joints of the skeleton and fit it in the energy field. Run as a SwingWorker it
 * splines and saves a whole group, firing "Updated" after each individual.
 */
public class ImageProcessing extends SwingWorker<Void, Void> implements IndividualStatus {

	/** the eight neighbours of a pixel in turn, from the one above it clockwise */
	private static final int[][] RING = { { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 } };
	/** the neighbours sharing a side come first, then the corners */
	private static final int[] SIDES_FIRST = { 0, 2, 4, 6, 1, 3, 5, 7 };

	protected int[][] rawData = null;
	protected int[][] invertedData = null;
	protected int[][] smoothedData = null;
	protected int[][] openedData = null;
	protected int[][] thresholdData = null;
	protected int[][] filledData = null;
	protected int[][] skeletonData = null;
	protected int[][] removeShortSegmentData = null;
	protected int[][] removeLongSegmentData = null;
	protected RegisterSplineModel rsm = null;
	protected FitSplines fs = null;

	private IndGroup individuals = null;
	private boolean override = false;
	/** the global parameters as they were when the worker was made */
	private SpliningParameterSet parameters = null;

	public ImageProcessing() {
	}

	/** For processing the image of this individual. */
	public ImageProcessing(Individual ind) {
		rawData = ind.getRawImageData();
	}

	/**
	 * For the worker that splines the group.
	 * 
	 * @param override also resplines the individuals that are splined already
	 */
	public ImageProcessing(IndGroup individuals, boolean override) {
		this.individuals = individuals;
		this.override = override;
		parameters = GlobalVariables.spliningParameters.copy();
	}

	/**
	 * Processes the image of the individual with its spline parameters from the given step on,
	 * starting earlier when an earlier step has no image yet, and stores the fit in the
	 * individual, which becomes SPLINED, or SPLINE_FAILED when no fit could be made.
	 * 
	 * @return the fitted spline group, or null when none could be made
	 */
	public SplineGroup process(int start, Individual ind) {
		if (rawData == null)
			rawData = ind.getRawImageData();
		if (rawData == null) {
			ind.setProcessingStatus(SPLINE_FAILED);
			return null;
		}
		int[][][] results = { smoothedData, openedData, thresholdData, filledData, skeletonData, removeShortSegmentData, removeLongSegmentData };
		for (int step = 0; step < start && step < results.length; step++)
			if (results[step] == null)
				start = step;
		SpliningParameterSet p = ind.splineParameters;
		// Each step falls through to all later ones.
		switch (start) {
		case 0:
			invertedData = new int[rawData.length][rawData[0].length];
			for (int x = 0; x < rawData.length; x++)
				for (int y = 0; y < rawData[x].length; y++)
					invertedData[x][y] = 255 - rawData[x][y];
			smoothedData = median(invertedData);
		case 1:
			openedData = topHat(smoothedData, p.openRadius, p.structElementHeight);
		case 2:
			thresholdData = new int[openedData.length][openedData[0].length];
			for (int x = 0; x < openedData.length; x++)
				for (int y = 0; y < openedData[x].length; y++)
					thresholdData[x][y] = openedData[x][y] > p.threshold ? 255 : 0;
		case 3:
			filledData = removeSmallRegions(thresholdData, 0, p.fillSize, false);
		case 4:
			skeletonData = skeleton(filledData);
		case 5:
			removeShortSegmentData = removeShortBranches(skeletonData, p.shortCleanSegment);
		case 6:
			removeLongSegmentData = removeSmallRegions(removeShortSegmentData, 255, p.longCleanSegment, true);
		default:
			rsm = new RegisterSplineModel(removeLongSegmentData, GlobalVariables.masterSplineGroup, ind.getLandMarkDefinition());
			int[][] energy = null;
			try {
				energy = new EnergyField(openedData).getEnergyDataInt();
			} catch (KernelSizeException e) {
				LogFrame.log(ind.ID + ": " + e.getMessage());
			}
			fs = new FitSplines(rsm.getRegisteredSplineGroup(), energy, rsm.getJoints(), ind.getDistortions());
		}
		SplineGroup fit = fs.getFitSplineGroup();
		if (fit == null) {
			ind.setProcessingStatus(SPLINE_FAILED);
		} else {
			ind.setSplineGroup(fit);
			ind.setProcessingStatus(SPLINED);
		}
		return fit;
	}

	/**
	 * Splines each individual of the group that has an image and is not rejected (unless
	 * overriding, only those not splined yet), with its own parameters or else the global ones as
	 * they were when the worker was made, which become its own, saves it with its overlay image
	 * when "overlay.store" is true, and fires "Updated" with its position in the group and the
	 * individual.
	 */
	@Override
	protected Void doInBackground() {
		Individual[] inds = individuals.toArray();
		for (int i = 0; i < inds.length && !isCancelled(); i++) {
			Individual ind = inds[i];
			ind.loadRawImageData();
			if (ind.getRawImageData() == null || ind.isRejected() || (!override && ind.getProcessingStatus() >= SPLINED))
				continue;
			if (!ind.hasIndividualSplineParameters) {
				ind.splineParameters = parameters.copy();
				ind.hasIndividualSplineParameters = true;
			}
			rawData = ind.getRawImageData();
			SplineGroup fit = process(0, ind);
			if (fit != null) {
				ind.saveData(false);
				if (Boolean.parseBoolean(System.getProperty("overlay.store")))
					saveOverlay(ind, fit);
			}
			firePropertyChange("Updated", i, ind);
		}
		return null;
	}

	/**
	 * Writes the image with the fitted splines drawn on it to &lt;image base name&gt;.overlay.&lt;jpg,
	 * tiff or png&gt; as "overlay.fileType" says (tiff when not set), in the original size or, unless
	 * "overlay.size" is originalSize, within 320 x 240.
	 */
	private void saveOverlay(Individual ind, SplineGroup splines) {
		String type = System.getProperty("overlay.fileType", "tiff").toLowerCase();
		String extension = type.equals("tiff") || type.equals("png") ? type : "jpg";
		int width = rawData.length, height = rawData[0].length;
		double scale = "originalSize".equalsIgnoreCase(System.getProperty("overlay.size")) ? 1.0 : Math.min(320.0 / width, 240.0 / height);
		BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				grey.getRaster().setSample(x, y, 0, rawData[x][y]);
		BufferedImage overlay = new BufferedImage((int) Math.round(width * scale), (int) Math.round(height * scale), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = overlay.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(grey, 0, 0, overlay.getWidth(), overlay.getHeight(), null);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(scale < 1 ? 1f : 2f));
		for (int s = 0; s < splines.getNoSplines(); s++) {
			Path2D.Double path = new Path2D.Double();
			for (double[] point : splines.getSpline(s).getBSplineMath().getEvenlySpacedPoints(100))
				if (path.getCurrentPoint() == null)
					path.moveTo(point[0] * scale, point[1] * scale);
				else
					path.lineTo(point[0] * scale, point[1] * scale);
			g.setColor(GlobalVariables.colors[s % GlobalVariables.colors.length]);
			g.draw(path);
		}
		g.dispose();
		try {
			ImageIO.write(overlay, extension, new File(GlobalVariables.workDirectory, ind.getImageBaseName() + ".overlay." + extension));
		} catch (IOException e) {
			LogFrame.log("Cannot save the overlay of " + ind.ID + ": " + e);
		}
	}

	/** @return a copy of the image that can be changed without changing it */
	private static int[][] copy(int[][] data) {
		int[][] result = new int[data.length][];
		for (int x = 0; x < data.length; x++)
			result[x] = data[x].clone();
		return result;
	}

	/** @return true when (x, y) lies in the image and is not 0 */
	private static boolean on(int[][] data, int x, int y) {
		return x >= 0 && y >= 0 && x < data.length && y < data[x].length && data[x][y] > 0;
	}

	/**
	 * @return how often the ring of the eight neighbours of (x, y) passes from off to on: 1 at the
	 *         end of a line, 2 along it, 3 or more where lines branch
	 */
	static int crossingNumber(int[][] data, int x, int y) {
		int crossings = 0;
		for (int i = 0; i < 8; i++)
			if (!on(data, x + RING[i][0], y + RING[i][1]) && on(data, x + RING[(i + 1) % 8][0], y + RING[(i + 1) % 8][1]))
				crossings++;
		return crossings;
	}

	/** @return each pixel the median of it and its neighbours in the image */
	private static int[][] median(int[][] data) {
		int[][] result = new int[data.length][data[0].length];
		int[] values = new int[9];
		for (int x = 0; x < data.length; x++)
			for (int y = 0; y < data[x].length; y++) {
				int n = 0;
				for (int dx = -1; dx <= 1; dx++)
					for (int dy = -1; dy <= 1; dy++)
						if (x + dx >= 0 && y + dy >= 0 && x + dx < data.length && y + dy < data[x].length)
							values[n++] = data[x + dx][y + dy];
				Arrays.sort(values, 0, n);
				result[x][y] = values[n / 2];
			}
		return result;
	}

	/**
	 * @return the image minus its opening by a ball of this radius and height, which keeps the
	 *         bright lines narrower than the ball and drops the slowly changing background
	 */
	private static int[][] topHat(int[][] data, int radius, int height) {
		List<int[]> ball = new ArrayList<int[]>();
		for (int dx = -radius; dx <= radius; dx++)
			for (int dy = -radius; dy <= radius; dy++)
				if (dx * dx + dy * dy <= radius * radius)
					ball.add(new int[] { dx, dy, (int) Math.round(height * Math.sqrt(1 - (dx * dx + dy * dy) / ((radius + 0.5) * (radius + 0.5)))) });
		int width = data.length, h = data[0].length;
		int[][] eroded = new int[width][h];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < h; y++) {
				eroded[x][y] = Integer.MAX_VALUE;
				for (int[] b : ball)
					if (x + b[0] >= 0 && y + b[1] >= 0 && x + b[0] < width && y + b[1] < h)
						eroded[x][y] = Math.min(eroded[x][y], data[x + b[0]][y + b[1]] - b[2]);
			}
		int[][] result = new int[width][h];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < h; y++) {
				int opened = Integer.MIN_VALUE;
				for (int[] b : ball)
					if (x - b[0] >= 0 && y - b[1] >= 0 && x - b[0] < width && y - b[1] < h)
						opened = Math.max(opened, eroded[x - b[0]][y - b[1]] + b[2]);
				result[x][y] = Math.max(0, data[x][y] - opened);
			}
		return result;
	}

	/**
	 * @param value 0 for holes, 255 for veins
	 * @param diagonal pixels touching at a corner belong to the same region
	 * @return the image in which every region of pixels of the value that has fewer than size
	 *         pixels takes the other value
	 */
	private static int[][] removeSmallRegions(int[][] data, int value, int size, boolean diagonal) {
		int width = data.length, height = data[0].length;
		int[][] result = copy(data);
		boolean[][] seen = new boolean[width][height];
		int[] region = new int[width * height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				if (seen[x][y] || data[x][y] != value)
					continue;
				seen[x][y] = true;
				region[0] = x * height + y;
				int n = 1;
				for (int i = 0; i < n; i++) {
					int px = region[i] / height, py = region[i] % height;
					for (int r = 0; r < 8; r += diagonal ? 1 : 2) {
						int nx = px + RING[r][0], ny = py + RING[r][1];
						if (nx >= 0 && ny >= 0 && nx < width && ny < height && !seen[nx][ny] && data[nx][ny] == value) {
							seen[nx][ny] = true;
							region[n++] = nx * height + ny;
						}
					}
				}
				for (int i = 0; n < size && i < n; i++)
					result[region[i] / height][region[i] % height] = 255 - value;
			}
		return result;
	}

	/** @return the veins thinned to lines one pixel wide (Zhang and Suen) */
	private static int[][] skeleton(int[][] data) {
		int[][] result = copy(data);
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int pass = 0; pass < 2; pass++) {
				List<int[]> removed = new ArrayList<int[]>();
				for (int x = 0; x < result.length; x++)
					for (int y = 0; y < result[x].length; y++) {
						if (result[x][y] == 0)
							continue;
						boolean[] n = new boolean[8];
						int count = 0;
						for (int i = 0; i < 8; i++)
							if (n[i] = on(result, x + RING[i][0], y + RING[i][1]))
								count++;
						boolean keep = pass == 0 ? (n[0] && n[2] && n[4]) || (n[2] && n[4] && n[6]) : (n[0] && n[2] && n[6]) || (n[0] && n[4] && n[6]);
						if (count >= 2 && count <= 6 && crossingNumber(result, x, y) == 1 && !keep)
							removed.add(new int[] { x, y });
					}
				for (int[] pixel : removed)
					result[pixel[0]][pixel[1]] = 0;
				changed |= !removed.isEmpty();
			}
		}
		return result;
	}

	/**
	 * @return the skeleton without the side branches that run from a line end to a branch point in
	 *         fewer than length pixels
	 */
	private static int[][] removeShortBranches(int[][] data, int length) {
		int[][] result = copy(data);
		for (int x = 0; x < data.length; x++)
			for (int y = 0; y < data[x].length; y++) {
				if (!on(data, x, y) || crossingNumber(data, x, y) != 1)
					continue;
				List<int[]> branch = new ArrayList<int[]>();
				boolean branchPoint = false;
				int[] pixel = { x, y };
				while (pixel != null && branch.size() < length) {
					if (!branch.isEmpty() && crossingNumber(data, pixel[0], pixel[1]) >= 3) {
						branchPoint = true;
						break;
					}
					branch.add(pixel);
					int[] next = null;
					for (int i = 0; next == null && i < 8; i++) {
						int nx = pixel[0] + RING[SIDES_FIRST[i]][0], ny = pixel[1] + RING[SIDES_FIRST[i]][1];
						boolean visited = false;
						for (int[] b : branch)
							visited |= b[0] == nx && b[1] == ny;
						if (on(data, nx, ny) && !visited)
							next = new int[] { nx, ny };
					}
					pixel = next;
				}
				for (int i = 0; branchPoint && i < branch.size(); i++)
					result[branch.get(i)[0]][branch.get(i)[1]] = 0;
			}
		return result;
	}
}
