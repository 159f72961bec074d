/*
 * Wraps a GestureDetector that uses this object as its own listener. The activity must forward
 * each touch event to onTouchEvent. The detector then calls onFling or onDoubleTap, and these pass
 * a direction constant or a double tap on to the SimpleGestureListener.
 */
package com.dravaza.aptitude;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity passes in into swipes and double taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	private GestureDetector detector;
	private SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		detector = new GestureDetector(context, this);
		listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Screen y grows downward, so a positive dy means a swipe down.
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The longer axis of the movement gives the direction.
		if (Math.abs(dx) > Math.abs(dy)) {
			listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
		} else {
			listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
		}
		// Any fling reports a swipe, because no minimum distance or speed is checked. Returning
		// true marks the event as handled.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
