/*
 * Adapts a list of settings items to rows that show a main text, an optional secondary text and,
 * for checkbox items, a checkbox. Items come from addItem or setList. getView recycles rows
 * through a holder stored as the view's tag, then styles each row by whether its item is enabled.
 * A failure while counting is logged and treated as zero; a failure while binding a row is logged
 * and rethrown.
 */
package com.elrezo.check.activities;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.CheckBoxListItemBean;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.activities.TextActionView;
import com.elrezo.android.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {
  private static final String LOG_TAG = "SettingsListAdapter";
  private Activity _context;
  
  /**
   * This is null until addItem or setList supplies a list. After setList, addItem appends to the
   * caller's list object.
   */
  private List<ListItemBean> _list;
  
  public SettingsListAdapter(Activity context) {
    super();
    _context = context;
  }
  
  public void addItem(ListItemBean listItem) {
    if (_list == null)
      _list = new ArrayList<ListItemBean>();
    _list.add(listItem);
    
  }
  public void setList(List<ListItemBean> list) {
    _list = list;
  }

  
    @Override
  public int getCount() {
    // The count stays 0 when no list has been set, because the size call fails and the error is
    // only logged.
    int ret = 0;
    try {
      ret = _list.size();
    }
    catch(Exception e) {
      ClientLog.e(LOG_TAG, "Error!", e);
    }
    return ret;
  }

  @Override
  public ListItemBean getItem(int position) {
    return _list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions, so they change when items are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      SettingHolder holder = null;
      
      // Only a view inflated from the settings row layout is reused. Any other view, such as a row
      // with another root id, gets a fresh inflation and holder.
      if (convertView==null || convertView.getId()!=R.id.settingLayout) {
        convertView = _context.getLayoutInflater().inflate(R.layout.setting_item_layout, null);
        holder = new SettingHolder();
        holder.majorText = (TextView)convertView.findViewById(R.id.majorText);
        holder.minorText = (TextView)convertView.findViewById(R.id.minorText);
        holder.checkbox = (CheckBox)convertView.findViewById(R.id.CheckBox01);
        convertView.setTag(holder);
        
      }
      else
        holder = (SettingHolder) convertView.getTag();

      final ListItemBean item = getItem(position);

      // action type 2 is a check box item
      if (item.getActionType()==TextActionView.ACTION_CHECKBOX) {
        // Items with the checkbox action type must be CheckBoxListItemBean instances. Any other
        // type makes this cast fail, and the error is logged and rethrown below.
        CheckBoxListItemBean cbBean = (CheckBoxListItemBean)item;
        
        holder.checkbox.setVisibility(View.VISIBLE);
        holder.checkbox.setOnClickListener(cbBean.getActionListener());
        holder.checkbox.setChecked(cbBean.getInitState());
      }
      else {
        holder.checkbox.setVisibility(View.GONE);
      }

      holder.majorText.setText(item.getName());
      String minorText = item.getMinorText();    
      
      if (!TextUtils.isEmpty(minorText))
        holder.minorText.setText(minorText);
      
      // Disabled rows always hide the secondary text and get gray text on a white background.
      // Enabled rows show the secondary text only when it is non-empty.
      if (!item.isItemEnabled()) {
        holder.majorText.setTextColor(Color.GRAY);
        holder.minorText.setVisibility(View.GONE);
        
        convertView.setBackgroundColor(Color.WHITE);
      }
      else {
        holder.majorText.setTextColor(Color.BLACK);
        
        if (!TextUtils.isEmpty(minorText)) {
          holder.minorText.setVisibility(View.VISIBLE);
          
        }
        else {
          holder.minorText.setVisibility(View.GONE);
        }
      }
      // Fonts are applied on every bind, including recycled rows.
      FontUtils.setRobotoFont(_context, convertView);
      
      return convertView;
    }
    catch(Exception e) {
      ClientLog.e(LOG_TAG, "Error!", e);
      throw new RuntimeException(e);
    }
  }
  
  static class SettingHolder {
    CheckBox checkbox;
    TextView majorText; 
    TextView minorText;
  }

}
