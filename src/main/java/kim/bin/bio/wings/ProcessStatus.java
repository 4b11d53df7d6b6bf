package kim.bin.bio.wings;

/**
 * Marks a class that takes part in processing the wings.
 */
public interface ProcessStatus {
}
