package ixtetro.qiwo.com.babycare.holograph;

import android.graphics.Path;
import android.graphics.Region;

/**
 * A point of a Line in data units. LineGraph stores on it the marker path and bounds it drew, so
 * a touch can be matched back to the point.
 */
public class LinePoint {

	private float x = 0;
	private float y = 0;
	/**
	 * Path and region are null until set, so a point never drawn as a marker has nothing to match
	 * a touch against.
	 */
	private Path path;
	private Region region;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
