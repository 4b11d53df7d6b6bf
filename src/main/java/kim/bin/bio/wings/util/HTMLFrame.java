package kim.bin.bio.wings.util;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * A window showing the help page, help.html, which is shipped with the program beside this class.
 */
public class HTMLFrame extends JDialog {

	private static final long serialVersionUID = 1L;

	public HTMLFrame(JFrame owner) {
		super(owner, "Wings help", false);
		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		try {
			page.setPage(HTMLFrame.class.getResource("help.html"));
		} catch (IOException e) {
			page.setText("The help page cannot be read: " + e);
		}
		// links within the page, such as the table of contents
		page.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
				page.scrollToReference(e.getURL().getRef());
		});
		add(new JScrollPane(page));
		setSize(700, 600);
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
