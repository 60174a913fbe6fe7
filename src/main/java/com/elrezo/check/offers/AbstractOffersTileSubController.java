/*
 * Drives a dashboard tile that shows how many offers are new and how many exist in total. The tile
 * is inflated once, and the segmented offers are requested from DataProvider, with a web fetch
 * started when getData does not serve them and no fetch is running. Returned offer IDs are
 * compared with the comma-joined IDs saved in settings to count new ones, and both counts are
 * written through marketing-data text templates. Content observers on the subclass URI and on
 * login end refresh the tile or the data; they are registered on construction and resume and
 * removed on pause.
 */
package com.elrezo.check.offers;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.MarketingDataOverviewTileSubcontroller;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingTileBean;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractOffersTileSubController extends
		MarketingDataOverviewTileSubcontroller {

	protected static final String OFFER_IDS = "offerIds";
	/**
	 * Static, so one pending web fetch is shared by every instance of every subclass; it is set
	 * before the fetch and cleared in either callback.
	 */
	private static boolean fetching = false;
	private View _offersLayout;
	private final String LOG_TAG = AbstractOffersTileSubController.class.getSimpleName();
	private ContentObserver _changeObserver, _loginObserver;

	public abstract String getUrl();

	public abstract Uri getUri();

	/**
	 * Stays true after doOnPause removes the observers, so registering them again after a pause
	 * relies on doOnResume rather than populateTile.
	 */
	private boolean _registeredObserver = false;

	private long _stamp = System.currentTimeMillis();

	public AbstractOffersTileSubController(AbstractActivity context) {
		super(context);
		registerObserver();
	}

	private void registerObserver() {
		// The null checks make registration repeatable without duplicates; doOnPause nulls both
		// observers so the next call registers fresh ones.
		if (_changeObserver == null) {
			_changeObserver = new ContentObserver(getContext().getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					
					ClientLog.d(getLogTag(), "onChange started " + getUri());
					// Fires when the subclass URI reports a change and redraws the counts from
					// current data.
					upadteOffersData();
				}
			};
			ClientLog.d(getLogTag(), "registering on " + getUri()); 
			getContext().getContentResolver().registerContentObserver(getUri(),
					false, _changeObserver);
		}
		if (_loginObserver == null) {
			_loginObserver = new ContentObserver(getContext().getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					// after login the offers have to be fetched again
					DataProvider.getInstance(getContext()).refreshData(
							Urls.SEGMENTED_OFFERS);
				}
			};

			getContext()
					.getContentResolver()
					.registerContentObserver(
							PIASettingsManager.EventURIs.LOGIN_END, false,
							_loginObserver);
		}
		

		setRegisteredObserver(true);
	}

	/**
	 * Before populateTile has inflated the layout this only reloads the marketing specifications;
	 * the title and counts are updated once the layout exists.
	 */
	private void upadteOffersData() {
		if (!getRegisteredObserver()) {
			registerObserver();
		}

		setMarketingDataTileSpecifications();

		if (_offersLayout != null) {

			// The title is "Offers" unless the marketing tile bean supplies one.
			String title = "Offers";

			if (getMarketingTileBean() != null
					&& getMarketingTileBean().getTileTitle() != null) {
				title = getMarketingTileBean().getTileTitle();
			}

			setFieldAsGivenByMarketingData(_offersLayout, R.id.tile_title,
					title, null, null);

			getOffers(_offersLayout);
		}

	}

	@Override
	public void populateTile(int tileContainerId) {
		if (!getRegisteredObserver()) {
			registerObserver();
		}

		setMarketingDataTileSpecifications();
		
		
		if (_offersLayout == null) {
			_offersLayout = (ViewGroup) getContext().getLayoutInflater()
					.inflate(R.layout.offers_tile, null);
		}

		ViewGroup container = (ViewGroup) getContext().findViewById(
				tileContainerId);

		// The layout is added only if the container does not already hold the offers box, so
		// repeated calls do not stack copies.
		if (container.findViewById(R.id.offersBox) == null) {
			container.addView(_offersLayout, container.getLayoutParams().width,
					container.getLayoutParams().height);
		}
		View v = _offersLayout.findViewById(R.id.tile_first_line);
		
		// The progress indicator shows only while the first line is hidden, that is, before any
		// counts have arrived; setOffersNumbers hides it again.
		if(v.getVisibility() != View.VISIBLE) {
			_offersLayout.findViewById(R.id.offersProgress).setVisibility(
				View.VISIBLE);
		}

		if (_offersLayout != null) {

			String title = "Offers";

			if (getMarketingTileBean() != null
					&& getMarketingTileBean().getTileTitle() != null) {
				title = getMarketingTileBean().getTileTitle();
			}

			setFieldAsGivenByMarketingData(_offersLayout, R.id.tile_title,
					title, null, null);

			getOffers(_offersLayout);

		}

	}

	private boolean getRegisteredObserver() {
		return _registeredObserver;
	}

	private void setRegisteredObserver(boolean registeredObserver) {
		_registeredObserver = registeredObserver;
	}

	/**
	 * Both callbacks end in processOffersHtml. Success passes the IDs and failure passes null,
	 * which shows zero new and zero total.
	 */
	private synchronized void getOffers(final View offersLayout) {

		ServiceCaller<OffersBean> caller = new ServiceCaller<OffersBean>() {

			// Guards against repeated success calls on this caller, so the IDs are processed only
			// once.
			boolean doOnce = true;

			@Override
			public void success(OffersBean data) {
				fetching = false;
				if (doOnce) {
					doOnce = false;

					List<String> offerIds  = data.getOfferIds();
					
					
					processOffersHtml(offerIds, offersLayout,
							getMarketingTileBean());
				}

			}

			@Override
			public void failure(Object data, String description) {
				fetching = false;
				ClientLog.d(getLogTag(), "Error! " + description);
				
				processOffersHtml(null, offersLayout, getMarketingTileBean());
			}
		};

		// A web fetch starts only when getData returns false and no fetch is already running;
		// otherwise no second request is made.
		if (!DataProvider.getInstance(getContext()).getData(Urls.SEGMENTED_OFFERS, caller)
				&& !fetching) {
			fetching = true;
			DataProvider.getInstance(getContext()).getDataFromWeb(Urls.SEGMENTED_OFFERS,
					caller);

		}
	}

	protected abstract String getLogTag();

	/**
	 * Joins the IDs with commas, counts those absent from the saved list and stores the results in
	 * view tags. Example: IDs a, b, c with "a,b" saved give total 3 and new 1, and the layout tag
	 * becomes "a,b,c". With nothing saved, all three count as new.
	 */
	private void processOffersHtml(List<String> offerIds, View offersLayout,
			MarketingTileBean marketingTileBean) {

		int newOffers = 0;
		int totalOffers = 0;

		if (offerIds != null) {
			StringBuffer offerIdsStr = new StringBuffer();
			
			for (int i = 0; i < offerIds.size(); i++) {
				offerIdsStr.append(offerIds.get(i));
				if(i != offerIds.size() - 1) {
					offerIdsStr.append(",");
				}
			}

			ClientLog.d(getLogTag(), "processOffersHtml offerIdsStr = " + offerIdsStr);
			String oldOffers = PIASettingsManager
					.getString(getContext(), OFFER_IDS);
			ClientLog.d(getLogTag(), "oldOffers=" + oldOffers);

			totalOffers = offerIds.size();

			if (oldOffers != null) {

				// The saved string has the same comma-joined form that onClick stores, so
				// splitting on commas recovers the IDs seen before.
				String[] oldOfferIDsArray = oldOffers.split(",");

				List<String> oldOfferIDsList = Arrays.asList(oldOfferIDsArray);
				for (String newId : offerIds) {
					if (!oldOfferIDsList.contains(newId)) {
						newOffers++;
					}
				}

			} else {// there are no old offers so all are new
				newOffers = totalOffers;
			}
			
			// onClick later saves this joined string as the seen IDs.
			offersLayout.setTag(offerIdsStr.toString());

		}

		// getTotalOffers reads the total from this tag, including 0 after a failed fetch.
		offersLayout.findViewById(R.id.tile_second_line).setTag(totalOffers);
		setOffersNumbers(newOffers, totalOffers, offersLayout,
				marketingTileBean);
	}

	/**
	 * Zero new offers shows the no-data text. Otherwise {new} in the first-line template is
	 * replaced, so 2 new with the default gives "2 new offers". A negative total leaves the second
	 * line as it was.
	 */
	protected void setOffersNumbers(Integer numOfNew, Integer totalOffers,
			View offersLayout, MarketingTileBean marketingTileBean) {

		ClientLog.d(getLogTag(), "setOffersNumbers started numOfNew=" + numOfNew
				+ " totalOffers=" + totalOffers);

		offersLayout.findViewById(R.id.offersProgress)
				.setVisibility(View.GONE);

		((TextView) offersLayout.findViewById(R.id.tile_first_line))
				.setVisibility(View.VISIBLE);

		if (numOfNew == 0) {

			setFieldAsGivenByMarketingData(
					offersLayout,
					R.id.tile_first_line,
					(marketingTileBean != null && marketingTileBean
							.getTileFirstLineNoData() != null) ? marketingTileBean
							.getTileFirstLineNoData() : "No new offers",
					null, null);
		} else {

			setFieldAsGivenByMarketingData(
					offersLayout,
					R.id.tile_first_line,
					(marketingTileBean != null && marketingTileBean
							.getTileFirstLine() != null) ? marketingTileBean
							.getTileFirstLine() : "{new} new offers",
					new String[] { "{new}" },
					new CharSequence[] { numOfNew.toString() });
		}

		// onClick passes -1 here, so after opening the offers only the first line resets and the
		// total stays shown.
		if (totalOffers >= 0) {

			((TextView) offersLayout.findViewById(R.id.tile_second_line))
					.setVisibility(View.VISIBLE);

			setFieldAsGivenByMarketingData(
					offersLayout,
					R.id.tile_second_line,
					(marketingTileBean != null
							&& marketingTileBean.getTileSecondLine() != null) ? marketingTileBean
							.getTileSecondLine() : "{total} total",
					new String[] { "{total}" },
					new CharSequence[] { totalOffers.toString() });
		}

	}

	/**
	 * Marketing data is fetched first so the reset tile uses its texts; a failure calls success
	 * with null and continues without them.
	 */
	@Override
	public void onClick(final View view) {

		ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

			@Override
			public void success(MarketingDataBean data) {
				final MarketingTileBean marketingTileBean = getMarketingTileBean(data);

				ClientLog.d(getLogTag(), "onClick called getTotalOffers()");

				// Opens the offers only when the stored total is positive, or when no total has
				// been stored yet.
				if (getTotalOffers() > 0) {

					// Expects the clicked view to carry the comma-joined IDs that
					// processOffersHtml sets as the layout's tag.
					final String newOfferIDs = (String) view.getTag();

					ServiceCaller<OffersBean> caller = new ServiceCaller<OffersBean>() {

						@Override
						public void success(OffersBean data) {
							// The IDs are saved as seen only after the offers load, so the next
							// count treats them as old.
							PIASettingsManager.setString(getContext(), OFFER_IDS,
									newOfferIDs);

							Intent intent = SegmentedOffersActivity
									.getCreationIntent(getContext(),
											data);
							getContext().startActivity(intent);

							setOffersNumbers(
									0,
									-1,
									(ViewGroup) getContext()
											.findViewById(R.id.offersBox),
									marketingTileBean);
						}

						@Override
						public void failure(Object data, String description) {
							ClientLog.d(getLogTag(), "Error! " + description);
							Toast.makeText(getContext(),
									ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(),
									Toast.LENGTH_LONG).show();
						}
					};

					DataProvider.getInstance(getContext()).getData(Urls.SEGMENTED_OFFERS,
							caller);
				} else {
					Toast.makeText(getContext(), "There are no offers",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(Object data, String desc) {
				success(null);
			}
		};

		DataProvider.getInstance(getContext()).getData(Urls.MARKETING_DATA,
				dataCaller);

	}

	/**
	 * If no Integer tag has been stored yet, returns 1 so a click before the first count still
	 * tries to open the offers.
	 */
	protected int getTotalOffers() {
		Object numOfTotalObj = getContext().findViewById(R.id.tile_second_line)
				.getTag();
		return numOfTotalObj instanceof Integer ? (Integer) numOfTotalObj : 1;
	}

	@Override
	public int getTileLayoutId() {
		return R.id.offersBox;
	}

	@Override
	public void doOnPause() {

		// Each observer is unregistered and nulled so registerObserver creates and registers a new
		// one on resume.
		if (_changeObserver != null) {
			ClientLog.d(getLogTag(), "unregistering");
			getContext().getContentResolver().unregisterContentObserver(
					_changeObserver);
			_changeObserver = null;
		}

		if (_loginObserver != null) {
			ClientLog.d(getLogTag(), "unregistering");
			getContext().getContentResolver().unregisterContentObserver(
					_loginObserver);
			_loginObserver = null;
		}
	}

	@Override
	public void doOnResume() {
		registerObserver();
	}

}
