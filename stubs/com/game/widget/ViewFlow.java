/* Stand-in for the ViewFlow widget: shows one adapter view at a time and moves on to the next position on a timer. */
package com.game.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	public static final long TIME_SPAN = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Adapter adapter;
	private int position = -1;
	private boolean running;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!running)
				return;
			if (adapter != null && adapter.getCount() > 0)
				show(position + 1 < adapter.getCount() ? position + 1 : 0);
			handler.postDelayed(this, TIME_SPAN);
		}
	};

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(position < 0 ? 0 : position);
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		position = -1;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			show(0);
		}
		running = adapter != null;
		handler.removeCallbacks(next);
		if (running)
			handler.postDelayed(next, TIME_SPAN);
	}

	public int getSelectedItemPosition() {
		return position;
	}

	/** Stops the timer. */
	public void stopAutoFlowTimer() {
		running = false;
		handler.removeCallbacks(next);
	}

	/**
	 * No touch is handled here, so the user cannot swipe between views as in the ViewFlow widget;
	 * the position changes only on the timer, a new adapter or a data change.
	 */
	private void show(int newPosition) {
		if (adapter == null || newPosition >= adapter.getCount()) {
			position = -1;
			removeAllViews();
			return;
		}
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = adapter.getView(newPosition, old, this);
		if (view != old) {
			removeAllViews();
			addView(view);
		}
		position = newPosition;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			handler.removeCallbacks(next);
			handler.postDelayed(next, TIME_SPAN);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(next);
	}
}
