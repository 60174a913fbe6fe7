/*
 * Animates a progress bar by widening its own layout a few pixels on each draw until it reaches a
 * target width, calling one-shot listeners when its width crosses two fixed stops and when it
 * finishes. Callers raise the target with setProgWidth, which never lowers it. Each onDraw then
 * adds a small step and invalidates again, so growth continues frame by frame. The stops are
 * FIRST_STOP and SECOND_STOP dp, converted to pixels in the constructor, and each listener is
 * cleared after it runs.
 */
package com.elrezo.check.billpay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;

public class MyProgressBar extends ProgressBar {

	/**
	 * Stop positions in dp; converttoDP turns them into the pixel widths that getWidth() is
	 * compared against.
	 */
	public static final int FIRST_STOP = 100;
	public static final int SECOND_STOP = 200;

	/**
	 * Target width in pixels, starting at 80; _speed is the default number of pixels added per
	 * draw.
	 */
	private int _progWidth = 80;
	private int _speed = 2;
	private int _firstStop;
	private int _secondStop;
	private OnFirstStopListener _firstListener;
	private OnSecondStopListener _secondListener;
	private OnAnimationEndListener _endListener;
	/**
	 * These flags keep each stop from firing again; they reset only if the width drops below the
	 * first stop.
	 */
	private boolean _firstAchieved = false;
	private boolean _secondAchieved = false;

	private OnFinishListener _finishListener;

	public int getProgWidth() {
		return _progWidth;
	}

	public void setProgWidth(int progWidth, String setter) {
		ClientLog.i("MyProgressBar", "setProgWidth from " + setter + " setProgWidth= " + progWidth
				+ " getWidth()=" + getWidth() + " hashcode=" + this.hashCode());
		// The target only grows: with a current 300, a call with 150 or 300 is ignored, while 360
		// is accepted.
		if (progWidth > _progWidth) {
			this._progWidth = progWidth;
		}
	}

	private static final String LOG_TAG = "MyProgressBar";

	private boolean _shouldInvalidate;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShouldInvalidate(true);
		setFirstStop(converttoDP(FIRST_STOP, context));
		setSecondStop(converttoDP(SECOND_STOP, context));
		_speed = 2;
		_firstAchieved = false;
		_secondAchieved = false;

		if (context instanceof BillPayAbstractActivity) {
			BillPayAbstractActivity activity = (BillPayAbstractActivity) context;
			BillPayFragment currFrag = (BillPayFragment) activity.getSupportFragmentManager().findFragmentById(
					R.id.billpay_header_fragmentItem);
			ClientLog.d(LOG_TAG, "new progress from " + currFrag + " hashcode=" + this.hashCode());
		}

	}

	/**
	 * Rounds dp times screen density, so 100 dp at density 1.5 gives 150 px and at 0.75 gives 75
	 * px.
	 */
	public static int converttoDP(int DP, Context context) {
		// Get the screen's density scale
		float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int pixel = Math.round((float) (DP) * scale);

		return pixel;

	}

	long _lastondraw = 0;
	long _lastException = 0;

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		long time = System.currentTimeMillis();
		// The stop and growth logic runs at most once per 17 ms unless an end listener is set;
		// super.onDraw runs on every call.
		if (((time - _lastondraw) > 17) || getEndListener() != null) {
			ClientLog.d(LOG_TAG, "onDraw: getProgWidth()=" + getProgWidth() + " getWidth()=" + getWidth()
					+ " hashcode=" + this.hashCode() + " id=" + this.getId());
			_lastondraw = time;

			if (getWidth() < getFirstStop()) {
				_firstAchieved = false;
				_secondAchieved = false;
			}

			// The first stop uses >= and the second uses strict >, and the else-if allows only one
			// stop per pass; a width exactly at the second stop does not fire it.
			if ((_firstAchieved == false) && getWidth() >= getFirstStop()) {
				_firstAchieved = true;
				ClientLog.i(LOG_TAG, "first stop reached");
				if (getFirstListener() != null) {
					getFirstListener().onFirstStop();
					setFirstOnStopListener(null);
				}

			} else if ((_secondAchieved == false) && getWidth() > getSecondStop()) {
				_secondAchieved = true;
				if (getSecondListener() != null) {
					getSecondListener().onSecondStop();
					setSecondOnStopListener(null);
				}

			}

			if (getWidth() < getProgWidth() && isShouldInvalidate()) {

				int speed = _speed;

				// With a target of 150 and a width of 80, the gap is 70, so the step is 2 px; once
				// the gap falls below 50, the step drops to 1 px so the width lands exactly on the
				// target.
				if (getProgWidth() - getWidth() < 50) {
					speed = 1;
				}

				// With an end listener, the step becomes 3 dp in pixels (6 px at density 2.0)
				// until the gap is no wider than that, then 1 px.
				if (getEndListener() != null) {
					if ((((getProgWidth() - getWidth())) > ViewUtil.dpToPixels(getContext(), 3))) {
						speed = ViewUtil.dpToPixels(getContext(), 3);
					} else {

						speed = 1;
					}

				}

				// The new width is applied through RelativeLayout parameters, and the height wraps
				// its content.
				RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(getWidth() + speed,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				setLayoutParams(nextParams);

				// Invalidating schedules the next onDraw, which keeps the widening loop going.
				invalidate(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

			} else if (getWidth() > getSecondStop()) {
				doFinish();
			}

		}
		try {
			_lastException = 0;
			super.onDraw(canvas);
		} catch (Exception e) {
			// A drawing failure after the second stop still completes the sequence.
			if (getWidth() > getSecondStop()) {
				doFinish();
			} else if (_lastException == 0) {
				_lastException = System.currentTimeMillis();
			} else if ((System.currentTimeMillis() - _lastException) > 3000) {
				doFinish();
			}

		}
	}

	/**
	 * The finish listener takes precedence; the end listener runs only when no finish listener is
	 * set, and it also stops further growth. Each listener is cleared so it runs once.
	 */
	private void doFinish() {
		if (getFinishListener() != null) {
			getFinishListener().onFinishStop();
			setFinishListener(null);

		} else if (getEndListener() != null) {
			ClientLog.d(LOG_TAG, "onAnimationEnd getProgWidth()=" + getProgWidth() + " getWidth()="
					+ getWidth());
			getEndListener().onAnimationEnd();
			setEndListener(null);
			setShouldInvalidate(false);
		}
	}

	public boolean isShouldInvalidate() {
		return _shouldInvalidate;
	}

	public void setShouldInvalidate(boolean _shouldInvalidate) {
		ClientLog.d(LOG_TAG, "setShouldInvalidate = " + _shouldInvalidate);
		this._shouldInvalidate = _shouldInvalidate;
	}

	public interface OnFirstStopListener {
		public abstract void onFirstStop();
	}

	public interface OnSecondStopListener {
		public abstract void onSecondStop();
	}

	public interface OnAnimationEndListener {
		public abstract void onAnimationEnd();
	}

	public int getFirstStop() {
		return _firstStop;
	}

	public void setFirstStop(int firstStop) {
		this._firstStop = firstStop;
	}

	public int getSecondStop() {
		return _secondStop;
	}

	public void setSecondStop(int secondStop) {
		this._secondStop = secondStop;
	}

	public OnFirstStopListener getFirstListener() {
		return _firstListener;
	}

	public void setFirstOnStopListener(OnFirstStopListener firstListener) {
		this._firstListener = firstListener;
	}

	public OnSecondStopListener getSecondListener() {
		return _secondListener;
	}

	public void setSecondOnStopListener(OnSecondStopListener secondListener) {
		this._secondListener = secondListener;
	}

	public OnAnimationEndListener getEndListener() {
		return _endListener;
	}

	public void setEndListener(OnAnimationEndListener endListener) {
		this._endListener = endListener;
	}

	public interface OnFinishListener {
		public abstract void onFinishStop();
	}

	public void setFinishListener(OnFinishListener finishListener) {
		this._finishListener = finishListener;
	}

	public OnFinishListener getFinishListener() {
		return _finishListener;
	}
}
