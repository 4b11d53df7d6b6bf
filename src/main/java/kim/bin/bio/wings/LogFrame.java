package kim.bin.bio.wings;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Internal frame showing the program's log. {@link #log(String)} can be used
 * at any time, also before a LogFrame has been created; lines are collected in
 * one shared text area and also printed to System.out.
 */
public class LogFrame extends WingsInternalFrame {

    private static final JTextArea TEXT = new JTextArea();

    static {
        TEXT.setEditable(false);
    }

    public LogFrame() {
        super("Logging");
        content.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(TEXT);
        content.add(scrollPane, BorderLayout.CENTER);
        setSize(500, 300);
    }

    /** Appends a line to the log and prints it to System.out. */
    public static void log(String line) {
        System.out.println(line);
        Runnable append = () -> {
            TEXT.append(line + "\n");
            TEXT.setCaretPosition(TEXT.getDocument().getLength());
        };
        if (SwingUtilities.isEventDispatchThread()) {
            append.run();
        } else {
            SwingUtilities.invokeLater(append);
        }
    }
}
