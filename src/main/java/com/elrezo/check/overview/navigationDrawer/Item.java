/*
 * Pairs a drawable resource id with a replaceable text for one drawer entry; getText asks the
 * replaceable text for its string on every call.
 */
package com.elrezo.check.overview.navigationDrawer;

import com.elrezo.android.replaceableText.ReplacableText;

class Item
{

    private int _icon;

    private ReplacableText _text;

    public Item(int icon, ReplacableText text)
    {
        this._icon = icon;
        this._text = text;
    }

    public int getIcon()
    {
        return _icon;
    }

    public String getText()
    {
        return _text.getText();
    }

}
