/*
 * Supplies the navigation drawer's rows to a list view: the constructor builds a fixed list of
 * entries (six always, plus a seventh tour entry when requested), and getView turns each entry
 * into a row. Rows are reused when the list hands back a view tagged with a Holder; otherwise a
 * new row is inflated and tagged. The stored activity is shared by inflation, resource lookup and
 * font setup, so it must be set before rows are drawn.
 */
package com.elrezo.check.overview.navigationDrawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter
{

    private static final String _logTag =
            NavigationDrawerListAdapter.class.getSimpleName();

    /**
     * Capacity six fits the fixed entries; the optional tour entry makes the list grow once.
     */
    private List<Item> _items = new ArrayList<Item>(6);

    private AbstractActivity _activity;

    public NavigationDrawerListAdapter(AbstractActivity activity,
                                       boolean showTour)
    {
        this._activity = activity;

        _items.add(new Item(R.drawable.navigation_drawer_home,
                            ReplacableText.HOME));
        _items.add(new Item(R.drawable.navigation_drawer_plus,
                            ReplacableText.ADD_AN_ACCOUNT));
        _items.add(new Item(R.drawable.navigation_drawer_envelop,
                            ReplacableText.PAY_ANY_BILL));

        _items.add(new Item(R.drawable.navigation_drawer_reports,
                            ReplacableText.REPORTS));
        _items.add(new Item(R.drawable.navigation_drawer_share_friend,
                            ReplacableText.SHARE_WITH_A_FRIEND));
        _items.add(new Item(R.drawable.navigation_drawer_settings,
                            ReplacableText.SETTINGS));

        // With showTour the count becomes 7, without it 6; the order of these adds is the row
        // order on screen.
        if (showTour)
        {
            _items.add(new Item(R.drawable.navigation_drawer_star,
                                ReplacableText.TAKE_A_TOUR_OF_THE_APP));
        }
    }


    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, since the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {

        Item item = _items.get(position);

        Holder holder;
        // A recycled view is reused only when it carries a Holder tag; any other view is discarded
        // and a fresh row is inflated.
        if ((convertView == null) ||
            !(convertView.getTag() instanceof Holder))
        {
            convertView =
                    getActivity().getLayoutInflater()
                            .inflate(R.layout.navigation_drawer_list_item,
                                     null);

            ImageView iconView =
                    (ImageView) convertView.findViewById(R.id.navigation_drawer_list_item_icon);
            TextView textView =
                    (TextView) convertView.findViewById(R.id.navigation_drawer_list_item_text);
            holder = new Holder(iconView, textView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Icon and text are set on every call, because a reused row still shows whatever entry it
        // last held.
        holder.getIconView()
                .setImageDrawable(_activity.getResources()
                                          .getDrawable(item.getIcon()));
        holder.getTextView().setText(item.getText());
        // The font is applied to the whole row each time, for fresh and reused rows alike.
        FontUtils.setRobotoFont(_activity,
                                convertView);

        return convertView;
    }

    public AbstractActivity getActivity()
    {
        return _activity;
    }

    public void setActivity(AbstractActivity activity)
    {
        this._activity = activity;
    }

}
