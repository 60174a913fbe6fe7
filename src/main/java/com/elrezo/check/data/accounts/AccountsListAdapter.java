/*
 * Supplies one row per AccountBean for the accounts ListView, reusing inflated views through an
 * AccountHolder kept in each view's tag. A row shows a spinner while its account refreshes;
 * otherwise it shows a working or broken link icon. It also shows the display name, falling back
 * to the provider name when that is empty, an attention line for a nonzero error level, and a
 * separator after the last account of each category. The static LAST_DATE_SHOWN, which
 * AccountsListActivity sets shortly after its first bind, gates a rotate animation on the link
 * icon.
 */
package com.elrezo.check.data.accounts;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.accounts.data.LinkStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AccountsListAdapter extends BaseAbstractAdapter {

	private static final String LOG_TAG = "AccountsListAdapter";
	/**
	 * Starts empty, so the list can draw zero rows before setList is called.
	 */
	private List<AccountBean> _list = Collections.emptyList();
	/**
	 * Static, so every adapter instance in the process shares it. It starts at the epoch, so rows
	 * drawn before the first stamp always animate.
	 */
	static Date LAST_DATE_SHOWN = new Date(0);

	public AccountsListAdapter(AbstractActivity context) {
		super(context);
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	/**
	 * Positions double as ids, so an id does not follow its account across setList calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			AccountHolder holder;

			if (convertView == null) {
				convertView = _context.getLayoutInflater().inflate(
						R.layout.account_list_item, null);
				holder = new AccountHolder();
				holder.progressBar = convertView
						.findViewById(R.id.accounts_list_item_progress_bar);
				holder.linkStatus = convertView
						.findViewById(R.id.accounts_list_item_link_status);
				holder.firstLine = (TextView) convertView
						.findViewById(R.id.accounts_list_item_first_line);
				holder.secondLine = (TextView) convertView
						.findViewById(R.id.accounts_list_item_second_line);
				holder.groupsSeperator = convertView
						.findViewById(R.id.accounts_list_item_groups_seperator);
				convertView.setTag(holder);

			} else {
				holder = (AccountHolder) convertView.getTag();

			}

			AccountBean bean = _list.get(position);

			// A refreshing row hides the link icon; otherwise the link status chooses the icon.
			if (bean.isRefreshing()) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.linkStatus.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				LinkStatus linkStatus = bean.getLinkStatus();
				switch (linkStatus) {

				case working:
					holder.linkStatus.setVisibility(View.VISIBLE);
					holder.linkStatus
							.setBackgroundDrawable(_context.getResources()
									.getDrawable(R.drawable.working_account));
					break;
				case broken:
					holder.linkStatus.setVisibility(View.VISIBLE);
					holder.linkStatus
							.setBackgroundDrawable(_context.getResources()
									.getDrawable(R.drawable.broken_account));
					break;
				// Any other link status shows no icon.
				default:
					holder.linkStatus.setVisibility(View.GONE);
					break;
				}
			}

			String displayName = TextUtils.isEmpty(bean.getDisplayName()) ? bean
					.getProviderName() : bean.getDisplayName();
			holder.firstLine.setText(displayName);
			// The error level arrives as text: null or a value that parses to 0 hides the second
			// line, and non-numeric text makes parseInt throw, which the catch below rethrows.
			String errorLevelAsString = bean.getErrorLevel();
			if (errorLevelAsString != null
					&& Integer.parseInt(errorLevelAsString) != 0) {
				holder.secondLine
						.setText(ReplacableText.THIS_ACCOUNT_NEEDS_YOUR_ATTENTION
								.getText());
				holder.secondLine.setVisibility(View.VISIBLE);
			} else {
				holder.secondLine.setVisibility(View.GONE);
			}
			// a separator follows the last item of each category group
			boolean lastItem = _list.size() > (position + 1)
					&& !bean.getCategory().equals(
							_list.get(position + 1).getCategory());
			if (lastItem) {
				holder.groupsSeperator.setVisibility(View.VISIBLE);
			} else {
				holder.groupsSeperator.setVisibility(View.GONE);
			}

			// Rotates the link icon from -90 to 0 degrees around its centre over one second, but
			// only while notShownLast30Min holds.
			if (notShownLast30Min()) {

			
			RotateAnimation an = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF,
			0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			an.setDuration(1000);
			holder.linkStatus.startAnimation(an);
			}

			return super.getView(position, convertView, parent);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			// After logging, the exception is rethrown wrapped in a RuntimeException, so a failure
			// in a row is not swallowed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Integer division floors the elapsed minutes, so this is true only from 31 full minutes after
	 * LAST_DATE_SHOWN; for example, 30 min 59 s gives 30 and returns false.
	 */
	public boolean notShownLast30Min() {
		final long last = LAST_DATE_SHOWN.getTime();
		Date now = new Date();
		final long currentTime = now.getTime();
		final long lastDates = (currentTime - last);
		final long oneMinute = 60000;
		return (lastDates/oneMinute ) > 30;
	}

	/**
	 * Keeps the caller's list itself, not a copy; on rebinds doBind calls notifyDataSetChanged
	 * after this.
	 */
	public void setList(List<AccountBean> list) {
		this._list = list;
	}

	static class AccountHolder {
		View progressBar;
		View linkStatus;
		TextView firstLine;
		TextView secondLine;
		View groupsSeperator;

	}
}
