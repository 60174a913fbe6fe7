package com.elrezo.android.receiver;

import android.graphics.drawable.Drawable;

/**
 * Receives an image once it is available.
 */
public interface ImageReceiver {
	public void setImage(Drawable image);
}
