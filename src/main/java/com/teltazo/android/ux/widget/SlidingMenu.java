package com.teltazo.android.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two panels: a left panel of a given width under a full-size center panel. The center slides
 * right by the left panel's width to show it. A right swipe opens it, a left swipe or a tap on the
 * center closes it, and showLeftView() toggles it. Touches that start in the top unableViewH pixels
 * never slide the menu.
 */
public class SlidingMenu extends FrameLayout {

	private View leftView;
	private View centerView;
	private int leftWidth;
	private int unableViewH = 0;
	private boolean leftShown = false;
	private boolean dragging = false;
	private float downX, downY, downTranslation;
	private int touchSlop;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view, int width) {
		if (leftView != null) {
			removeView(leftView);
		}
		leftView = view;
		leftWidth = width;
		leftView.setVisibility(leftShown ? View.VISIBLE : View.INVISIBLE);
		addView(leftView, 0, new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		if (centerView != null) {
			removeView(centerView);
		}
		centerView = view;
		addView(centerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the left panel, or closes it when it is already open.
	 */
	public void showLeftView() {
		slideTo(!leftShown);
	}

	public void setUnableViewH(int h) {
		unableViewH = h;
	}

	private void slideTo(boolean open) {
		if (leftView == null || centerView == null) {
			return;
		}
		leftShown = open;
		if (open) {
			leftView.setVisibility(View.VISIBLE);
		}
		centerView.animate().translationX(open ? leftWidth : 0).setDuration(200)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!leftShown) {
							leftView.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (leftView == null || centerView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTranslation = centerView.getTranslationX();
			dragging = false;
			// With the panel open, a touch on the center belongs to the menu (tap or swipe closes).
			return downY >= unableViewH && leftShown && downX > leftWidth;
		case MotionEvent.ACTION_MOVE:
			if (downY < unableViewH) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (leftShown ? dx < 0 : dx > 0)) {
				dragging = true;
				leftView.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (leftView == null || centerView == null) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return leftShown && downX > leftWidth;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
				leftView.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				centerView.setTranslationX(Math.max(0, Math.min(leftWidth, downTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				slideTo(centerView.getTranslationX() > leftWidth / 2);
			} else if (leftShown) {
				slideTo(false);
			}
			dragging = false;
			return true;
		}
		return true;
	}
}
