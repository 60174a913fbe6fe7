package com.elrezo.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.util.FontUtils;

/**
 * Base class for the application's fragments.
 */
public abstract class AbstractFragment extends SherlockFragment {

	private static final String LOG_TAG = "AbstractFragment";
	private static final String TRACKING_ID_PARAM = "trackingID";
	
	private boolean _isPopping = false;
	private Runnable _onResumeAction;

	/**
	 * Getter for trackingID argument.
	 */
	protected String getTrackingId() {
		// Requires the fragment's arguments to have been set, e.g. from getCreationIntent; a
		// missing key gives null.
		String trackingID = getArguments().getString(TRACKING_ID_PARAM);

		return trackingID;
	}

	/**
	 * Builds the arguments bundle holding the trackingID.
	 */
	public static Bundle getCreationIntent(Context context, String trackingID) {
		// The bundle holds only the trackingID under the same key that getTrackingId reads back.
		Bundle bundle = new Bundle();
		bundle.putString(TRACKING_ID_PARAM, trackingID);
		return bundle;
	}
	
	/**
	 * Override the xml creation to use the Roboto font
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Applies the font to the parent container passed in, before the base class builds the
		// view.
		FontUtils.setRobotoFont(getActivity(), container);

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doOnActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The action runs at most once: it is cleared right after running. An action that calls
		// setOnResumeAction while it runs has the new action cleared too.
		Runnable onResumeAction = getOnResumeAction();
		if (onResumeAction != null) {
			onResumeAction.run();
			setOnResumeAction(null);
		}
	}
	
	/**
	 * Sub classes override to do init code on activity creation.
	 * This is called from {@link #onActivityCreated}.
	 * @param savedInstanceState
	 */
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		
	}

	/**
	 * get the current fragment activity
	 * @return
	 */
	protected AbstractActivity getMyActivity() {
		return (AbstractActivity) getActivity();
	}

	protected void setText(int textViewId, String text) {

		TextView view = (TextView) findViewInFragmentRootView(textViewId);
		setText(view, text);
	}

	/**
	 * Sets text to TextView parsing html
	 * @param view
	 * @param text
	 */
	public void setText(TextView view, String text) {
		// A null view is only logged, so callers can pass ids of optional views.
		if (view == null) {
			ClientLog.e(LOG_TAG, "error! findViewInFragmentRootView returned null for given textViewId in " + getSimpleName());
		} else {
			// Any exception while parsing or setting the text leaves the view empty instead of
			// keeping stale text.
			try {
				view.setText(Html.fromHtml(text));
			} catch (Exception e) {
				view.setText("");
				ClientLog.e(LOG_TAG, "error!", e);
			}
		}
	}


	public void hideView(int id) {
		View view = findViewInFragmentRootView(id);
		hideView(view);
	}

	public void hideView(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public void showView(int id) {
		View view = findViewInFragmentRootView(id);
		showView(view);
	}

	public void showView(View view) {
		// The font is applied again each time the view is shown, so views inflated later also get
		// it.
		if (view != null)
		{
			// applying roboto font
			FontUtils.setRobotoFont(getMyActivity(), view);
			
			view.setVisibility(View.VISIBLE);
		}
	}

	public void transparentView(int id) {
		View view = findViewInFragmentRootView(id);
		transparentView(view);
	}

	public void transparentView(View view) {
		if (view != null)
			view.setVisibility(View.INVISIBLE);

	}

	public void setOnClick(int buttonBack, View.OnClickListener onClickListener) {
		View view = findViewInFragmentRootView(buttonBack);

		if (view != null) {
			view.setOnClickListener(onClickListener);
		} else {
			ClientLog.e(LOG_TAG, "error! findViewInFragmentRootView returned null for a given view id");
		}
	}

	/**
	 * Returns null while the fragment has no view, before onCreateView or after the view is gone.
	 * All the show, hide and set helpers tolerate that null.
	 */
	protected View findViewInFragmentRootView(int id) {
		// base impl get it from the view
		View fragmentRootView = getView();
		
		return fragmentRootView == null ? null : fragmentRootView.findViewById(id);
	}

	/**
	 * The tag of the fragment within the activities back stack,
	 * empty by default - override 
	 * @return
	 */
	public String getMyTag() {
		return "";
	}

	/**
	 * Returns the fragment screenID to report
	 */
	public abstract String getScreenId();

    /**
	 * Delegates to the the default getClass().getSimpleName()
	 * @return
	 */
	public String getSimpleName() {
		return getClass().getSimpleName();
	}

	/**
	 * override at real fragment in order to use activityResult info
	 * @param data 
	 * @return true if fragment handled the on resume
	 */
	public boolean onFragmentResume(Intent data) {
		return false;
	}
	
	public boolean onBackPressed() {
		return toPrevFragment();
	}
	
	/**
	 * Returns true only when it finished the activity. With one back stack entry left, popping
	 * would leave the activity empty, so the activity finishes instead. Otherwise false leaves the
	 * pop to the caller.
	 */
	private boolean toPrevFragment() {
		boolean result = true;
		int count = getActivity().getSupportFragmentManager()
				.getBackStackEntryCount();
		Fragment frag = getMyActivity().getCurrentFragment();
		ClientLog.d("AbstractFragment", "onBackPressed count=" + count
				+ " current fragment: " + frag);

		if (getMyActivity() != null) {
			if (count == 1) {

				getActivity().finish();
			} else {
				if (this instanceof Reportable) {
					((Reportable) this).shouldReportPageStates();
				}
				result = false;
			}

		} else {
			result = false;
		}
		return result;
	}

	public void setPopping(boolean isPopping) {
		_isPopping = isPopping;
	} 
	
	@Override
    public Animation onCreateAnimation(int transit, boolean enter,
            int nextAnim) {
        
		Animation res = null;
		// The pop animation is used only for the exiting side. The flag is reset, so it applies
		// once per setPopping(true).
		if (_isPopping && !enter ) {
            
			_isPopping = false;
			
	        res = getPopAnimation();
        } 
		else 
		{
        	res = super.onCreateAnimation(transit, enter, nextAnim);
        }
        
        return res;
    }
	
	/**
	 * Sub classes override this method to provide pop animation
	 * @return
	 */
	protected Animation getPopAnimation() {
		// Null here keeps the default, with no pop animation.
		return null;
	}
	
	protected Runnable getOnResumeAction() {
		return _onResumeAction;
	}

	protected void setOnResumeAction(Runnable onResumeAction) {
		_onResumeAction = onResumeAction;
	}
	
	/**
	 * Used when pushing new fragment from this fragment.
	 * Calling this method will set an on resume action which will call 
	 *        getMyActivity().startFragment(nextFragment) 
	 *        when this fragment is resumed.
	 * @param nextFragment
	 */
	public void setOnResumeActionStartFragment(final AbstractFragment nextFragment) {
		setOnResumeAction(new Runnable() {
			@Override
			public void run() {
				
				// The activity is checked when the action runs, because the fragment may be
				// detached by the time it resumes.
				if (getMyActivity() != null) {
					getMyActivity().startFragment(nextFragment);
				}
			}
		});
	}
	
	/**
	 * Used when finishing this fragment.
	 * Calling this method will set an on resume action which will call 
	 *        getMyActivity().finishFragment(currFragment) when this fragment is resumed.
	 * @param currFragment
	 */
	public void setOnResumeActionFinishFragment(final AbstractFragment currFragment) {
		setOnResumeAction(new Runnable() {
			@Override
			public void run() {
				
				if (getMyActivity() != null) {
					getMyActivity().finishFragment(currFragment);
				}
			}
		});
	}
	
	public void setOnResumeActionPopAndStartFragment(final AbstractFragment nextFragment, 
			final int fragmentsToPop, final boolean neverPopImmediate) {
		setOnResumeAction(new Runnable() {
			@Override
			public void run() {
				
				if (getMyActivity() != null) {
					getMyActivity().popThenStartFragment(
									nextFragment, fragmentsToPop, neverPopImmediate);
				}
			}
		});
	}
}
