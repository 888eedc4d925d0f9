/* Stand-in for the SlidingMenu library's view: a menu (behind) uncovered by moving the content (above) aside, without animation. */
package com.game.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GameSlidingMenu extends ViewGroup {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final GestureDetector detector;
	private int mode;
	private int touchModeAbove;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset;
	private float fadeDegree;
	private boolean open;
	private boolean tracking;
	private boolean flung;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public GameSlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(View.INVISIBLE);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) <= Math.abs(vy))
					return false;
				boolean towardsMenu = mode == 1 ? vx < 0 : vx > 0;
				if (towardsMenu)
					showMenu();
				else
					showContent();
				flung = true;
				return true;
			}
		});
		setWillNotDraw(false);
	}

	public ViewGroup getMenu() {
		return behind;
	}

	public ViewGroup getContent() {
		return above;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
		applyState();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	public void setShadowDrawable(int drawableRes) {
		shadow = getContext().getDrawable(drawableRes);
		invalidate();
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		requestLayout();
	}

	/**
	 * The degree is stored but never read, so the menu never dims while it opens, unlike
	 * SlidingMenu, which fades the menu by this degree as it slides.
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	public void toggle() {
		if (open)
			showContent();
		else
			showMenu();
	}

	/** Shows the menu. */
	public void showMenu() {
		if (open)
			return;
		open = true;
		applyState();
		if (openedListener != null)
			openedListener.onOpened();
	}

	/** Shows the content. */
	public void showContent() {
		if (!open)
			return;
		open = false;
		applyState();
		if (closedListener != null)
			closedListener.onClosed();
	}

	/** Whether the menu is showing. */
	public boolean isMenuShowing() {
		return open;
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	private int contentLeft(int width) {
		if (!open)
			return 0;
		// Any mode but 1 puts the menu on the left, so mode 2 gets no second menu, unlike
		// SlidingMenu's left-and-right mode, which has a menu on each side.
		return mode == 1 ? -menuWidth(width) : menuWidth(width);
	}

	private void applyState() {
		behind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		int w = getWidth();
		if (w > 0) {
			int left = contentLeft(w);
			above.layout(left, 0, left + w, getHeight());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(w), MeasureSpec.EXACTLY), hs);
		above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int mw = menuWidth(w);
		if (mode == 1)
			behind.layout(w - mw, 0, w, h);
		else
			behind.layout(0, 0, mw, h);
		int left = contentLeft(w);
		above.layout(left, 0, left + w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null || shadowWidth <= 0)
			return;
		if (mode == 1)
			shadow.setBounds(above.getRight(), 0, above.getRight() + shadowWidth, getHeight());
		else
			shadow.setBounds(above.getLeft() - shadowWidth, 0, above.getLeft(), getHeight());
		shadow.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			// The fling moved the menu: the content's views lose this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		// A gesture that starts on the content stays here even when no view under it takes it.
		return super.dispatchTouchEvent(ev) || tracking;
	}

	// Feeds the fling detector with touches that start on the content; true once a fling moved the menu.
	private boolean track(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			flung = false;
			// Only flings are caught, and only in touch mode 1, so the content never follows the
			// finger, unlike SlidingMenu, where a drag moves the content and margin mode still
			// opens from a swipe at the edge.
			tracking = touchModeAbove == 1 && ev.getX() >= above.getLeft() && ev.getX() < above.getRight();
		}
		if (tracking && !flung)
			detector.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			tracking = false;
		return flung;
	}
}
