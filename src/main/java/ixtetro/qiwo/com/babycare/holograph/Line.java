package ixtetro.qiwo.com.babycare.holograph;

import java.util.ArrayList;

/**
 * One line of a LineGraph: its points in drawing order, its colour, and whether its points are
 * drawn as markers (and so can be tapped). Markers are off unless a caller turns them on.
 */
public class Line {

	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color;
	private boolean showPoints = false;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	/**
	 * Returns the list itself, not a copy, so points a caller adds or removes change this line.
	 */
	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size - 1.
	 */
	public LinePoint getPoint(int index) {
		return points.get(index);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isShowingPoints() {
		return showPoints;
	}

	public void setShowingPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}
}
