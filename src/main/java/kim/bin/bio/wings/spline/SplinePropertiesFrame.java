package kim.bin.bio.wings.spline;

import javax.swing.JLabel;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.WingsInternalFrame;
import kim.util.JGridBag;

/**
 * Lists the splines of the master model: number, colour and number of control points.
 */
public class SplinePropertiesFrame extends WingsInternalFrame {

	private static final long serialVersionUID = 1L;

	public SplinePropertiesFrame(SplineGroup splineGroup) {
		super("Master spline model");
		setSplineGroup(splineGroup);
		setLocation(0, 330);
		pack();
		setVisible(true);
	}

	/**
	 * Shows the splines of this group, or that no model is loaded when it is null.
	 */
	public void setSplineGroup(SplineGroup splineGroup) {
		content.removeAll();
		if (splineGroup == null) {
			JGridBag.add(content, new JLabel("No master spline model loaded"), 0, 0, 1, 1, 10, 10, 10, 10);
		} else {
			JGridBag.add(content, new JLabel("Spline"), 0, 0, 1, 1, 10, 10, 5, 10);
			JGridBag.add(content, new JLabel("Colour"), 1, 0, 1, 1, 10, 10, 5, 10);
			JGridBag.add(content, new JLabel("Control points"), 2, 0, 1, 1, 10, 10, 5, 10);
			for (int x = 0; x < splineGroup.getNoSplines(); x++) {
				JLabel colour = new JLabel("      ");
				colour.setOpaque(true);
				colour.setBackground(GlobalVariables.colors[x]);
				JGridBag.add(content, new JLabel("" + x), 0, x + 1, 1, 1, 0, 10, 5, 10);
				JGridBag.add(content, colour, 1, x + 1, 1, 1, 0, 10, 5, 10);
				JGridBag.add(content, new JLabel("" + splineGroup.getSpline(x).getRowDimension()), 2, x + 1, 1, 1, 0, 10, 5, 10);
			}
		}
		revalidate();
		repaint();
	}
}
