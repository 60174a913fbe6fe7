package com.elrezo.android.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.dialogs.AbstractDialog;

/**
 * Dialog window with no title and a transparent background.
 */
public abstract class NoTitleDialog extends AbstractDialog {

    /**
     * Sets no title and a drawableless background (behind layout)
     * 
     * @param context
     */
    public NoTitleDialog(AbstractActivity context) {
        super(context);
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
