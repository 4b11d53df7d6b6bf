/*
 * Holds the six integer parameters of the splining step as public fields with getters and setters.
 * It also provides a copy method and factories that return the default values 3, 15, 7, 80, 5, 8.
 * Each factory call creates a new, independent instance.
 */
package kim.bin.bio.wings.splining;

import java.awt.Canvas;

public class SpliningParameterSet extends Canvas {
	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor overwrites these initial values; the no-argument constructor leaves all
	 * six at 0.
	 */
	public int openRadius = 3;
	public int structElementHeight = 15;
	public int threshold = 7;
	public int fillSize = 80;
	public int shortCleanSegment = 5;
	public int longCleanSegment = 8;
	
	public SpliningParameterSet() {
		this(0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Argument order is openRadius, structElementHeight, threshold, fillSize, shortCleanSegment,
	 * longCleanSegment.
	 */
	public SpliningParameterSet(int openRadius, int structElementHeight, int threshold, int fillSize, int shortCleanSegment, int longCleanSegment) {
		this.threshold = threshold;
		this.openRadius = openRadius;
		this.structElementHeight = structElementHeight;
		this.fillSize = fillSize;
		this.shortCleanSegment = shortCleanSegment;
		this.longCleanSegment = longCleanSegment;
	}
	
	/**
	 * Returns the same values as getDefaultSpliningParameterSet.
	 */
	public static SpliningParameterSet getDefaultSplineParemeterSet() {
		return new SpliningParameterSet(3, 15, 7, 80, 5, 8);
	}

	// Read
	public int getThreshold() {
		return threshold;
	}
	public int getOpenRadius() {
		return openRadius;
	}
	public int getStructElementHeight() {
		return structElementHeight;
	}
	public int getFillSize() {
		return fillSize;
	}
	public int getShortCleanSegment() {
		return shortCleanSegment;
	}
	public int getLongCleanSegment() {
		return longCleanSegment;
	}
	// Write
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	public void setOpenRadius(int openRadius) {
		this.openRadius = openRadius;
	}
	public void setStructElementHeight(int structElementHeight) {
		this.structElementHeight = structElementHeight;
	}
	public void setFillSize(int fillSize) {
		this.fillSize = fillSize;
	}
	public void setShortCleanSegment(int shortCleanSegment) {
		this.shortCleanSegment = shortCleanSegment;
	}
	public void setLongCleanSegment(int longCleanSegment) {
		this.longCleanSegment = longCleanSegment;
	}
	
	public SpliningParameterSet copy() {
		// Gives the copy its own fields, so later setter calls on either set do not affect the
		// other.
		return new SpliningParameterSet(openRadius, structElementHeight, threshold, fillSize, shortCleanSegment, longCleanSegment);
		}

	public static SpliningParameterSet getDefaultSpliningParameterSet() {
		return new SpliningParameterSet(3, 15, 7, 80, 5, 8);
	}
	public String toString() {
		// "S" appears twice: first the structural element height, then the short clean segment;
		// defaults give "O: 3; S: 15; T: 7; F: 80; S: 5; L: 8".
		return "O: " + openRadius + "; S: " + structElementHeight + "; T: " + threshold + "; F: " + fillSize + "; S: " + shortCleanSegment + "; L: " + longCleanSegment;
	}

	public String getToolTipText() {
		return "Open Radius: " + openRadius + "; Structural Element Heigth: " + structElementHeight + "; Treshold: " + threshold + "; Fill Size: " + fillSize + "; Short Clean Segment: " + shortCleanSegment + "; Long Clean Segment: " + longCleanSegment;
	}
	
}
