/*
 * Drives a CameraScroller by hand with a pan, a fling and act() steps, checking the camera's y
 * against the bounds that updateCameraMaxPos sets in place of the constructor's.
 */
package pl.lanroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;

public class CameraScrollerTest {

	@Test
	public void dragAndFlingScrollWithinThePrintout() {
		GdxNativesLoader.load();
		OrthographicCamera cam = new OrthographicCamera(800, 1000);
		CameraScroller scroller = new CameraScroller(cam, -1000f, 1000f);
		scroller.updateCameraMaxPos(-500f, 500f);

		scroller.pan(0, 0, 0, 120f);
		assertTrue(scroller.isTouched());
		assertEquals(120f, cam.position.y, 0);

		scroller.fling(0, 3000f, 0);
		scroller.act(0.1f);
		// The fling's 3000 over 0.1 s adds 300 to 120; friction then cuts the speed by 0.3 to
		// 2100, so the next step's 210 overshoots and clamps to 500.
		assertEquals(420f, cam.position.y, 0);
		scroller.act(0.1f);
		assertEquals(500f, cam.position.y, 0);

		// A printout shorter than the screen puts the head above the top: the view stays on the head.
		scroller.updateCameraMaxPos(700f, 500f);
		scroller.act(0.1f);
		assertEquals(700f, cam.position.y, 0);
	}
}
