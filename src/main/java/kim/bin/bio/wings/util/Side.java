package kim.bin.bio.wings.util;

/**
 * Marks a class that works on one side of the wing data.
 */
public interface Side {
}
