/*
 * Custom view that mirrors a ViewPager's position as a row of circles. setViewPager makes the view
 * the pager's page-change listener and takes its current item. Scroll and selection callbacks
 * update the page state, redraw, and forward to any listener given through
 * setOnPageChangeListener. onMeasure sizes the view to fit the row, and onDraw centres the row and
 * places the filled circle from that state.
 */
package com.elrezo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager, in the stroke-back colour, and fills the
 * current page's circle in the fill colour. With snap on, the filled circle moves only when a
 * page is selected; otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Circle radius in pixels. It sets both the measured size and the spacing of the circles.
	 */
	private float _radius = 3;
	private final Paint _paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Background fill drawn under every circle; it is transparent by default.
	 */
	private final Paint _paintStrokeBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outline drawn around every circle, but only while _shouldDrawStroke is true.
	 */
	private final Paint _paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean _shouldDrawStroke = true;
	/**
	 * When true, onDraw places the fill at _snapPage and ignores scroll progress.
	 */
	private boolean _snap;

	private ViewPager _viewPager;
	private ViewPager.OnPageChangeListener _listener;
	/**
	 * _currentPage plus _pageOffset (0 up to 1) gives the fractional position that the fill
	 * follows while scrolling.
	 */
	private int _currentPage;
	/**
	 * Last page reported by onPageSelected or set directly; only used for drawing when snap is on.
	 */
	private int _snapPage;
	private float _pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		_paintFill.setStyle(Paint.Style.FILL);
		_paintFill.setColor(0xFFFFFFFF);
		_paintStrokeBack.setStyle(Paint.Style.FILL);
		_paintStrokeBack.setColor(0x00000000);
		_paintStroke.setStyle(Paint.Style.STROKE);
		_paintStroke.setColor(0xFFDDDDDD);
	}

	public void setRadius(float radius) {
		_radius = radius;
		requestLayout();
		invalidate();
	}

	public void setFillColor(int fillColor) {
		_paintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeBackColor(int strokeBackColor) {
		_paintStrokeBack.setColor(strokeBackColor);
		invalidate();
	}

	public void setShouldDrawStroke(boolean shouldDrawStroke) {
		_shouldDrawStroke = shouldDrawStroke;
		invalidate();
	}

	public void setSnap(boolean snap) {
		_snap = snap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// With no pager, no adapter, or an empty adapter, nothing is drawn.
		if (count == 0) {
			return;
		}

		// Circles are 2 radii wide with 1 radius between them, centred horizontally.
		float spacing = 3 * _radius;
		// With radius 3 and 4 pages, totalWidth is 4*6 + 3*3 = 33, and the centres are 9 apart.
		float totalWidth = count * 2 * _radius + (count - 1) * _radius;
		// The row's left edge sits half the leftover content width in from the left padding, and
		// adding one radius gives the first centre.
		float firstCenterX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2 + _radius;
		float centerY = getPaddingTop() + _radius;

		for (int i = 0; i < count; i++) {
			float centerX = firstCenterX + i * spacing;
			canvas.drawCircle(centerX, centerY, _radius, _paintStrokeBack);
			if (_shouldDrawStroke) {
				canvas.drawCircle(centerX, centerY, _radius, _paintStroke);
			}
		}

		// Halfway from page 1 to page 2 gives 1.5, so the fill is drawn between those two circles.
		// A snapped indicator stays on a whole page.
		float page = _snap ? _snapPage : _currentPage + _pageOffset;
		canvas.drawCircle(firstCenterX + page * spacing, centerY, _radius, _paintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// With no padding, radius 3 and 4 pages, the width is 24 + 9 + 1 = 34 and the height is 7.
		// Math.max keeps zero pages from subtracting a radius, and resolveSize lets the parent's
		// spec cap or override these sizes.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * _radius + Math.max(count - 1, 0) * _radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * _radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private int getCount() {
		return _viewPager == null || _viewPager.getAdapter() == null ? 0 : _viewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		_viewPager = view;
		// This replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener to keep getting callbacks.
		_viewPager.setOnPageChangeListener(this);
		_currentPage = _snapPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// setCurrentItem moves the pager as well and clears any leftover scroll offset.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (_viewPager != null) {
			_viewPager.setCurrentItem(item);
		}
		_currentPage = _snapPage = item;
		_pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		_listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// positionOffset grows from 0 toward 1 as the pager moves from position toward the next
		// page.
		_currentPage = position;
		_pageOffset = positionOffset;
		invalidate();
		if (_listener != null) {
			_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, _currentPage is left to onPageScrolled, so the fill keeps following the
		// drag.
		_snapPage = position;
		if (_snap) {
			_currentPage = position;
		}
		invalidate();
		if (_listener != null) {
			_listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A scroll state change affects no drawing and is only passed on.
		if (_listener != null) {
			_listener.onPageScrollStateChanged(state);
		}
	}
}
