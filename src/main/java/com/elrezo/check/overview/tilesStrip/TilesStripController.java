/*
 * Renders the overview screen's strip of tiles and handles taps on them. init picks one of three
 * layouts by tile count, fills each slot's title and text from the tile's template lines plus
 * cached offers, rewards, marketing or account-detail data, and attaches a click handler. A tap
 * reports an event, may fetch fresh data behind a processing dialog, records the fetched ids as
 * seen in the activity's overview state, opens the tile's action, and then calls reRenderDelayed.
 * That call reruns init from the cached overview, so badges and counts reflect the newly seen ids.
 * Every "new" count is the cached ids minus the ids already marked seen.
 */
package com.elrezo.check.overview.tilesStrip;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.cashRewards.CashRewardsActivity;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.offers.OffersBean;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.Text;
import com.elrezo.check.overview.data.tilesStrip.CreditGuard3Tile;
import com.elrezo.check.overview.data.tilesStrip.Tile;
import com.elrezo.check.overview.data.tilesStrip.TilesStrip;
import com.elrezo.check.overview.data.tilesStrip.TilesStripItemType;
import com.elrezo.check.overview.tiles.TileController;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TilesStripController extends TileController {

	/**
	 * Tag for the debug and error logs written while extracting alert ids.
	 */
	private static final String LOG_TAG = TilesStripController.class.getSimpleName();

	public TilesStripController(OverviewActivity overviewActivity) {
		super(overviewActivity);
	}
	
	/**
	 * Runs on the first render and again from reRenderDelayed with newData false. A null overview
	 * leaves every view as it was.
	 */
	@Override
	public void init(OverviewBean overview, boolean newData) {
		
		if(overview != null ) {
			TilesStrip tilesStrip = overview.getTilesStrip();

			final List<Tile> tilesStripItems = tilesStrip.getTiles();
			// When a creditGuard3 tile is present, the activity starts observing that account's
			// details, which customizeText later reads from the cache.
			final CreditGuard3Tile creditGuard3Tile = tilesStrip == null ? null :
				(CreditGuard3Tile)tilesStrip.getTile(TilesStripItemType.creditGuard3);
			
			if(creditGuard3Tile != null) {
				_overviewActivity.initCreditGuardAccountDetailsObserver(creditGuard3Tile.getAccountID());
			}
			
			final HorizontalScrollView tilesStripWide = (HorizontalScrollView) _overviewActivity.findViewById(R.id.tiles_strip_wide);

			// Fewer than two tiles shows the placeholder, exactly two fills the narrow row, and
			// three or more fills the wide row. The wide row has three slots, so tiles past the
			// third are never rendered.
			if(tilesStrip.size() < 2) {

				_overviewActivity.findViewById(R.id.tiles_strip_empty).setVisibility(View.VISIBLE);
				_overviewActivity.findViewById(R.id.tiles_strip_narrow).setVisibility(View.GONE);
				tilesStripWide.setVisibility(View.GONE);

			} else if(tilesStrip.size() == 2) {

				_overviewActivity.findViewById(R.id.tiles_strip_empty).setVisibility(View.GONE);
				_overviewActivity.findViewById(R.id.tiles_strip_narrow).setVisibility(View.VISIBLE);
				tilesStripWide.setVisibility(View.GONE);

				initTileStripItem(tilesStripItems.get(0), _overviewActivity.
						findViewById(R.id.tiles_strip_narrow).findViewById(R.id.tiles_strip_left_item));
				initTileStripItem(tilesStripItems.get(1), _overviewActivity.
						findViewById(R.id.tiles_strip_narrow).findViewById(R.id.tiles_strip_right_item));

			} else {

				_overviewActivity.findViewById(R.id.tiles_strip_empty).setVisibility(View.GONE);
				_overviewActivity.findViewById(R.id.tiles_strip_narrow).setVisibility(View.GONE);
				tilesStripWide.setVisibility(View.VISIBLE);

				initTileStripItem(tilesStripItems.get(0), tilesStripWide.findViewById(R.id.tiles_strip_left_item));
				initTileStripItem(tilesStripItems.get(1), tilesStripWide.findViewById(R.id.tiles_strip_center_item));
				initTileStripItem(tilesStripItems.get(2), tilesStripWide.findViewById(R.id.tiles_strip_right_item));

				// Returns false below so the scroll view still receives every touch and scrolls
				// normally. This listener only adds a snap when the finger lifts.
				tilesStripWide.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if(event.getAction() == MotionEvent.ACTION_UP) {

							final float currentPosition = tilesStripWide.getScrollX();
							final ViewGroup itemLayout = (ViewGroup) tilesStripWide.
									findViewById(R.id.tiles_strip_wide_items_layout);

							final float pagesCount = itemLayout.getChildCount();
							// Each child is treated as one page of equal width. Example: a
							// measured width of 900 px with 3 children gives 300 px pages. A
							// scrollX of 420 is page 1.4, whose fraction 0.4 snaps back to 300. A
							// scrollX of 480 is page 1.6, which snaps forward to 600 and reports
							// the swipe event.
							final float pageLengthInPx = itemLayout.getMeasuredWidth() / pagesCount;

							final float currentPage = currentPosition / pageLengthInPx;
							float targetPosition = 0;
							// A fraction of exactly 0.5 counts as not past half, so it snaps back.
							final Boolean isBehindHalfScreen = (currentPage - (int)currentPage) > 0.5;

							// Snap to the nearest page once the finger is lifted
							if(isBehindHalfScreen) {
								
								Reporter.getInstance(_overviewActivity).
								reportEvent(new MixpanelEvent("Overview/tiles strip swipe left"));

								targetPosition = ((int)currentPage + 1) * pageLengthInPx;
							} else {
								targetPosition = (int)currentPage * pageLengthInPx;
							}

							final int x = (int)targetPosition;

							// The listener runs before the scroll view handles this same
							// ACTION_UP, so the snap is posted to run after that handling.
							tilesStripWide.post(new Runnable() {
								
								@Override
								public void run() {
									tilesStripWide.smoothScrollTo(x, 0);	
								}
								
							});

						}						
						return false;
					}
				});
			}
		}
	}

	/**
	 * A slot view missing from the layout is skipped. The click listener captures this tile, so
	 * each slot opens the tile it was rendered with.
	 */
	private void initTileStripItem(final Tile tile, View tilesStripItem) {

		if(tilesStripItem != null) {
			initTextView((TextView) tilesStripItem.findViewById(R.id.tile_title),
					customizeTitle(tile, tilesStripItem));
			initTextView((TextView) tilesStripItem.findViewById(R.id.tile_text),
					customizeText(tile));

			tilesStripItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					tileStripItemClick(tile);
				}
			});
		}
	}

	/**
	 * Starts from a copy of the tile's first line and adjusts it per tile type. segmentedOffers
	 * and cashRewards keep the normal line and show a badge with the unseen count when there are
	 * unseen ids. Otherwise they use the non-empty no-data line in dark gray. Both then substitute
	 * {new} and {total}.
	 */
	private Text customizeTitle(final Tile tile, View tilesStripItem) {

		TextView redCircledText = (TextView) tilesStripItem.findViewById(R.id.tile_title_red_circled_text);
		Text firstLine = tile.getFirstLine();
		Text newTitle;

		Text firstLineNoData = null;

		String newTitleText;
		int newValue;
		int totalValue;

		newTitle = new Text(firstLine);

		// The badge is hidden first because a re-render reuses the same views, and a badge from an
		// earlier render would otherwise stay visible.
		toggleRedCircledText(tilesStripItem, View.GONE);

		switch(tile.getType()) {

		case segmentedOffers: 

			newValue = getNewOfferCount();
			totalValue = getTotalOfferCount();

			// Example: 5 cached offer ids with 2 already seen gives a badge of "3", and a line
			// "{new} of {total}" becomes "3 of 5".
			if(newOffers()) {
				
				newTitleText = firstLine == null ? null : firstLine.getText();
				newTitle.setText(newTitleText);
				redCircledText.setText(String.valueOf(newValue));

				toggleRedCircledText(tilesStripItem, View.VISIBLE);
				
			} else {
				
				firstLineNoData = tile.getFirstLineNoData();
				
				if(firstLineNoData != null && !firstLineNoData.isEmpty()) {
					newTitle.setText(firstLineNoData.getText());
				}
				
				newTitle.setColor(OverviewActivity.DARK_GRAY);
			}

			if(newTitle != null && newTitle.getText() != null) {
				newTitle.setText(replaceTemplates(newTitle, new String[]{"{new}", "{total}"},
						new Object[]{newValue, totalValue}));
			}

			break;

		case cashRewards:

			Collection<String> seenRewards = _overviewActivity.getOverviewState().getSeenRewards();
			CashRewardsBean rewards = (CashRewardsBean) DataProvider.getInstance(_overviewActivity).
					getCachedData(Urls.CASH_REWARDS);
			// With no cached rewards both lists are empty, so the counts are 0 and the no-data
			// line is used.
			List<String> totalRewards = rewards == null ? new LinkedList<String>() : rewards.getOfferIds();
			List<String> newRewards = rewards == null ? new LinkedList<String>() : new LinkedList<String>(totalRewards);
			newRewards.removeAll(seenRewards);

			if(newRewards()) {
				newTitleText = firstLine == null ? null : firstLine.getText();
				newTitle.setText(newTitleText);
				redCircledText.setText(String.valueOf(newRewards.size()));
				toggleRedCircledText(tilesStripItem, View.VISIBLE);
			} else {

				firstLineNoData = tile.getFirstLineNoData();

				if(firstLineNoData != null && !firstLineNoData.isEmpty()) {
					newTitle.setText(firstLineNoData.getText());
				}

				newTitle.setColor(OverviewActivity.DARK_GRAY);
			}

			if(newTitle != null && newTitle.getText() != null) {
				newTitle.setText(replaceTemplates(newTitle, new String[]{"{new}", "{total}"},
						new Object[]{newRewards.size(), totalRewards.size()}));
			}

			break;
			
		// Missing marketing data counts as not free. The badge shows "1" only until the tile is
		// first clicked, which tileStripItemClick records in the overview state.
		case creditGuard1:
			boolean isFreeCG;
			MarketingDataBean marketingData = (MarketingDataBean)DataProvider.getInstance(_overviewActivity).getCachedData(Urls.MARKETING_DATA);			
			if(marketingData != null){
				isFreeCG = marketingData.isFreeCreditGuard();
			} else {
				isFreeCG = false;
			}
			
			if(isFreeCG){
				boolean hasBeenClicked = _overviewActivity.getOverviewState().getFreeCreditGuardHasBeenClicked();
				if(!hasBeenClicked){
					newTitleText = firstLine == null ? null : firstLine.getText();
					newTitle.setText(newTitleText);
					redCircledText.setText(String.valueOf("1"));
					toggleRedCircledText(tilesStripItem, View.VISIBLE);
				}
			}
			
			newTitle.setColor(OverviewActivity.DARK_GRAY);
			
			break;

		default:

			newTitle.setColor(OverviewActivity.DARK_GRAY);
			break;
		}

		return newTitle;
	}

	/**
	 * Count of all cached segmented offer ids. It is 0 when nothing is cached.
	 */
	private int getTotalOfferCount() {
		OffersBean offers = (OffersBean) DataProvider.getInstance(_overviewActivity).
				getCachedData(Urls.SEGMENTED_OFFERS);
		List<String> totalOffers = offers == null ? new LinkedList<String>() : offers.getOfferIds();
		return totalOffers.size();
	}

	/**
	 * Cached offer ids minus the ids in the overview state's seen set. Clicking the tile adds the
	 * fetched ids to that set, which lowers this count.
	 */
	private int getNewOfferCount() {
		Collection<String> seenOffers = _overviewActivity.getOverviewState().getSeenOffers();
		OffersBean offers = (OffersBean) DataProvider.getInstance(_overviewActivity).
				getCachedData(Urls.SEGMENTED_OFFERS);
		List<String> totalOffers = offers == null ? new LinkedList<String>() : offers.getOfferIds();
		List<String> newOffers = offers == null ? new LinkedList<String>() : new LinkedList<String>(totalOffers);
		newOffers.removeAll(seenOffers);
		return newOffers.size();
	}

	/**
	 * Sets the badge layout and its two balancer views to one shared visibility, so they always
	 * appear or disappear together.
	 */
	public void toggleRedCircledText(View tilesStripItem, int visibility) {
		tilesStripItem.findViewById(R.id.tile_title_red_circled_text_right_balancer).setVisibility(visibility);
		tilesStripItem.findViewById(R.id.tile_title_red_circled_text_bottom_balancer).setVisibility(visibility);
		tilesStripItem.findViewById(R.id.tile_title_red_circled_text_layout).setVisibility(visibility);

	}

	/**
	 * Builds the second line in the same way as customizeTitle but without a badge. creditGuard3
	 * replaces the text with an unseen-alert count whenever that count is above zero.
	 */
	private Text customizeText(Tile tile) {

		Text secondLine = tile.getSecondLine();
		Text newText;

		Text secondLineNoData = null;

		String newTextText;

		newText = new Text(secondLine);

		switch(tile.getType()) {

		case segmentedOffers: 

			Collection<String> seenOffers = _overviewActivity.getOverviewState().getSeenOffers();
			OffersBean offers = (OffersBean) DataProvider.getInstance(_overviewActivity).
					getCachedData(Urls.SEGMENTED_OFFERS);
			List<String> totalOffers = offers == null ? new LinkedList<String>() : offers.getOfferIds();
			List<String> newOffers = offers == null ? new LinkedList<String>() : new LinkedList<String>(totalOffers);
			// The seen ids are removed from a copy, so the cached bean's own id list is left
			// unchanged.
			newOffers.removeAll(seenOffers);

			if(newOffers()) {
				newTextText = secondLine == null ? null : secondLine.getText();
				newText.setText(newTextText);
			} else {

				secondLineNoData = tile.getSecondLineNoData();

				if(secondLineNoData != null && !secondLineNoData.isEmpty()) {
					newText.setText(secondLineNoData.getText());
				}

				newText.setColor(OverviewActivity.DARK_GRAY);
			}

			if(newText != null && newText.getText() != null) {
				newText.setText(replaceTemplates(newText, new String[]{"{new}", "{total}"},
						new Object[]{newOffers.size(), totalOffers.size()}));
			}

			break;

		case cashRewards:

			Collection<String> seenRewards = _overviewActivity.getOverviewState().getSeenRewards();
			CashRewardsBean rewards = (CashRewardsBean) DataProvider.getInstance(_overviewActivity).
					getCachedData(Urls.CASH_REWARDS);
			List<String> totalRewards = rewards == null ? new LinkedList<String>() : rewards.getOfferIds();
			List<String> newRewards = rewards == null ? new LinkedList<String>() : new LinkedList<String>(totalRewards);
			newRewards.removeAll(seenRewards);

			if(newRewards()) {
				newTextText = secondLine == null ? null : secondLine.getText();
				newText.setText(newTextText);
			} else {

				secondLineNoData = tile.getSecondLineNoData();

				if(secondLineNoData != null && !secondLineNoData.isEmpty()) {
					newText.setText(secondLineNoData.getText());
				}

				newText.setColor(OverviewActivity.DARK_GRAY);
			}

			if(newText != null && newText.getText() != null) {
				newText.setText(replaceTemplates(newText, new String[]{"{new}", "{total}"},
						new Object[]{newRewards.size(), totalRewards.size()}));
			}

			break;
			
		case creditGuard3:
			newText.setColor(OverviewActivity.DARK_GRAY);
			
			// The alert ids are parsed from the cached account-details page, and the ids already
			// seen are removed.
			Collection<String> seenAlerts = _overviewActivity.getOverviewState().getSeenCreditGuardAlerts();
			CreditGuard3Tile cgTile = (CreditGuard3Tile)tile;
			String accountID = cgTile.getAccountID();
			Uri accountDetailsUri = PIAAccountDetailsActivity.getUrl(accountID);
			String cgDetails = (String) DataProvider.getInstance(_overviewActivity).
					getCachedData(accountDetailsUri);
			
			List<String> allAlerts = null;
			// With no cached page there are no alerts, so the tile keeps its second line in dark
			// gray.
			if(cgDetails == null){
				allAlerts = new LinkedList<String>();
			} else {
				allAlerts = new LinkedList<String>(getAlertsFromHtml(cgDetails));
			}
			
			allAlerts.removeAll(seenAlerts);
			
			// Example: 1 unseen alert gives "1 new alert", and 3 gives "3 new alerts".
			if (!allAlerts.isEmpty()){
				newText.setText(MessageFormat.format(
						"{0} new alert{1}", allAlerts.size(), allAlerts.size() > 1 ? "s" : ""));
			}
			
			break;
			
		default:

			newText.setColor(OverviewActivity.DARK_GRAY);
			break;
		}

		return newText;
	}

	/**
	 * The click event is reported before any fetch, so the offer count it carries still includes
	 * offers this click is about to mark seen.
	 */
	protected void tileStripItemClick(final Tile tile) {	
		
		reportClicktoMixpanel(tile);
		
		final String screenName = getsScreenName(tile);

		switch(tile.getType()) {

		case segmentedOffers:

			final ProcessingDialog dialog = new ProcessingDialog(_overviewActivity, ReplacableText.PROCESSING.getText());
			dialog.show();

			// Offers are added to the seen set before the check, so the re-render 750 ms later
			// clears the badge whether or not the web action opens. A failure only dismisses the
			// dialog and shows a toast, with no re-render.
			DataProvider.getInstance(_overviewActivity).getData(Urls.SEGMENTED_OFFERS, new ServiceCaller<OffersBean>(){

				@Override
				public void success(OffersBean data) {

					dialog.dismiss();
					_overviewActivity.getOverviewState().addSeenOffers(data.getOfferIds());

					if(data.hasOffers()) {
						new WebViewInteruptClient(_overviewActivity).setScreenName(screenName).doInterupt(null,
								tile.getAction());
					} else {
						Toast.makeText(_overviewActivity, ReplacableText.NO_OFFERS.getText(), Toast.LENGTH_SHORT).show();
					}

					reRenderDelayed();
				}

				@Override
				public void failure(Object data, String description) {

					dialog.dismiss();
					Toast.makeText(_overviewActivity, ReplacableText.NO_OFFERS.getText(), Toast.LENGTH_SHORT).show();
				}			
			}, false);

			break;

		case cashRewards:

			final ProcessingDialog rewardsDialog = new ProcessingDialog(_overviewActivity, ReplacableText.PROCESSING.getText());
			rewardsDialog.show();

			DataProvider.getInstance(_overviewActivity).getData(Urls.CASH_REWARDS, new ServiceCaller<CashRewardsBean>(){

				@Override
				public void success(CashRewardsBean data) {

					rewardsDialog.dismiss();

					if(data.hasOffers()) {

						// This check runs before addSeenRewards below. With an empty seen set the
						// tile's web action opens, and otherwise the cash rewards screen opens.
						// Marking the rewards seen first would send every user down the second
						// path.
						if(_overviewActivity.getOverviewState().getSeenRewards() != null &&
								_overviewActivity.getOverviewState().getSeenRewards().isEmpty()) {

							new WebViewInteruptClient(_overviewActivity).setScreenName(screenName).doInterupt(null,
									tile.getAction());
						} else {

							final Intent cashRewardsIntent = CashRewardsActivity.
									getCreationIntent(_overviewActivity, CashRewardsActivity.OFFERS_CONTEXT);
							_overviewActivity.startActivity(cashRewardsIntent);
						}

						_overviewActivity.getOverviewState().addSeenRewards(data.getOfferIds());
					} else {
						Toast.makeText(_overviewActivity, ReplacableText.NO_OFFERS.getText(), Toast.LENGTH_SHORT).show();
					}	

					reRenderDelayed();
				}

				@Override
				public void failure(Object data, String description) {
					rewardsDialog.dismiss();
					Toast.makeText(_overviewActivity, ReplacableText.NO_OFFERS.getText(), Toast.LENGTH_SHORT).show();
				}			
			}, false);

			break;
			
		// Recording the click for a free offer is what hides the "1" badge on the delayed
		// re-render.
		case creditGuard1:
			boolean isFreeCG;
			MarketingDataBean marketingData = (MarketingDataBean)DataProvider.getInstance(_overviewActivity).getCachedData(Urls.MARKETING_DATA);			
			if(marketingData != null){
				isFreeCG = marketingData.isFreeCreditGuard();
			} else {
				isFreeCG = false;
			}
			
			if(isFreeCG){
				_overviewActivity.getOverviewState().setFreeCreditGuardHasBeenClicked(true);
			}
			
			new WebViewInteruptClient(_overviewActivity).setScreenName(screenName).
				doInterupt(null, tile.getAction());
			reRenderDelayed();
			break;
			
		case creditGuard3:
			final ProcessingDialog cgDialog = new ProcessingDialog(_overviewActivity, ReplacableText.PROCESSING.getText());
			cgDialog.show();
			
			CreditGuard3Tile cgTile = (CreditGuard3Tile)tile;
			String accountID = cgTile.getAccountID();
			Uri accountDetailsUri = PIAAccountDetailsActivity.getUrl(accountID);
			
			// The account-details page is fetched from the web, and the alert ids in it are marked
			// seen before the action opens. A failed fetch marks nothing, opens nothing and does
			// not re-render.
			DataProvider.getInstance(_overviewActivity).getDataFromWeb(accountDetailsUri, new ServiceCaller<String>() {

				@Override
				public void success(String data) {
					cgDialog.dismiss();
					
					_overviewActivity.getOverviewState().addSeenCreditGuardAlerts(getAlertsFromHtml(data));
					
					new WebViewInteruptClient(_overviewActivity).setScreenName(screenName).
					doInterupt(null, tile.getAction());			
						
					reRenderDelayed();
				}

				@Override
				public void failure(Object data, String description) {
					cgDialog.dismiss();
					
					Toast.makeText(_overviewActivity, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
					
				}
				
			});
			
			break;
		default:

			new WebViewInteruptClient(_overviewActivity).setScreenName(screenName).
					doInterupt(null, tile.getAction());			
			
			break;
		}
	}

	/**
	 * After 750 ms on the activity's handler, init reruns with the cached overview. If no overview
	 * is cached, init receives null and leaves the views unchanged.
	 */
	public void reRenderDelayed() {

		_overviewActivity.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				OverviewBean overview = (OverviewBean) DataProvider.getInstance(_overviewActivity).
						getCachedData(Urls.OVERVIEW);
				TilesStripController.this.init(overview, false);
			}

		}, 750);
	}

	/**
	 * True when at least one cached offer id is not yet seen. With no cached offers it is false.
	 */
	private boolean newOffers() {
		Collection<String> seenOffers = _overviewActivity.getOverviewState().getSeenOffers();
		OffersBean offers = (OffersBean) DataProvider.getInstance(_overviewActivity).
				getCachedData(Urls.SEGMENTED_OFFERS);
		List<String> totalOffers = offers == null ? new LinkedList<String>() : offers.getOfferIds();
		List<String> newOffers = offers == null ? new LinkedList<String>() : new LinkedList<String>(totalOffers);
		newOffers.removeAll(seenOffers);
		return !newOffers.isEmpty();
	}

	/**
	 * True when at least one cached reward id is not yet seen, mirroring newOffers.
	 */
	private boolean newRewards() {
		Collection<String> seenRewards = _overviewActivity.getOverviewState().getSeenRewards();
		CashRewardsBean rewards = (CashRewardsBean) DataProvider.getInstance(_overviewActivity).
				getCachedData(Urls.CASH_REWARDS);
		List<String> totalRewards = rewards == null ? new LinkedList<String>() : rewards.getOfferIds();
		List<String> newRewards = rewards == null ? new LinkedList<String>() : new LinkedList<String>(totalRewards);
		newRewards.removeAll(seenRewards);
		return !newRewards.isEmpty();
	}

	/**
	 * Replaces every occurrence of sources[i] with values[i].toString(), in index order. values
	 * needs at least as many entries as sources. A null text returns null. Callers check that
	 * getText() is non-null, because copying a null text would throw. Example: "{new} of {total}"
	 * with values 3 and 5 becomes "3 of 5".
	 */
	public String replaceTemplates(Text text, final String[] sources, Object[] values) {

		String textString = null;

		if(text != null) {

			textString = new String(text.getText());

			for(int i=0; i<sources.length; i++) {
				textString = textString.replace(sources[i], values[i].toString());
			}
		}

		return textString;
	}
	
	/**
	 * Cuts the alerts element out of the page text and parses only that part. Returns an empty list
	 * when no "<alerts" or no "</alerts>" is found.
	 */
	private List<String> getAlertsFromHtml(String cgDetails) {
		
		List<String> alertsIDs = new ArrayList<String>();
		
		int alertsBegin = cgDetails.indexOf("<alerts");
		
		// The first opening tag and the last closing tag are used, so the cut-out part spans every
		// alerts element in the page, closing tag included.
		int alertsEnd = cgDetails.lastIndexOf("</alerts>");
		
		if(alertsBegin >= 0 && alertsEnd >= 0) {
			String alertsSubString = cgDetails.substring(alertsBegin, alertsEnd + "</alerts>".length());
			
			ClientLog.d(LOG_TAG, "alertsSubString=" + alertsSubString);
			
			alertsIDs = extractAlertsIds(alertsSubString);
		}
		
		return alertsIDs;
	}
	
	private List<String> extractAlertsIds(String alertsSubString) {
		
		ClientLog.d(LOG_TAG, "extractAlertsIds alertsSubString=" + alertsSubString);

		ArrayList<String> alertIDs = new ArrayList<String>();
		
		// Text with no "id=" cannot hold an alert id, so the XML parse is skipped and an empty
		// list is returned.
		if(alertsSubString != null && !alertsSubString.contains("id=")) {
			return alertIDs;
		}

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations so no external entities are resolved
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			ClientLog.d(LOG_TAG, "disallow-doctype-decl not supported");
		}
		// Entity references are left unexpanded as well, so entity text is not inlined into the
		// parsed alerts.
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder db;
		try {
			db = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
			return alertIDs;
		}
		InputSource xmlInputSource = new InputSource();
		xmlInputSource.setCharacterStream(new StringReader(alertsSubString));
		Document doc;
		try {
			// Every alert element, at any depth, must carry an id attribute. A parse error is
			// logged and yields an empty list, because parse throws before any id is added.
			doc = db.parse(xmlInputSource);
			final NodeList nodes = doc.getElementsByTagName("alert");
			for(int i = 0; i < nodes.getLength(); i++) {
				Node alertNode = nodes.item(i);
				String alertID = alertNode.getAttributes().
						getNamedItem("id").getNodeValue();
				alertIDs.add(alertID);
			}
		} catch (SAXException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		} catch (IOException e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		}

		return alertIDs;
	}
	
	/**
	 * Maps the tile type to the screen name passed to the web view client. Types not listed return
	 * null.
	 */
	protected String getsScreenName(Tile tile) {

		String screenName = null;

		switch(tile.getType()) {
		case creditCards:
			screenName = "O4";
			break;
		case segmentedOffers:
			screenName = "O241";
			break;
		case creditGuard1:
			screenName = "O500";
			break;
		case creditGuard2:
			screenName = "O516";
			break;
		case creditGuard3:
			screenName = "O701";
			break;
		case cashRewards:
			screenName = "O750";
			break;
		default:
			break;
		}

		return screenName;
	}

	/**
	 * segmentedOffers reports the unseen offer count as a property. The three creditGuard types
	 * share one event name and differ only by the "state" property.
	 */
	protected void reportClicktoMixpanel(final Tile tile) {
		
		MixpanelEvent mixpanelEvent = null;
		
		switch(tile.getType()) {
		case creditCards:
			mixpanelEvent = new MixpanelEvent("Overview/Credit cards");
			break;
		case segmentedOffers:
			int newOffers = getNewOfferCount();
			mixpanelEvent = new MixpanelEvent("Overview/My offers").
					addProp("number of offers", newOffers);
			break;
		case creditGuard1:
			mixpanelEvent = new MixpanelEvent("Overview/Credit score").
					addProp("state", "track");
			break;
		case creditGuard2:
			mixpanelEvent = new MixpanelEvent("Overview/Credit score").
					addProp("state", "complete");
			break;
		case creditGuard3:
			mixpanelEvent = new MixpanelEvent("Overview/Credit score").
					addProp("state", "view");
			break;
		case cashRewards:
			mixpanelEvent = new MixpanelEvent("Overview/Cash Reward");
			break;
		default:
			break;
		}
		
		Reporter.getInstance(_overviewActivity).reportEvent(mixpanelEvent);
	}
}
