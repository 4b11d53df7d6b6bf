package kim.bin.bio.wings.dataImport;

/**
 * Thrown by DataCheck when a value is not of the expected type. It is a NumberFormatException,
 * so the readers that catch that put an unreadable value into the comment.
 */
public class DataException extends NumberFormatException {
    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }
}
