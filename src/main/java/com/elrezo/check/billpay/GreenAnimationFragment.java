/*
 * Drives a three-step progress screen in which a subclass supplies the layout, a MyProgressBar and
 * three labelled steps, each with a check image. After the activity is created, initProgressBar
 * gives the bar a target width of FIRST_STOP dp and attaches three listeners. As the bar's width
 * crosses the first and second stops, those listeners call advanceProgress, which bolds the
 * finished step's check, turns the next label white and pushes the fragment's stored target to the
 * bar. finalizeProgress raises the bar's target to 240 dp so the bar can pass the second stop, and
 * the finish listener then bolds the third check. The stored _progWidth is the state that tells
 * advanceProgress which step is current.
 */
package com.elrezo.check.billpay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.util.FontUtils;

public abstract class GreenAnimationFragment extends BillPayFragment {

	@Override
	protected Animation getPopAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		return animation;
	}

	abstract protected int getLayoutId();

	abstract protected int getProgressId();

	abstract protected int getMainImageId();

	abstract protected ImageView getMainImageView();

	abstract protected String getSecondText();

	abstract protected TextView getSecondTextView();

	abstract protected String getThirdText();

	abstract protected TextView getThirdTextView();

	abstract protected TextView getFirstTextView();

	abstract protected String getFirstText();

	/**
	 * advanceProgress and the finish listener switch the three "Vi" images from unbold_vi to
	 * bold_vi as each step completes.
	 */
	abstract protected ImageView getFirstImageViView();

	abstract protected ImageView getSecondImageViView();

	abstract protected ImageView getThirdImageViView();

	private static final String LOG_TAG = "GreenAnimationFragment";

	public GreenAnimationFragment(Intent intent) {
		super(intent);
	}

	public GreenAnimationFragment() {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ClientLog.i(LOG_TAG, "onCreateView started with " + getClass().getSimpleName());
		View v = inflater.inflate(getLayoutId(), container, false);
		// super.onCreateView runs only for its side effects; its returned view is discarded and
		// the view inflated here is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle) {
		super.doOnActivityCreated(bundle);
		// With no activity, neither the bar nor the labels are set up.
		if (getMyActivity() == null) {
			ClientLog.d(LOG_TAG, "aborting doOnCreate, activity is dead");

		} else {
			initProgressBar();

		}
	}

	protected void initProgressBar() {
		// The target is stored here before the bar sees it, so advanceProgress can recognise the
		// first step by comparing against the same pixel value; at density 2.0 both are 200 px.
		setProgWidth(MyProgressBar.converttoDP(MyProgressBar.FIRST_STOP, getMyActivity()));

		// init progress bar
		MyProgressBar progress = getProgressBar();
		progress.setFirstOnStopListener(getFirstStopListener());
		progress.setSecondOnStopListener(getSecondStopListener());
		progress.setFinishListener(getFinishListener());
		progress.setProgWidth(getProgWidth(), "GreenAnimationFragment doOnCreate");
		progress.setVisibility(View.VISIBLE);

		TextView firstTextView = getFirstTextView();
		// The image, colours, texts and checks are set only when the subclass provides a first
		// label; the bar is configured in either case.
		if (firstTextView != null) {

			ImageView mainImage = getMainImageView();
			mainImage.setImageDrawable(getResources().getDrawable(getMainImageId()));

			TextView secondTextView = getSecondTextView();
			TextView thirdTextView = getThirdTextView();

			// Paint
			firstTextView.setTextColor(Color.parseColor("#ffffff"));
			// Later labels start in a second colour, and advanceProgress turns each one white when
			// its step becomes current.
			secondTextView.setTextColor(Color.parseColor("#bae673"));
			thirdTextView.setTextColor(Color.parseColor("#bae673"));

			// fill the page with the dynamic text
			firstTextView.setText(getFirstText());
			secondTextView.setText(getSecondText());
			thirdTextView.setText(getThirdText());

			// Vi
			ImageView firstVi = getFirstImageViView();
			ImageView secondVi = getSecondImageViView();
			ImageView thirdVi = getThirdImageViView();
			firstVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.unbold_vi));
			secondVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.unbold_vi));
			thirdVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.unbold_vi));
		}
	}

	protected MyProgressBar.OnSecondStopListener getSecondStopListener() {

		return new MyProgressBar.OnSecondStopListener() {
			@Override
			public void onSecondStop() {
				if (getMyActivity() == null) {
					ClientLog.d(LOG_TAG, "aborting onSecondStop, activity is dead");

				} else {
					ClientLog.i(LOG_TAG, "getSecondStopListener called for " + this);
					// Both stop listeners share advanceProgress, so the step that advances depends
					// on the stored width, not on which listener fired.
					advanceProgress();
				}
			}
		};
	}

	protected MyProgressBar.OnFinishListener getFinishListener() {
		return new MyProgressBar.OnFinishListener() {
			@Override
			public void onFinishStop() {
				if (getMyActivity() == null) {
					ClientLog.d(LOG_TAG, "aborting onSecondStop, activity is dead");

				} else {
					// Runs once the bar passes its target beyond the second stop, which first
					// needs finalizeProgress, and marks the last step done.
					ImageView thirdVi = getThirdImageViView();
					thirdVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.bold_vi));
				}
			}
		};
	}

	protected MyProgressBar getProgressBar() {
		// The bar is looked up by the subclass's id on every call rather than cached.
		return (MyProgressBar) findViewById(getProgressId());
	}

	protected MyProgressBar.OnFirstStopListener getFirstStopListener() {

		return new MyProgressBar.OnFirstStopListener() {
			@Override
			public void onFirstStop() {
				if (getMyActivity() == null) {
					ClientLog.d(LOG_TAG, "aborting onFirstStop, activity is dead");

				} else {
					ClientLog.i(LOG_TAG, "getFirstStopListener called for " + this);
					advanceProgress();
				}
			}
		};
	}

	public int getProgWidth() {
		return _progWidth;
	}

	public void setProgWidth(int progWidth) {
		this._progWidth = progWidth;
	}

	/**
	 * Target width in pixels, equal to either FIRST_STOP or SECOND_STOP converted by
	 * MyProgressBar.converttoDP; finalizeProgress leaves it unchanged.
	 */
	private int _progWidth;

	private void advanceProgress() {
		if (getMyActivity() == null) {
			ClientLog.d(LOG_TAG, "aborting advanceProgress, activity is dead");

		} else {
			Runnable runner = new Runnable() {

				@Override
				public void run() {
					ClientLog.d(LOG_TAG, "advanceProgress run()");
					// The activity is checked again inside run because it may be gone by the time
					// the runnable executes.
					if (getMyActivity() != null) {
						ClientLog.d(LOG_TAG, "advanceProgress run() activity is alive");
						// At density 2.0, a stored 200 px means step one is finishing: the target
						// becomes 400 px, the first check turns bold and the second label turns
						// white.
						if (getProgWidth() == MyProgressBar.converttoDP(MyProgressBar.FIRST_STOP, getMyActivity())) {
							setProgWidth(MyProgressBar.converttoDP(MyProgressBar.SECOND_STOP, getMyActivity()));

							ImageView firstVi = getFirstImageViView();
							firstVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.bold_vi));
							TextView secondTextView = getSecondTextView();
							secondTextView.setTextColor(Color.parseColor("#ffffff"));
						} else if (getProgWidth() == MyProgressBar.converttoDP(MyProgressBar.SECOND_STOP, getMyActivity())) {
							ImageView secondVi = getSecondImageViView();
							secondVi.setImageDrawable(getMyActivity().getResources().getDrawable(R.drawable.bold_vi));
							TextView thirdTextView = getThirdTextView();
							thirdTextView.setTextColor(Color.parseColor("#ffffff"));
						}

						MyProgressBar progress = getProgressBar();
						// The bar ignores any target no larger than its current one, so this
						// resend of SECOND_STOP after finalizeProgress leaves the 240 dp target in
						// place.
						progress.setProgWidth(getProgWidth(), "advance progress");
						progress.invalidate();
					}
				}
			};
			ClientLog.d(LOG_TAG, "posting adanceProgress in 0 seconds");
			getActivity().runOnUiThread(runner);
		}
	}

	protected void finalizeProgress() {
		ClientLog.d(LOG_TAG, "finalizeProgress");
		if (getMyActivity() == null) {
			ClientLog.d(LOG_TAG, "aborting finalize, activity is dead");

		} else {
			MyProgressBar progress = getProgressBar();
			// Only the bar's target is set here, not _progWidth; at density 2.0 the 480 px target
			// takes the bar past the 400 px second stop, firing the second-stop and finish
			// listeners.
			getProgressBar().setProgWidth(MyProgressBar.converttoDP(240, getMyActivity()), "finalize");
			progress.invalidate();
		}
	}

}
