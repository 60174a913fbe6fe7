/*
 * Builds a settings category header view from a layout, filling in a title and optionally a
 * background and title color. The setters only record values; each getHeaderView call inflates a
 * new view and applies whatever is recorded at that moment.
 */
package com.elrezo.check.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.list.HeaderViewController;

public class SettingsHeaderViewController extends HeaderViewController{
  Activity _activity ;
  /**
   * The value -1 means not set, so the layout's own background and text color are kept.
   */
  int _drawableId = -1;
  int _textColorId = -1;
  String _name; 

  public SettingsHeaderViewController(Activity activity, String name) {
    super();
    _activity = activity; 
    _name = name;
  }

  public void setBackground(int drawableId) {
    _drawableId = drawableId;
  }

  public void setTextColor(int colorId) {
    _textColorId = colorId;
  }

  public void setName(String name) {
    _name = name;
  }
  
  @Override
  public View getHeaderView(){
    View ret = _activity.getLayoutInflater().inflate(R.layout.sublist_category ,null);

    TextView tv = (TextView) ret.findViewById(R.id.titleName);
    tv.setText(_name);
    if (_drawableId != -1) {
      ret.setBackgroundResource(_drawableId);
    }
    if (_textColorId != -1) {
      // The field holds a color resource id, which is resolved to a color value here.
      tv.setTextColor(_activity.getResources().getColor(_textColorId));
    }
    return ret;
  }

  @Override
  public String getName() {
    return _name;
  }

}
