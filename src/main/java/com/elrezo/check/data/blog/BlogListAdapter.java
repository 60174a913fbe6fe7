/*
 * Adapts a list of blog item beans to a list view. Each row is inflated once and its title, date
 * and image views are cached in a holder kept as the view's tag, so recycled rows skip the
 * lookups. setList must supply the list before the view queries the adapter, because getCount and
 * getItem read it directly.
 */
package com.elrezo.check.data.blog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.util.FontUtils;

import java.util.List;

public class BlogListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "BlogListAdapter";
	
	AbstractActivity _context;
	List<BlogItemBean> _list;

	public BlogListAdapter(AbstractActivity context) {
		_context = context;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID, so IDs shift when the list changes.
		return position;
	}

	static class BlogHolder {
		TextView title;
		TextView pubDate;
		ImageView blogImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClientLog.d(LOG_TAG, "getView");

		BlogHolder holder;
		// A new row is inflated only when there is no recycled view to reuse; otherwise the holder
		// saved in the tag is reused.
		if (convertView == null) {
			convertView = _context.getLayoutInflater().inflate(
					R.layout.blog_item_layout, null);

			holder = new BlogHolder();
			holder.title = (TextView) convertView.findViewById(R.id.blogTitle);
			holder.pubDate = (TextView) convertView.findViewById(R.id.pubDate);
			holder.blogImage = (ImageView) convertView
					.findViewById(R.id.blogImage);

			
			convertView.setTag(holder);
		} else {
			holder = (BlogHolder) convertView.getTag();
		}

		BlogItemBean bean = (BlogItemBean) getItem(position);


		holder.title.setText(bean.getTitle());
		
		// A failure while setting the date is logged instead of leaving the row half-bound.
		try {
			holder.pubDate.setText(bean.getPubDate());
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		// The font is reapplied on every bind, recycled rows included.
		FontUtils.setRobotoFont(_context, convertView);

		return convertView;
	}


	public void setList(List<BlogItemBean> list) {
		_list = list;
	
	}

	public List<BlogItemBean> getList() {
		return _list;
	}

}
