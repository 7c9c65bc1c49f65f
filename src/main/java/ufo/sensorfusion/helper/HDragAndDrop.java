package ufo.sensorfusion.helper;

import android.graphics.Point;

/**
 * Position of the dragged image, starting at the given point.
 */
public class HDragAndDrop {

	/**
	 * True while the finger that went down on the image is still on the screen.
	 */
	public boolean fingerOn;
	private Point position;

	public HDragAndDrop(Point start) {
		position = new Point(start);
	}

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}

	public void setX(int x) {
		position.x = x;
	}

	public void setY(int y) {
		position.y = y;
	}
}
