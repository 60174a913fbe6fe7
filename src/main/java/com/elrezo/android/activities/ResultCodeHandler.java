package com.elrezo.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.elrezo.check.overview.OverviewActivity;

/**
 * Handlers are looked up by ordinal from the result code, so reordering or inserting constants
 * changes which result code selects which handler.
 */
public enum ResultCodeHandler {
	
	DEFAULT,
	
	COLLAPSE_TO_OVERVIEW {
		
		@Override
		public void doOnActivityResult(Activity activity,
                int requestCode,
                int resultCode,
                Intent data) {
			
			boolean weAreInOverview = (activity instanceof OverviewActivity);
			
			// Passing on the same result code and data lets the calling activity receive them in
			// turn; the overview itself is left open.
			if (!weAreInOverview) {
				activity.setResult( resultCode, data );
				activity.finish();
			}
			
		}
	};
	
	/**
	 * String to use in intent extra key:
	 * 
	 * intent.putExtra(ResultCodeHandler.SHOULD_BE_HANDLED_BY_RESULT_CODE_HANDLER, true);
	 */
	public static String SHOULD_BE_HANDLED_BY_RESULT_CODE_HANDLER = "SHOULD_BE_HANDLED_BY_RESULT_CODE_HANDLER"; 

	public static ResultCodeHandler getByOrdinal(final int ordinal) {
		ResultCodeHandler resultCodeHandler = null;
		
		// result codes that match no handler fall back to DEFAULT
		ResultCodeHandler[] handlers = ResultCodeHandler.values();
		if (ordinal >= 0 && ordinal < handlers.length) {
			resultCodeHandler = handlers[ordinal];
		}
		
		if (null == resultCodeHandler) {
			resultCodeHandler = ResultCodeHandler.DEFAULT;
		}
		
		return resultCodeHandler;
	}
	
	public void doOnActivityResult(Activity activity,
			                       int requestCode,
			                       int resultCode,
			                       Intent data) {
		// do nothing by default
	}
	
	public static boolean shouldHandle(Intent data){
		boolean shouldHandle = false;
		if(data!= null){
			String extraKey = SHOULD_BE_HANDLED_BY_RESULT_CODE_HANDLER;
			boolean hasExtra = data.hasExtra(extraKey);
			if(hasExtra){
				shouldHandle = data.getBooleanExtra(extraKey, false);
			}
		}
		
		return shouldHandle;
	}
	
	public static void doOnActivityResultIfShould(Activity activity,
            						              int requestCode,
            						              int resultCode,
            						              Intent data){
		boolean shouldHandle = shouldHandle(data);
		// Acts only when the extra is present and true; a null intent or a missing extra leaves
		// the result unhandled.
		if(shouldHandle){
			ResultCodeHandler handler = ResultCodeHandler.getByOrdinal(resultCode);
			handler.doOnActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
