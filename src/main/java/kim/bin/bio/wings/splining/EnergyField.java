package kim.bin.bio.wings.splining;

import kim.image.advanced.convolutionkernels.KernelSizeException;

/**
 * The energy field in which the splines are fitted: the opened image smoothed by a Gaussian
 * convolution, so that it rises towards the middle of each vein from a few pixels away.
 */
public class EnergyField {

	private static final double SIGMA = 2.0;
	private static final int KERNEL_SIZE = 9;

	private int[][] energyData;

	/**
	 * @param opened grey values indexed [x][y]
	 * @throws KernelSizeException when the image is smaller than the kernel
	 */
	public EnergyField(int[][] opened) throws KernelSizeException {
		if (opened.length < KERNEL_SIZE || opened[0].length < KERNEL_SIZE)
			throw new KernelSizeException("The " + KERNEL_SIZE + " x " + KERNEL_SIZE + " kernel does not fit the image");
		int half = KERNEL_SIZE / 2;
		double[] kernel = new double[KERNEL_SIZE];
		double sum = 0;
		for (int i = 0; i < KERNEL_SIZE; i++) {
			kernel[i] = Math.exp(-(i - half) * (i - half) / (2 * SIGMA * SIGMA));
			sum += kernel[i];
		}
		// The Gaussian is separable: along x first, then along y; outside the image counts as 0.
		int width = opened.length, height = opened[0].length;
		double[][] alongX = new double[width][height];
		energyData = new int[width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				for (int i = 0; i < KERNEL_SIZE; i++)
					if (x + i - half >= 0 && x + i - half < width)
						alongX[x][y] += kernel[i] / sum * opened[x + i - half][y];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				double value = 0;
				for (int i = 0; i < KERNEL_SIZE; i++)
					if (y + i - half >= 0 && y + i - half < height)
						value += kernel[i] / sum * alongX[x][y + i - half];
				energyData[x][y] = (int) Math.round(value);
			}
	}

	/**
	 * @return the energy, indexed [x][y], in the grey values of the opened image
	 */
	public int[][] getEnergyDataInt() {
		return energyData;
	}
}
