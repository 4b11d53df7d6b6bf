package kim.bin.bio.wings.debug;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import kim.bin.bio.wings.WingsInternalFrame;
import kim.bin.bio.wings.images.DisplayImage;
import kim.bin.bio.wings.individual.Individual;

/**
 * Internal frame that hosts the step-by-step image processing view for one individual.
 */
public class DebugFrame extends WingsInternalFrame implements WindowConstants {

	private static final long serialVersionUID = 1L;

	private DebugImageProcessing dip = new DebugImageProcessing();
	
	private Individual ind = null;
	
	public DebugFrame() {
		super("Debug");

		setMaximizable(true);
					
		// The frame scrolls to the steps beyond its size.
		setContentPane(scrollPane = new JScrollPane(dip.getPanel(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
				
		validate();

		setLocation(10, 10);
		setSize(1200, 1000);
		// pack() resizes the frame to its content's preferred size, so the setSize call above does
		// not decide the final size; setIndividual packs it again to the images.
		pack();
		setVisible(false);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				// setIndividual must have been called before the frame is closed, because ind is
				// dereferenced here; listeners get the individual as the old value and null as the
				// new one.
				ind.debugged = true;
				firePropertyChange("DebugFrameClosed", ind, null);
			}
		});
	}

	
	public void update(String propertyName, int newValue) {
		dip.update(propertyName, newValue);
		
	}
		
	public void setIndividual(Individual individual) {
		ind = individual;
		System.out.println("individual passed from debug frame to Debug processing");
		dip.setIndividual(ind);
		// A row of four images is shrunk to the desktop, less the borders of the displays, the frame
		// and its scroll bar, and the frame is cut to the desktop's height.
		float fit = (getDesktopPane().getWidth() - 150f) / (4 * ind.getRawImageData().length);
		for (Component display : dip.getPanel().getComponents())
			((DisplayImage) display).setMagnification(Math.min(1, fit));
		pack();
		setSize(getWidth(), Math.min(getHeight(), getDesktopPane().getHeight() - getY()));
	}
}
