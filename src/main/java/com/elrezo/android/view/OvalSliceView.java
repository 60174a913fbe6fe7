package com.elrezo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

/**
 * The Class OvalSliceView.
 * 
 */
public class OvalSliceView extends View {
	
	public static final int RADIUS_SMALL = 80;
	
	private ShapeDrawable _drawable;
	private int _diameter;
	
	/**
	 * Instantiates a new oval slice view.
	 * 
	 * @param context
	 *            the context
	 * @param diameter
	 *            the diameter
	 * @param degreeStart
	 *            the start angle
	 * @param degrees
	 *            the sweep angle
	 * @param color
	 *            the color
	 */
	public OvalSliceView(Context context, int diameter, float degreeStart, float degrees, int color) {
		super(context);
		_diameter = diameter;
		_drawable = new ShapeDrawable(new ArcShape(degreeStart, degrees));
		_drawable.getPaint().setColor(color);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int width = getWidth();
		
		// This is a square of _diameter pixels, centered horizontally and pinned to the top.
		// Example: width 300 and diameter 160 give x from 70 to 230.
		int x = (width - _diameter) / 2;
		int y = 0;
		int x1 = x + _diameter;
		int y1 = y + _diameter;
		
		 
		_drawable.setBounds(x, y, x1, y1);
		_drawable.draw(canvas);
	}
}
