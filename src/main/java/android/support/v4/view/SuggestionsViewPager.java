/*
 * ViewPager that handles every touch it may intercept and always scrolls at one fixed velocity.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuggestionsViewPager extends ViewPager {
	
	private int _velocity = 1;
		
	public SuggestionsViewPager(Context context) {
		super(context);
	}

	public SuggestionsViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Being in ViewPager's package allows overriding this package-private method; the velocity
	 * argument is ignored in favour of _velocity.
	 */
	@Override
	void smoothScrollTo(int x, int y, int velocity) {
		super.smoothScrollTo(x, y, _velocity);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		// Any exception from either call is swallowed and false is returned.
		try {
			onTouchEvent(ev);
			intercepted = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {}
		return intercepted;
	}

}
