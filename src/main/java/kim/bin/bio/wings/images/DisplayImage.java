package kim.bin.bio.wings.images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.spline.SplineGroup;

/**
 * Shows a grey image (grey values 0 to 255, indexed [x][y]) at a magnification inside a border,
 * with a caption below it, and draws over it the splines, the user marks, the feature points and
 * the joints. All coordinates are image coordinates: a point (x, y) is drawn at
 * borderWidth + x * magnification.
 */
public class DisplayImage extends JComponent {
	private static final long serialVersionUID = 1L;

	protected int borderWidth = 10;
	protected float magnification = 1;
	/** the control point circles, drawn in edit mode */
	protected LMCircle[][] splinePoints = new LMCircle[0][];
	protected SplineGroup splines = null;
	private BufferedImage image = null;
	private String text = "";
	private boolean showControlPoints = false;
	private boolean multiColor = false;
	private boolean editMode = false;
	private double[][] userMarks = null;
	private double[][] features = null;
	private double[][] joints = null;

	public DisplayImage() {
		setOpaque(true);
		setBackground(Color.white);
		// the edit keys reach the image only when it has the focus
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (editMode) {
					requestFocusInWindow();
				}
			}
		});
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		repaint();
	}

	/**
	 * @param data grey values indexed [x][y], or null for no image
	 */
	public void setImageData(int[][] data) {
		image = null;
		if (data != null && data.length > 0) {
			image = new BufferedImage(data.length, data[0].length, BufferedImage.TYPE_BYTE_GRAY);
			WritableRaster raster = image.getRaster();
			for (int x = 0; x < data.length; x++) {
				for (int y = 0; y < data[x].length; y++) {
					raster.setSample(x, y, 0, Math.max(0, Math.min(255, data[x][y])));
				}
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * @param showControlPoints also marks each control point with a small square
	 */
	public void setSplineGroup(SplineGroup splineGroup, boolean showControlPoints) {
		splines = splineGroup;
		this.showControlPoints = showControlPoints;
		repaint();
	}

	/** @param userMarks rows of {x, y} */
	public void setUserMarks(double[][] userMarks) {
		this.userMarks = userMarks;
	}

	/** @param features rows of {x, y} */
	public void setFeatures(double[][] features) {
		this.features = features;
	}

	/** @param joints rows of {x, y} */
	public void setJoints(double[][] joints) {
		this.joints = joints;
	}

	public void setMagnification(float magnification) {
		this.magnification = magnification;
		revalidate();
		repaint();
	}

	/** Repaints after the shown data was changed. */
	public void update() {
		repaint();
	}

	/** @param multiColor each spline in its own colour, else all in the first colour */
	public void setMultiColor(boolean multiColor) {
		this.multiColor = multiColor;
	}

	/** @param editMode draws the control point circles */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		setFocusable(editMode);
	}

	@Override
	public Dimension getPreferredSize() {
		int w = image == null ? 100 : Math.round(image.getWidth() * magnification);
		int h = image == null ? 100 : Math.round(image.getHeight() * magnification);
		return new Dimension(w + 2 * borderWidth, h + 2 * borderWidth + getFontMetrics(getFont()).getHeight());
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int h = 0;
		if (image != null) {
			h = Math.round(image.getHeight() * magnification);
			g.drawImage(image, borderWidth, borderWidth, Math.round(image.getWidth() * magnification), h, null);
		}
		g.setColor(Color.black);
		g.drawString(text, borderWidth, borderWidth + h + g.getFontMetrics().getAscent());
		if (splines != null) {
			for (int s = 0; s < splines.getNoSplines(); s++) {
				g.setColor(multiColor ? GlobalVariables.colors[s] : GlobalVariables.colors[0]);
				double[][] points = splines.getSpline(s).getData();
				double[][] curve = splines.getSpline(s).getBSplineMath().getEvenlySpacedPoints(20 * points.length);
				Path2D.Double path = new Path2D.Double();
				path.moveTo(toScreen(curve[0][0]), toScreen(curve[0][1]));
				for (double[] p : curve) {
					path.lineTo(toScreen(p[0]), toScreen(p[1]));
				}
				g.draw(path);
				for (int i = 0; showControlPoints && i < points.length; i++) {
					g.fillRect((int) toScreen(points[i][0]) - 2, (int) toScreen(points[i][1]) - 2, 5, 5);
				}
				for (int i = 0; editMode && s < splinePoints.length && i < splinePoints[s].length; i++) {
					LMCircle c = splinePoints[s][i];
					g.drawOval((int) toScreen(c.x), (int) toScreen(c.y), Math.round((float) c.width * magnification), Math.round((float) c.height * magnification));
				}
			}
		}
		drawMarks(g, joints, Color.magenta, false);
		drawMarks(g, features, Color.orange, true);
		drawMarks(g, userMarks, Color.cyan, false);
		g.dispose();
	}

	/** Draws a cross, or a filled square, of 7 pixels at each point. */
	private void drawMarks(Graphics2D g, double[][] marks, Color color, boolean square) {
		if (marks == null) {
			return;
		}
		g.setColor(color);
		for (double[] m : marks) {
			int x = (int) toScreen(m[0]), y = (int) toScreen(m[1]);
			if (square) {
				g.fillRect(x - 3, y - 3, 7, 7);
			} else {
				g.drawLine(x - 3, y - 3, x + 3, y + 3);
				g.drawLine(x - 3, y + 3, x + 3, y - 3);
			}
		}
	}

	private double toScreen(double v) {
		return borderWidth + v * magnification;
	}
}
