/*
 * Replacement written for this project: stands in for the author's exception of this name,
 * which no registry serves.
 */
package kim.image.advanced.convolutionkernels;

/**
 * Thrown when a convolution kernel does not fit the image.
 */
public class KernelSizeException extends Exception {
    private static final long serialVersionUID = 1L;

    public KernelSizeException(String message) {
        super(message);
    }
}
