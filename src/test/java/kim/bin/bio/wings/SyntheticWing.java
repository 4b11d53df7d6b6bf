package kim.bin.bio.wings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;

/**
 * Draws wing images for the tests: a light, slightly noisy background with darker veins along
 * the curves of a spline group.
 */
public class SyntheticWing {

	/** @return a copy of the group turned by degrees about the image centre (320, 240), then shifted by (dx, dy) */
	public static SplineGroup moved(SplineGroup group, double dx, double dy, double degrees) {
		double cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees));
		SplineGroup moved = new SplineGroup(group.getNoSplines());
		for (int s = 0; s < group.getNoSplines(); s++) {
			double[][] points = group.getSpline(s).getData();
			for (double[] p : points) {
				double x = p[0] - 320, y = p[1] - 240;
				p[0] = 320 + cos * x - sin * y + dx;
				p[1] = 240 + sin * x + cos * y + dy;
			}
			moved.setSpline(s, new Spline(points, group.getSpline(s).getDistortions()));
		}
		return moved;
	}

	/** Writes a 640 x 480 PNG with veins three pixels wide along the group's curves. */
	public static void draw(SplineGroup group, File file) throws IOException {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		Random random = new Random(1);
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 480; y++)
				image.getRaster().setSample(x, y, 0, 195 + random.nextInt(16));
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(new Color(90, 90, 90));
		for (int s = 0; s < group.getNoSplines(); s++) {
			Path2D.Double path = new Path2D.Double();
			double[][] points = group.getSpline(s).getBSplineMath().getEvenlySpacedPoints(200);
			path.moveTo(points[0][0], points[0][1]);
			for (double[] p : points)
				path.lineTo(p[0], p[1]);
			g.draw(path);
		}
		g.dispose();
		ImageIO.write(image, "png", file);
	}
}
