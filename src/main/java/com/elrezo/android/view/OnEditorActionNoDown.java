/*
 * Editor-action listener whose subclass callback runs for IME actions, which arrive with a null
 * event, and for key presses but not key releases, so a hardware Enter triggers it once instead of
 * twice.
 */
package com.elrezo.android.view;

import android.view.KeyEvent;
import android.widget.TextView;

public abstract class OnEditorActionNoDown  implements TextView.OnEditorActionListener 
{ 
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        return onEditorAction(v);
    }
    
    public abstract boolean onEditorAction(TextView v);
}
