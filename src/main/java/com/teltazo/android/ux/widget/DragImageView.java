package com.teltazo.android.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that two fingers zoom (1x to 3x) and one finger drags once zoomed. The zoomed image
 * moves only as far as its edges stay beyond the screen size given by setScreen_W/setScreen_H.
 * At 1x it leaves the gestures to its parent, so a pager can still swipe.
 */
public class DragImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private int screen_W, screen_H;
	private float lastX, lastY;
	private float startDistance, startScale;
	private boolean zooming = false;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				zooming = true;
				startDistance = distance(event);
				startScale = getScaleX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float d = distance(event);
				if (startDistance > 0) {
					float s = Math.max(1f, Math.min(MAX_SCALE, startScale * d / startDistance));
					setScaleX(s);
					setScaleY(s);
					moveBy(0, 0);
				}
			} else if (!zooming && getScaleX() > 1f) {
				getParent().requestDisallowInterceptTouchEvent(true);
				moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getRawX() + (event.getX(keep) - event.getX(0)) * getScaleX();
			lastY = event.getRawY() + (event.getY(keep) - event.getY(0)) * getScaleY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return true;
	}

	private void moveBy(float dx, float dy) {
		float s = getScaleX();
		float maxX = Math.max(0, (getWidth() * s - (screen_W > 0 ? screen_W : getWidth())) / 2);
		float maxY = Math.max(0, (getHeight() * s - (screen_H > 0 ? screen_H : getHeight())) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	/**
	 * Finger distance on screen: the event's points are in the view's own, scaled, coordinates.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y) * getScaleX();
	}
}
