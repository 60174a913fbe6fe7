/*
 * Draws a dial as a 240-degree ring arc that starts at 150 degrees. A light gray base slice fills
 * the whole arc, and drawCells lays one colored slice per cell over it, with 2-degree white
 * separators between cells. One CancelableRunnable paints one cell per run and then schedules
 * itself for the next index: it either calls itself at once or, when animating, posts itself to
 * the main-thread handler. Every posting is recorded in _delayedDraws, so a later drawCells call
 * can cancel the pending chain before it resets the views and starts again.
 */
package com.elrezo.check.overview.billsTile.dial;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elrezo.R;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.android.view.RingSliceView;

import java.util.LinkedList;
import java.util.List;

public class DialView extends RelativeLayout {

	private static final float SEPERATOR_DEGREES = 2f;
	private static final float DEGREES_START = 150;
	/**
	 * Sweep of the whole dial. Cells and separators divide exactly this span, so the last cell
	 * ends at DEGREES_START + DEGREES, which is 390 degrees.
	 */
	private static final float DEGREES = 240;
	private static final String GRAY_BASE_COLOR = "#F5F5F5";
	/**
	 * Runnables posted by animated draws. Each repost of the chain adds the same runnable again,
	 * and the list is only emptied at the start of drawCells.
	 */
	private List<CancelableRunnable> _delayedDraws = new LinkedList<CancelableRunnable>();

	/**
	 * Total time an animated draw is spread over, in milliseconds. Each cell waits this value
	 * divided by the cell count.
	 */
	static public final long DIAL_ANIMATION_DURATION = 1000l;

	public DialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		drawGrayBase();
	}

	public void drawGrayBase() {
		// Removing all children first leaves the base as the only slice and discards cells from
		// earlier draws.
		removeAllViews();
		addView(new RingSliceView(getContext(),
				getResources().getDimensionPixelSize(R.dimen._82sdp),
				getResources().getDimensionPixelSize(R.dimen._8sdp), DEGREES_START, DEGREES, Color.parseColor(GRAY_BASE_COLOR), true, true));
	}

	/**
	 * draws the circel according to the given cells
	 * @param cells colors of the cells, in drawing order
	 * @param animate whether the cells are drawn one after another with a delay
	 */
	public void drawCells(List<String> cells, boolean animate) {
		// Returns before cancelling anything, so on empty input a pending animated draw from an
		// earlier call keeps running and the views stay unchanged.
		if (cells==null || cells.isEmpty()){
			return;
		}
		// Integer milliseconds per cell: 4 cells give 250 ms and 3 cells give 333 ms.
		final int animationDelay = (int) (DIAL_ANIMATION_DURATION / cells.size());
		//cancel all delayed draw
		for (CancelableRunnable runnable: _delayedDraws){
			// Cancelled runnables are still delivered by the handler, but run() then skips doRun,
			// which also stops them from scheduling further cells.
			runnable.setCanceled(true);
		}
		_delayedDraws.clear();
		//reset view
		drawGrayBase();
		
		//caculate in advance and not during the animation
		final float size = (float)cells.size();
		
		// The separators take (n-1)*2 degrees and the cells share the rest. For 4 cells: (240 -
		// 3*2) / 4 = 58.5 degrees per cell.
		final float cellDegrees = (DEGREES-(size-1)*SEPERATOR_DEGREES)/size;
		
		final Handler handler  = ConcurrencyUtil.getMainThreadHandler();
		
		//create a runnable asociating it with the handler and delaying it
		final CancelableRunnable runnable = new CancelableRunnable() {
            // State kept across runs: _i is the cell this run draws, and _degreesStart is where
            // its separator begins, or where the cell itself begins for the first cell.
            int _i=0;
            float _degreesStart = DEGREES_START;

            @Override
            public void doRun() {
            	// Color.parseColor throws IllegalArgumentException for an unrecognised color
            	// string, which ends the chain at that cell.
            	final String cellColor = cells.get(_i);
                if (_i>0){
                	// For later cells, the colored slice starts just past the separator, and the
                	// white slice added next fills the 2-degree gap at _degreesStart.
                	final RingSliceView ringSlice = new RingSliceView(DialView.this.getContext(),
                            getResources().getDimensionPixelSize(R.dimen._82sdp),
                            getResources().getDimensionPixelSize(R.dimen._8sdp), // width
                            _degreesStart+SEPERATOR_DEGREES, cellDegrees, Color.parseColor(cellColor), _i == 0, _i == size - 1);
                    
                	addView(ringSlice);
                	
                	addView(new RingSliceView(DialView.this.getContext(),
                            getResources().getDimensionPixelSize(R.dimen._82sdp),
                            getResources().getDimensionPixelSize(R.dimen._8sdp), // width
                            _degreesStart, SEPERATOR_DEGREES, Color.WHITE, false, false));
                	
                	// With 15 or more cells, the final run repaints the previous cell, which spans
                	// cellDegrees right before _degreesStart, in that cell's own color.
                	if (_i==cells.size()-1 && cells.size()>=15){
                		addView(new RingSliceView(DialView.this
								.getContext(),
                				getResources().getDimensionPixelSize(R.dimen._82sdp),
                				getResources().getDimensionPixelSize(R.dimen._8sdp),// width
                				_degreesStart - cellDegrees, cellDegrees, Color.parseColor(cells.get(_i-1)), false, false));
                		
                	}
                                        
                    // Advance by one cell plus one separator. For 4 cells: 208.5 becomes 269, then
                    // 329.5. The last cell then runs from 331.5 to 390.
                    _degreesStart += cellDegrees + SEPERATOR_DEGREES;
				} else {
	            	addView(new RingSliceView(DialView.this
							.getContext(),
	                        getResources().getDimensionPixelSize(R.dimen._82sdp),
	                        getResources().getDimensionPixelSize(R.dimen._8sdp),// width
	                        _degreesStart, cellDegrees, Color.parseColor(cellColor) , _i == 0, _i == size - 1));
	                
	            	// With more than two cells, the first run also lays a base-colored slice one
	            	// cell wide directly after the first cell.
	            	if (size>2){
	            		addView(new RingSliceView(DialView.this
	            				.getContext(),
	            				getResources().getDimensionPixelSize(R.dimen._82sdp),
	            				getResources().getDimensionPixelSize(R.dimen._8sdp),// width
	            				_degreesStart + cellDegrees, cellDegrees, Color.parseColor(GRAY_BASE_COLOR), false, false));
	            	}
                                        
	                // No separator precedes the first cell, so only cellDegrees is added: 150
	                // becomes 208.5 for 4 cells.
	                _degreesStart += cellDegrees;
				}
                
                // _i is advanced before scheduling, so the next run draws the next cell. The last
                // cell ends the chain.
                if (_i<size-1) {
                    _i++;
                    // Without animation this runs the next cell synchronously, so the call depth
                    // grows with the number of cells.
                    runDraw(animate, handler, this, animationDelay);
                }
            }
        };
        
        runDraw(animate, handler, runnable, animationDelay);
	}

	/**
	 * Either runs the runnable at once on the calling thread, or records it and posts it after the
	 * delay so drawCells can cancel it.
	 */
	protected void runDraw(boolean animate, final Handler handler, final CancelableRunnable runnable, final long animationDelay) {
		if (!animate){
			runnable.run();
        } else {
        	_delayedDraws.add(runnable);
        	handler.postDelayed(runnable, animationDelay);
        }
	}
	
	abstract public class CancelableRunnable implements Runnable{
		boolean _canceled;
		
		@Override
		final public void run() {
			if (!isCanceled()){
				doRun();
			}
		}
		
		public void setCanceled(boolean canceled){
			_canceled = canceled;
		}
		
		public boolean isCanceled () {
			return _canceled;
		}

		abstract public void doRun();
	}
	

}
