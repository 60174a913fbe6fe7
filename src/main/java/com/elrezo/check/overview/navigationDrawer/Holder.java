/*
 * Caches a list row's icon and text views so the drawer adapter can store them as the row's tag
 * and refill recycled rows without looking the views up again.
 */
package com.elrezo.check.overview.navigationDrawer;

import android.widget.ImageView;
import android.widget.TextView;

class Holder
{

    private ImageView _iconView;
    private TextView  _textView;

    public Holder(ImageView iconView, TextView textView)
    {
        setIconView(iconView);
        setTextView(textView);
    }

    public ImageView getIconView()
    {
        return _iconView;
    }

    public void setIconView(ImageView iconView)
    {
        this._iconView = iconView;
    }

    public TextView getTextView()
    {
        return _textView;
    }

    public void setTextView(TextView textView)
    {
        this._textView = textView;
    }

}
