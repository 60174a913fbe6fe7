/*
 * Shows child views as screen-wide pages that the user drags sideways and that snap to a whole
 * page on release. addViews places the pages in an inner horizontal container whose width is the
 * display width times the page count. onTouchEvent feeds a GestureDetector whose callbacks are
 * this class: onScroll moves the view within the container's bounds. fixTheLayout snaps to a page
 * on fling, long press and every finger-up, using _currentViewIndex, the last snapped page, as its
 * reference point.
 */
package com.elrezo.check.data.accounts.history;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elrezo.android.ClientLog;

import java.util.List;

public class SwipeView extends LinearLayout implements GestureDetector.OnGestureListener{

	private static final String LOG_TAG = "SwipeView";
	/**
	 * Fraction of the page width a drag must exceed, measured from the current page's start,
	 * before fixTheLayout moves to a neighbouring page. With a 1000-pixel width that means more
	 * than 300 pixels.
	 */
	private static final double SCREEN_PERCENT_THRESHOLD = 0.30D;
	private List<View> _views;
	private LinearLayout _container;
	private GestureDetector _gestureDetector;
	private int _currentViewIndex;
	private OnClickListener _clickListener;
	
	public  SwipeView(Context context) {
		super(context);
		setLongClickable(true);
		_gestureDetector = new GestureDetector(this);
		_gestureDetector.setIsLongpressEnabled(true);
		setContainer(new LinearLayout(context));
		getContainer().setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		setClickListener(l);
	}
	
	public void addViews(List<View> views) {

		// The first call keeps the caller's list itself as the page list, so later calls append
		// into that same list object.
		if (getViews() == null) {
			setViews(views);
		}else{
			getViews().addAll(views);
		}
		
		int width = getDisplayWidth(getContext());
		
		for (View view: views) {
			getContainer().addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		// The container is removed and added again so its width covers all pages; for example,
		// three pages on a 1080-pixel display give 3240.
		removeAllViews();
		addView(getContainer(), new LinearLayout.LayoutParams(width*getViews().size(), LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	 @SuppressWarnings("deprecation")
	private int getDisplayWidth(Context context) {
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 int width = wm.getDefaultDisplay().getWidth();
		 return width;
	 }
	 
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ClientLog.d(LOG_TAG, "onFling started");
		fixTheLayout();
		return true;
	}
	
	private void fixTheLayout() {
		ClientLog.d(LOG_TAG, "fixTheLayout started");
		int width = getDisplayWidth(getContext());
		int displayedViewIndex = calculateDisplayedViewIndex(width);
		int move = moveDirection(width);
		// Example with width 1000 and current page 1: scrollX 1400 gives offset 400, past 300, so
		// the view snaps to 2000 (page 2). scrollX 600 gives -400 and snaps to 0. scrollX 1200
		// stays under the threshold and returns to 1000.
		if (move < 0) {
			scrollTo(displayedViewIndex*width, 0);
		}else if (move > 0) {
			scrollTo((displayedViewIndex + 1)*width, 0);	
		}else {
			scrollTo(getCurrentViewIndex()*width, 0);
		}
		
		setCurrentViewIndex(calculateDisplayedViewIndex(width));
	}
	
	private  int moveDirection(int viewWidth) {
		int offset = getScrollX() - getCurrentViewIndex()*viewWidth;
		int accepted = 0;
		if (Math.abs(offset) > viewWidth*SCREEN_PERCENT_THRESHOLD) {
			accepted = offset;
		}
		return accepted;
	}
	
	
	private int calculateDisplayedViewIndex(int viewWidth) {
		int index = getScrollX()/viewWidth;
		return index;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		fixTheLayout();
	}

	@SuppressWarnings("unused")
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int moveRight = 0;
		int scrollWidth = getContainer().getWidth() - getWidth();
		// Dragging only happens while the scroll position lies within 0 to scrollWidth and the
		// container is wider than this view, so a single page or an unmeasured layout does not
		// move.
		if ((getScrollX() >= 0) && (getScrollX() <= scrollWidth) && (scrollWidth > 0)) {
				
			moveRight = (int)distanceX;
			
			if (((getScrollX() + moveRight) >= 0) && ((Math.abs(moveRight) + Math.abs(getScrollX())) <= scrollWidth)) {
				scrollBy(moveRight, 0);
			}else {
				// Example with scrollWidth 1000: at scrollX 900 a distance of 200 scrolls by 100
				// to reach 1000. At scrollX 100 a distance of -250 scrolls by -100 to reach 0.
				if (distanceX >= 0) { //move right
					scrollBy(scrollWidth - Math.max(Math.abs(moveRight), Math.abs(getScrollX())), 0);
				}else {
					scrollBy(-Math.min(Math.abs(moveRight), Math.abs(getScrollX())), 0);
				}
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		if (getClickListener() != null && getViews() != null) {
			int width = getDisplayWidth(getContext());
			int currentIndex = calculateDisplayedViewIndex(width);
			getClickListener().onClick(getViews().get(currentIndex));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handeled = false;
		
		if (isEnabled()) {
			handeled = _gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				fixTheLayout();
			}
		}
		
		if (!handeled) {
			handeled = super.onTouchEvent(event);
		}
		return handeled;
	}
	
	public void scrollToView(int viewIndex) {
		int width = getDisplayWidth(getContext());
		scrollTo(viewIndex*width, 0);
		setCurrentViewIndex(viewIndex);
	}

	private LinearLayout getContainer() {
		return _container;
	}

	private void setContainer(LinearLayout container) {
		_container = container;
	}

	private List<View> getViews() {
		return _views;
	}

	private void setViews(List<View> views) {
		_views = views;
	}

	private OnClickListener getClickListener() {
		return _clickListener;
	}

	private void setClickListener(OnClickListener clickListener) {
		_clickListener = clickListener;
	}

	private int getCurrentViewIndex() {
		return _currentViewIndex;
	}

	private void setCurrentViewIndex(int currentViewIndex) {
		_currentViewIndex = currentViewIndex;
	}



}
