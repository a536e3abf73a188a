package pl.lanroria;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;

/**
 * Scrolls the camera over the printout: a pan moves it with the finger, a fling gives it a speed
 * that act() spends and slows. The camera's y is kept between the print head and the paper's top.
 */
public class CameraScroller extends GestureDetector.GestureAdapter {
	/** Share of the fling speed lost each second. */
	private static final float FRICTION = 3f;

	OrthographicCamera cam;
	float minY, maxY;
	float speedY = 0f;
	boolean touched = false;

	public CameraScroller(OrthographicCamera cam, float minY, float maxY) {
		this.cam = cam;
		this.minY = minY;
		this.maxY = maxY;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	/** headY is the camera's y that shows the print head, topY the one that shows the paper's top. */
	public void updateCameraMaxPos(float headY, float topY) {
		minY = headY;
		maxY = topY;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		touched = true;
		speedY = 0f;
		// Screen y grows downward and world y upward: dragging down shows what lies above.
		cam.position.y += deltaY;
		return true;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		touched = true;
		speedY = velocityY;
		return true;
	}

	public void act(float delta) {
		cam.position.y += speedY * delta;
		speedY -= speedY * Math.min(1f, FRICTION * delta);
		if (Math.abs(speedY) < 1f) {
			speedY = 0f;
		}
		// With a printout shorter than the screen the head lies above the top: the head wins.
		cam.position.y = Math.max(minY, Math.min(maxY, cam.position.y));
	}
}
