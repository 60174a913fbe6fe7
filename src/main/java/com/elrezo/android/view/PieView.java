package com.elrezo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

import com.elrezo.android.ViewUtil;

import java.util.List;

/**
 * The Class PieView.
 * 
 */
public class PieView extends View {
	
	public static final int RADIUS_SMALL = 80;
	
	/**
	 * The Class PieSlice.
	 */
	public static class PieSlice {
		
		/** The _color. */
		private int _color;
		
		/** The _percentage. */
		private float _percentage;
		
		/**
		 * Instantiates a new pie slice.
		 * 
		 * @param pPercentage
		 *            the percentage
		 * @param color
		 *            the color
		 */
		public PieSlice(float pPercentage, int color)
		{
			setPercentage(pPercentage);
			setColor(color);
		}
		
		/**
		 * Sets the color.
		 * 
		 * @param pColor
		 *            the new color
		 */
		private void setColor(int pColor){_color = pColor;}
		
		/**
		 * Gets the color.
		 * 
		 * @return the color
		 */
		public int getColor() {return _color;}
		
		/**
		 * Gets the percentage.
		 * 
		 * @return the percentage
		 */
		public float getPercentage() {return _percentage;}
		
		/**
		 * Sets the percentage.
		 * 
		 * @param _percentage
		 *            the new percentage
		 */
		private void setPercentage(float _percentage) {this._percentage = _percentage;}
	}
	
	/** The _drawables. */
	private ShapeDrawable[] _drawables;
	
	/** The _radius. */
	private int _radius;
	
	/**
	 * Instantiates a new pie view.
	 * 
	 * @param context
	 *            the context
	 * @param radius
	 *            the radius
	 * @param slices
	 *            the slices
	 */
	public PieView(Context context, int radius, List<PieSlice> slices, int brightnessResource, int shadowResource) {
		// The radius is given in dp; setRadius converts it to pixels.
		super(context);
		setRadius(radius);
		setFocusable(true);
		
		// An empty list yields no drawables, so nothing is drawn.
		int size = slices.size();
		_drawables = new ShapeDrawable[size];
		float degreeStart = 0;
		for(int i = 0; i < size; i++) 
		{
			PieSlice slice = slices.get(i);
			// Percent to degrees: 25 becomes 90.
			float degrees = slice.getPercentage() / 100 * 360;
			
			// The last slice takes whatever remains of 360 and ignores its own percentage, so the
			// arcs always close. Example: 33.3, 33.3 and 33.4 give 119.88, 119.88 and 120.24.
			if (i == size - 1)
			{
				degrees = 360 - degreeStart;
			}
			_drawables[i] = new ShapeDrawable(new ArcShape(degreeStart, degrees));
			_drawables[i].getPaint().setColor(slice.getColor());
			degreeStart += degrees;
		}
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
		
		// All slices share one square of side twice the radius, centered horizontally and 20 dp
		// from the top, so the arcs meet at one center.
		int x = (width - (getRadius() * 2)) / 2;
		int y = ViewUtil.dpToPixels(getContext(), 20);
		int x1 = x + (getRadius() * 2);
		int y1 = y + (getRadius() * 2);
		
		int size = _drawables.length;
		for(int i = 0; i < size; i++) 
		{
			_drawables[i].setBounds(x, y, x1, y1);
			_drawables[i].draw(canvas);
		}
	}
	
	/**
	 * Gets the radius.
	 * 
	 * @return the radius
	 */
	private int getRadius() {return _radius;}
	
	/**
	 * Sets the radius.
	 * 
	 * @param radius
	 *            the new radius
	 */
	private void setRadius(int radius) {_radius = ViewUtil.dpToPixels(getContext(), radius);}
}
