package kim.bin.bio.wings.images;

import java.awt.geom.Ellipse2D;

/**
 * A circle around a spline control point, in image coordinates: the spot that picks the point up
 * for dragging.
 */
public class LMCircle extends Ellipse2D.Double {
	private static final long serialVersionUID = 1L;

	public LMCircle(double x, double y, double radius) {
		super(x - radius, y - radius, 2 * radius, 2 * radius);
	}

	public void setCenter(double x, double y) {
		setFrame(x - width / 2, y - height / 2, width, height);
	}
}
