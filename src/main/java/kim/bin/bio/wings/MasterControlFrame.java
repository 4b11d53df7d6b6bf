package kim.bin.bio.wings;

/**
 * The frame of the main controls: working directory, splining and the outlier search. Wings lays
 * its panels out in the content pane with JGridBag. It stays open as long as the program runs.
 */
public class MasterControlFrame extends WingsInternalFrame {

    private static final long serialVersionUID = 1L;

    public MasterControlFrame() {
        super("Master control");
        setClosable(false);
    }
}
