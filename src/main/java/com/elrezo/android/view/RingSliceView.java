/*
 * Draws one arc of a ring as a thick stroke, centred horizontally in the view, with optional
 * rounded caps at either end. Rounded ends are made by pulling the arc in by the angle that half a
 * stroke width covers, so the round cap, which sticks out half a stroke past the arc end, stays
 * inside the requested sweep.
 */
package com.elrezo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.RectF;
import android.view.View;

/**
 * The Class RingSliceView.
 * 
 */
public class RingSliceView extends View {
	
	/** The _circle stroke paint. */
	private Paint _paint = new Paint();
	private RectF _rectF = new RectF();
	private int _diameter;
	private int _color;
	private float _width;
	private float _startAngle;
	private float _sweepAngle;
	private boolean _roundLeft;
	private boolean _roundRight;
	
	/**
	 * Instantiates a new ring slice view.
	 * 
	 * @param context
	 *            the context
	 * @param diameter
	 *            the diameter
	 * @param width
	 *            the stroke width
	 */
	public RingSliceView(Context context, int diameter, int width, float startAngle, float sweepAngle, int color, boolean roundLeft, boolean roundRight) {
		super(context);
		_diameter = diameter;
		_startAngle = startAngle;
		_sweepAngle = sweepAngle;
		_color = color;
		_width = width;
		_roundLeft = roundLeft;
		_roundRight = roundRight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		int width = getWidth();
		
		// Integer division; the top edge sits half a stroke plus one pixel down so the outer half
		// of the stroke is not cut off at the top of the view.
		int strockHalf = (int) _width / 2;
		
		int x = (width - _diameter) / 2;
		int y = strockHalf + 1;
		int x1 = x + _diameter;
		int y1 = y + _diameter;
		
		_rectF.set(x, y, x1, y1);
		_paint.setColor(_color);
		_paint.setStrokeWidth(_width);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setAntiAlias(true);
		
		// The trim works out to 360 times half the stroke divided by pi times (diameter plus
		// width); for example, diameter 100 and stroke 20 give half 10 and 3600/(pi times 120),
		// about 9.5 degrees.
		float totalDiameter = _diameter + _width;
		double singlePercentAngle = _sweepAngle / 360.0;
		double arcLenPartMiddle = Math.PI * totalDiameter * singlePercentAngle;
		
		// angle left after trimming half a stroke width off the arc, to make room for a rounded cap
		double roundEdgeSwipeAngle = 360 * (arcLenPartMiddle - strockHalf) / (Math.PI * totalDiameter);
		float roundEdgeSwipeAngleDiff = (float) (_sweepAngle - roundEdgeSwipeAngle);
		
		if (!_roundLeft && !_roundRight)
		{
			_paint.setStrokeCap(Cap.BUTT);
			canvas.drawArc(_rectF, _startAngle, _sweepAngle, false, _paint);
		}
		else if (_roundLeft && !_roundRight)
		{
			// A 1-degree round-capped arc puts the cap at the trimmed start, then a butt arc runs
			// from there to the original end.
			_paint.setStrokeCap(Cap.ROUND);
			canvas.drawArc(_rectF, _startAngle + roundEdgeSwipeAngleDiff, 1, false, _paint);
			_paint.setStrokeCap(Cap.BUTT);
			canvas.drawArc(_rectF, _startAngle + roundEdgeSwipeAngleDiff, _sweepAngle - roundEdgeSwipeAngleDiff, false, _paint);
		}
		else if (!_roundLeft && _roundRight)
		{
			// Mirror of the left case: the butt arc stops short by the trim, then a 1-degree
			// round-capped arc ends exactly there.
			_paint.setStrokeCap(Cap.BUTT);
			canvas.drawArc(_rectF, _startAngle, _sweepAngle - roundEdgeSwipeAngleDiff, false, _paint);
			_paint.setStrokeCap(Cap.ROUND);
			canvas.drawArc(_rectF, _startAngle + _sweepAngle - roundEdgeSwipeAngleDiff - 1, 1, false, _paint);
		}
		else if (_roundLeft && _roundRight)
		{
			_paint.setStrokeCap(Cap.ROUND);
			canvas.drawArc(_rectF, _startAngle + roundEdgeSwipeAngleDiff, _sweepAngle - 2 * roundEdgeSwipeAngleDiff, false, _paint);
		}
	}
}
