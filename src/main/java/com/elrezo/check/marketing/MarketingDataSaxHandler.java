/*
 * Parses a marketing configuration XML document with SAX into one MarketingDataBean, which the
 * constructor creates and getData returns. Start events open a section: they clear the per-section
 * scratch fields or create containers such as the landing-page list, the transaction fee bean and
 * each fee entry. End events of leaf elements store their text in those scratch fields. End events
 * of section elements copy the fields into a new bean and attach it to the data bean. Feature-flag
 * sections work the same way through the shared _shouldEnable field. At document end, the second
 * tile gets its template placeholders replaced.
 */
package com.elrezo.check.marketing;

import android.text.TextUtils;

import com.elrezo.android.data.GenericAbstractSaxhandler;
import com.elrezo.android.fileCabinet.FileCabinetBean;
import com.elrezo.check.WebReourcesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Keeps its state in instance fields that outlive each element, so one instance must see events in
 * document order. A section's children must close before the section itself closes, or its bean is
 * built from stale or cleared values.
 */
public class MarketingDataSaxHandler extends GenericAbstractSaxhandler<MarketingDataBean> {

	/**
	 * The single result object. Every section end writes into it, and it is never replaced after
	 * construction.
	 */
	private MarketingDataBean _marketingDataBean;

	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_PLACEHOLDER = "placeholder";
	private static final String ELEMENT_PLACEHOLDER_NAME = "placeholder-name";
	private static final String ELEMENT_PLACEHOLDER_VALUE = "placeholder-value";
	public static final String ELEMENT_USER_STATUS = "user-status";
	public static final String ELEMENT_BILLS_ROW_AD = "bills-row-ad";
	public static final String ELEMENT_CASH_ROW_AD = "cash-row-ad";
	public static final String ELEMENT_ALERT_ROW_AD = "alert-row-ad";
	public static final String ELEMENT_PAYMENT_REWARDS = "payment-rewards";
	public static final String ELEMENT_PAYMENT_REWARDS_CPA = "payment-rewards-cpa";
	public static final String ELEMENT_LAND_MINE = "land-mine";
	public static final String ELEMENT_INTERSTITIAL = "interstitial";
	public static final String ELEMENT_OVERVIEW_BAR = "overview-bar";
	/**
	 * Element names are compared with equals, so this element only matches with exactly this
	 * mixed-case spelling; "add-account-test" would fall through every branch.
	 */
	public static final String ELEMENT_ADD_ACCOUNT_TEST = "add-Account-Test";
	public static final String ELEMENT_ADD_ACCOUNT3_TEST = "add-account-3-test";
	public static final String ELEMENT_FILE_CABINET = "file-cabinet";
	
	private static final String ELEMENT_URL = "url";
	private static final String ELEMENT_OFFER_URL = "offer-url";
	private static final String ELEMENT_TIMEOUT = "timeout";
	private static final String ELEMENT_DELAY = "delay";
	private static final String ELEMENT_BACK_ENABLED = "back-enabled";
	private static final String ELEMENT_ANALYTICS_NAME = "analytics-name";
	private static final String ELEMENT_LANDING_PAGE = "landing-page";
	private static final String ELEMENT_LANDING_PAGES = "landing-pages";
	private static final String ELEMENT_ROW_LANDING_PAGE = "landingpage";
	private static final String ELEMENT_ROW_CLICK_INTERRUPT = "click-interrupt";
	private static final String ELEMENT_ROW_HTML = "row-html";
	private static final String ELEMENT_ROW_POSITION = "row-position";
	private static final String ELEMENT_TRACKING_ID = "trackingId";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_TITLE_TEXT = "title-text";
	private static final String ELEMENT_USER_COMMUNICATION = "user-communication";
	private static final String ELEMENT_AGGRESSIVE_PAYMENT_FLOW = "aggressive-payment-flow";
	private static final String ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW = "payment-method-type-selection-flow";
	private static final String ELEMENT_IS_OMEGA_ENABLED = "omega-card-config";
	private static final String ELEMENT_IS_LINK_ACCOUNT_ON_S30 = "link-account-on-S30";
	private static final String ELEMENT_IS_CC_PAYMENT_CARD_IO_TEST = "cc-payment-card-io-test";
	private static final String ELEMENT_IS_ACH_PM_TEST = "ach-pm-test";
	private static final String ELEMENT_IS_FREE_CREDIT_GUARD_TEST = "free-credit-guard";
	private static final String ELEMENT_IS_SKIP_CVV = "skip-cvv";
	private static final String ELEMENT_SHOULD_ENABLE = "should-enable";
	private static final String ELEMENT_VARIANT = "variant";
	private static final String ELEMENT_CONTEXT = "context";
	private static final String ELEMENT_ADDITIONAL_DATA = "additional-data";
	private static final String ELEMENT_TEXT = "text";
	private static final String ELEMENT_TEST_NAME = "test-name";
	private static final String ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW_SHOW_FEE = "show-fee";
	private static final String ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW_SHOW_CARDS_IMAGE = "show-cards-image";
	private static final String ELEMENT_AMOUNT = "amount";
	private static final String ELEMENT_OSCAR = "oscar";
	
	
	/**
	 * The same "type" string serves two roles. As an element, it sets the add-account-test origin
	 * type. As an attribute on a fee element, it selects the fee type.
	 */
	private static final String ELEMENT_TYPE = "type";
	private static final String ATTRIBUTE_TYPE = "type";
	
	private static final String ELEMENT_SETTINGS_ENABLED = "settings-enabled";
	
	/**
	 * These are written only while a landing-page section is open, that is while
	 * _currentLandingPage is non-null, and read when that section ends.
	 */
	private String _landingPageName;
	private String _landingPageUrl, _offerUrl;
	
	
	private String _testName;

	/**
	 * Non-null exactly between a landing-page start and its end. The name and url branches test
	 * this to decide whether to also fill the landing-page fields.
	 */
	private WebResourceBean _currentLandingPage;
	
	/**
	 * Scratch values shared by all sections. Each is set by a leaf element's end event and read by
	 * whichever section element ends next. The set of fields cleared at a section start depends on
	 * the section type.
	 */
	private String _name, _url, _rowLandingPage, _rowClickInterrupt, _rowHtml, _rowPosition, _trackingId, _description, _analyicsName, _userStatus, _originType, _titleText, _variant, _text;
	private String _placeholderName;
	private String _placeholderValue;
	
	private Integer _timeout;
	private Integer _delay;
	private Boolean _backEnabled, _settingsEnabled;
	
	/**
	 * Shared by every flag section and by fee entries. A should-enable child overwrites it, and
	 * the section end reads whatever value it holds at that moment.
	 */
	private boolean _shouldEnable;
	
	private String _context, _additionalData, _amount;
	
	/**
	 * Holds the most recently built land mine, which has also been added to the land-mine list.
	 */
	private MarketingLandMineBean _nativeLandMine;
	
	public static final String ELEMENT_TILE_TITLE = "tile-title";
	public static final String ELEMENT_TILE_FIRST_LINE = "tile-first-line";
	public static final String ELEMENT_TILE_SECOND_LINE = "tile-second-line";
	public static final String ELEMENT_TILE_FIRST_LINE_NO_DATA = "tile-first-line-no-data";
	public static final String ELEMENT_TILE_SECOND_LINE_NO_DATA = "tile-second-line-no-data";
	
	private String _tileTitle, _tileFirstLine, _tileSecondLine, _tileFirstLineNoData, _tileSecondLineNoData;
	
	public static final String ELEMENT_SIXTH_TILE = "six-tile";
	public static final String ELEMENT_FIFTH_TILE = "fifth-tile";
	public static final String ELEMENT_SECOND_TILE = "second-tile";
	
	private static final String LOG_TAG = MarketingDataSaxHandler.class.getSimpleName();
	
	//TransactionFeeBean
	public static final String ELEMENT_TRANSACTION_FEE_TEST = "transaction-fee-test";
	private static final String ELEMENT_FEE = "fee";
	private static final String ELEMENT_FIXED = "fixed";
	private static final String ELEMENT_MIN_FIXED = "min-fixed";
	private static final String ELEMENT_MIN_DESCRIPTION = "min-description";
	private static final String ELEMENT_PERCENTAGE = "percentage";
	private static final String ELEMENT_DESCRIPTION_HEADER = "description-header";
	/**
	 * The fee entry currently being filled by fixed, min-fixed, min-description, percentage,
	 * description-header and description elements. It is set at a fee start and cleared only when
	 * transaction-fee-test ends.
	 */
	private TransactionFee _transactionFee;
	
	private String _showFeeNextToPayments;
	
	/**
	 * A primitive, so it is false until a show-cards-image element says otherwise. The
	 * payment-method section start resets it to false.
	 */
	private boolean _showCardsImageInPayments;
	
	/**
	 * doStartDocument creates no new bean. Parsing a second document with the same instance
	 * therefore adds to and overwrites this same bean.
	 */
	public MarketingDataSaxHandler(){
		_marketingDataBean = new MarketingDataBean();
	}

	@Override
	public void doStartElement(String uri, String localName, String qName,
			Attributes atts) {
		
		// Tile sections clear only the tile text fields, the name and the tracking id. Other
		// scratch fields keep values from earlier sections.
		if (ELEMENT_FIFTH_TILE.equals(localName) || ELEMENT_SECOND_TILE.equals(localName) || ELEMENT_SIXTH_TILE.equals(localName)) {
			_name = null;
			_tileTitle= null;
			_tileFirstLine= null;
			_tileSecondLine= null;
			_tileFirstLineNoData= null;
			_tileSecondLineNoData= null;
			_trackingId= null;
		} else if (ELEMENT_INTERSTITIAL.equals(localName) || ELEMENT_CASH_ROW_AD.equals(localName) || ELEMENT_BILLS_ROW_AD.equals(localName) || ELEMENT_ADD_ACCOUNT_TEST.equals(localName)
				|| ELEMENT_LAND_MINE.equals(localName) || ELEMENT_ADD_ACCOUNT3_TEST.equals(localName) || ELEMENT_FILE_CABINET.equals(localName) || ELEMENT_PAYMENT_REWARDS.equals(localName)
				|| ELEMENT_ALERT_ROW_AD.equals(localName) || ELEMENT_PAYMENT_REWARDS_CPA.equals(localName)) {
			// Ad-like sections clear nearly every scratch field. A value missing from the section
			// is then null at its end, instead of leaking in from the previous section.
			_url = null;
			_name = null;
			
			_timeout = null;
			_delay = null;
			_backEnabled = null;
			_settingsEnabled = null;
			
			_analyicsName = null;
			_rowLandingPage = null;
			
			_rowClickInterrupt = null;
			_rowHtml = null;
			_titleText = null;
			_rowPosition = null;
			_amount = null;
			
			_placeholderName = null;
			_placeholderValue = null;
			
			_variant = null;
			_context = null;
			_additionalData = null;
			_userStatus = null;
			
			_text = null;
			
			_trackingId = null;
			_offerUrl = null;
			_description = null;
			_testName = null;
		} else if (ELEMENT_LANDING_PAGES.equals(localName)) {
			// The landing-page end handler appends to this list, so a landing-pages element must
			// open before any landing-page closes. A second landing-pages element replaces the
			// list, dropping the pages already collected.
			List<WebResourceBean> pages = new ArrayList<WebResourceBean>();
			_marketingDataBean.setLandingPageBeans(pages);
		} else if (ELEMENT_LANDING_PAGE.equals(localName)) {
			// Creating the page also switches name and url elements into landing-page mode. Title
			// text is cleared so a page without a title-text element gets null.
			_currentLandingPage = new WebResourceBean();
			_titleText = null;
		} else if (ELEMENT_TRANSACTION_FEE_TEST.equals(localName)) {
			TransactionFeeBean transactionFeeBean = new TransactionFeeBean();
			_marketingDataBean.setTransactionFeeBean(transactionFeeBean);
			_context = null;
		} else if(ELEMENT_FEE.equals(localName)) {
			// The fee type comes from the element's type attribute. The entry is registered under
			// that type before its children are read, and the children then fill it through
			// _transactionFee. This needs transaction-fee-test to be open, since that is where the
			// TransactionFeeBean is created.
			String type = atts.getValue(ATTRIBUTE_TYPE);
			TransactionFeeType transactionFeeTsype = TransactionFeeType.getByKey(type); 
			TransactionFeeBean tfb = _marketingDataBean.getTransactionFeeBean();
			_transactionFee = new TransactionFee();
			tfb.put(transactionFeeTsype, _transactionFee);
		} else if (ELEMENT_OVERVIEW_BAR.equals(localName)) {
			// Cleared on start and set from the element's own text on end. An empty overview-bar
			// therefore leaves whatever text the end event passes.
			_marketingDataBean.setOverviewBarOriginName(null);
		} else if (ELEMENT_USER_COMMUNICATION.equals(localName)) {
			// Each flag section starts from false, so a section without a should-enable child
			// turns its feature off.
			_shouldEnable = false;
			_testName = null;
		} else if (ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW.equals(localName)) {
			_shouldEnable = false;
			_showFeeNextToPayments = null;
			_showCardsImageInPayments = false;
		} else if (ELEMENT_AGGRESSIVE_PAYMENT_FLOW.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_OMEGA_ENABLED.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_LINK_ACCOUNT_ON_S30.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_CC_PAYMENT_CARD_IO_TEST.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_FREE_CREDIT_GUARD_TEST.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_ACH_PM_TEST.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_OSCAR.equals(localName)) {
			_shouldEnable = false;
		} else if (ELEMENT_IS_SKIP_CVV.equals(localName)) {
			// Unlike the other flag sections, skip-cvv defaults to true. A skip-cvv section
			// without a should-enable child enables it.
			_shouldEnable = true;
		}
		
	}
	

	@Override
	protected void doStartDocument() {
		super.doStartDocument();

	}

	@Override
	protected void doEndDocument() {
		// Runs after the whole document, so every placeholder element has already gone through
		// savePlaceHolder, whether it came before or after the second tile. The null check skips
		// the step when no second tile was stored.
		final MarketingTileBean secondTileBean = _marketingDataBean.getSecondTileBean();
		if(secondTileBean != null) {
			_marketingDataBean.replaceTemplatePlaceholders(secondTileBean);
		}
		
		super.doEndDocument();
	}
	

	/**
	 * Leaf elements only record their text. Section elements consume the recorded values. A value
	 * is therefore only picked up if its leaf element closes before the enclosing section closes.
	 */
	@Override
	protected void doEndElement(String lName, String text) {
		
		if (ELEMENT_USER_STATUS.equals(lName)) {
			_userStatus = text;
		} else if (ELEMENT_FILE_CABINET.equals(lName)) {
			FileCabinetBean fileCabinetBean = new FileCabinetBean();
			fileCabinetBean.setUserStatus(_userStatus);

			_marketingDataBean.setFileCabinetBean(fileCabinetBean);
		} else if (ELEMENT_INTERSTITIAL.equals(lName)) {
			// The component is the fixed word "interstitial", while the name element's text
			// becomes the bean's name. Land-mine does the reverse and uses the fixed element name
			// as the name.
			MarketingHTMLLandMineBean marketingLandMineBean = new MarketingHTMLLandMineBean();
			marketingLandMineBean.setContext(_context);
			marketingLandMineBean.setName(_name);
			marketingLandMineBean.setComponent("interstitial");
			marketingLandMineBean.setUrl(_url);
			marketingLandMineBean.setTimeout(_timeout);
			marketingLandMineBean.setDelay(_delay);
			marketingLandMineBean.setBackEnabled(_backEnabled);
			marketingLandMineBean.setTitleText(_titleText);
			marketingLandMineBean.setTrackingId(_trackingId);

			// Interstitials and native land mines share this list and are appended in document
			// order.
			_marketingDataBean.getLandMines().add(marketingLandMineBean);

		} else if (ELEMENT_ADD_ACCOUNT3_TEST.equals(lName)) {
			AddAccountTestBean addAccountTest3Bean = new AddAccountTestBean();
			addAccountTest3Bean.setVariant(_variant);
			
			_marketingDataBean.setAddAccountTest3Bean(addAccountTest3Bean);
		} else if (ELEMENT_ADD_ACCOUNT_TEST.equals(lName)) {

			// The bean is only built when a type element has supplied non-empty text. Otherwise
			// the section changes nothing in the data bean.
			if (!TextUtils.isEmpty(_originType)) {

				ResourceBean addAccountTestBean = null;
				// Matches "web", "Web" or "WEB". Any other non-empty type produces a
				// NativeResourceBean, which gets only name and tracking id.
				if (_originType.equalsIgnoreCase("web")) {
					addAccountTestBean = new WebResourceBean();
					if (_url != null) {
						WebResourceBean webResource = (WebResourceBean) addAccountTestBean;
						webResource.setUrl(_url);
						// The local file name is derived from the url alone, with null passed as
						// the name. The landing-page end passes both name and url instead.
						webResource.setLocalFileName(WebReourcesUtil.createFileName(null, _url));
					}
					if (_timeout != null) {
						((WebResourceBean) addAccountTestBean).setTimeout(_timeout);
					}
					if (_backEnabled != null) {
						((WebResourceBean) addAccountTestBean).setBackEnabled(_backEnabled);
					}
					if (_settingsEnabled != null) {
						((WebResourceBean) addAccountTestBean).setSettingsEnabled(_settingsEnabled);
					}

				} else {
					addAccountTestBean = new NativeResourceBean();
				}

				// The name element's text is used both as analytics name and as name; the
				// analytics-name element's value is not read here.
				if (_name != null) {
					addAccountTestBean.setAnaltyicsName(_name);
				}
				if (_trackingId != null) {
					addAccountTestBean.setTrackingId(_trackingId);
				}
				if (_name != null) {
					addAccountTestBean.setName(_name);
				}

				_marketingDataBean.setAddAccountTestBean(addAccountTestBean);

			}
		} else if (ELEMENT_PLACEHOLDER.equals(lName)) {
			PlaceHolder placeHolder = new PlaceHolder();
			placeHolder.setName(_placeholderName);
			// A placeholder without a placeholder-value child is saved with an empty-string value
			// rather than null.
			if (_placeholderValue != null) {
				placeHolder.setValue(_placeholderValue);
			}else{
				placeHolder.setValue("");
			}
			_marketingDataBean.savePlaceHolder(placeHolder);
		} else if (ELEMENT_CASH_ROW_AD.equals(lName) || ELEMENT_ALERT_ROW_AD.equals(lName)) {
			RowAdBean rowAdBean = new RowAdBean();
			// The bean's name is the element name itself ("cash-row-ad" or "alert-row-ad"), and
			// the name element's text becomes the component.
			rowAdBean.setName(lName);
			rowAdBean.setComponent(_name);
			rowAdBean.setLandingPage(_rowLandingPage);
			rowAdBean.setClickInterrupt(_rowClickInterrupt);
			rowAdBean.setRowHtml(_rowHtml);
			// The free-text position is turned into a Position through getByNameIgnoreCase. Only
			// the text is stored in _rowPosition until this point.
			rowAdBean.setRowPosition(Position.getByNameIgnoreCase(_rowPosition));
			rowAdBean.setTrackingId(_trackingId);
			// Cash and alert rows are built identically; only the setter that receives the bean
			// differs.
			if (ELEMENT_ALERT_ROW_AD.equals(lName)) {
				_marketingDataBean.setAlertRowAdBean(rowAdBean);
			} else {
				_marketingDataBean.setCashRowAdBean(rowAdBean);
			}
		} else if (ELEMENT_PAYMENT_REWARDS.equals(lName) || ELEMENT_PAYMENT_REWARDS_CPA.equals(lName)) {
			PaymentRewardBean paymentRewardBean = new PaymentRewardBean();
			paymentRewardBean.setName(lName);
			paymentRewardBean.setComponent(_name);
			paymentRewardBean.setText(_text);
			paymentRewardBean.setAmount(_amount);
			paymentRewardBean.setTitleText(_titleText);
			paymentRewardBean.setTrackingId(_trackingId);
			paymentRewardBean.setOfferUrl(_offerUrl);
			// A reward is stored only when amount text is non-empty. For example, an amount of ""
			// or no amount element means the section is parsed but discarded.
			if(!TextUtils.isEmpty(_amount)) {
				if (ELEMENT_PAYMENT_REWARDS_CPA.equals(lName)) {
					_marketingDataBean.setPaymentRewardCPABean(paymentRewardBean);
				} else {
					_marketingDataBean.setPaymentRewardBean(paymentRewardBean);
				}
			}
		} else if (ELEMENT_BILLS_ROW_AD.equals(lName)) {
			// Bills rows carry row text and a test name from the text and test-name elements, and
			// no landing page, html or position.
			RowAdBean rowAdBean = new RowAdBean();
			rowAdBean.setName(ELEMENT_BILLS_ROW_AD);
			rowAdBean.setComponent(_name);

			rowAdBean.setClickInterrupt(_rowClickInterrupt);
			rowAdBean.setRowText(_text);
			rowAdBean.setTrackingId(_trackingId);
			rowAdBean.setTestName(_testName);

			_marketingDataBean.setBillsRowAdBean(rowAdBean);
		} else if (ELEMENT_SIXTH_TILE.equals(lName)) {
			// The three tile branches differ only in the name they set and the data-bean setter
			// they call. All read the tile fields cleared at the tile's start.
			MarketingTileBean marketingTileBean = new MarketingTileBean();
			marketingTileBean.setName(ELEMENT_SIXTH_TILE);
			marketingTileBean.setComponent(_name);

			marketingTileBean.setTileTitle(_tileTitle);
			marketingTileBean.setTileFirstLine(_tileFirstLine);
			marketingTileBean.setTileSecondLine(_tileSecondLine);
			marketingTileBean.setTileFirstLineNoData(_tileFirstLineNoData);
			marketingTileBean.setTileSecondLineNoData(_tileSecondLineNoData);
			marketingTileBean.setTrackingId(_trackingId);

			_marketingDataBean.setSixTileAdBean(marketingTileBean);

		} else if (ELEMENT_FIFTH_TILE.equals(lName)) {
			MarketingTileBean marketingTileBean = new MarketingTileBean();
			
			marketingTileBean.setName(ELEMENT_FIFTH_TILE);
			marketingTileBean.setComponent(_name);

			marketingTileBean.setTileTitle(_tileTitle);
			marketingTileBean.setTileFirstLine(_tileFirstLine);
			marketingTileBean.setTileSecondLine(_tileSecondLine);
			marketingTileBean.setTileFirstLineNoData(_tileFirstLineNoData);
			marketingTileBean.setTileSecondLineNoData(_tileSecondLineNoData);
			marketingTileBean.setTrackingId(_trackingId);

			_marketingDataBean.setFifthTileAdBean(marketingTileBean);

		} else if (ELEMENT_SECOND_TILE.equals(lName)) {
			MarketingTileBean marketingTileBean = new MarketingTileBean();
			marketingTileBean.setName(ELEMENT_SECOND_TILE);
			marketingTileBean.setComponent(_name);

			marketingTileBean.setTileTitle(_tileTitle);
			marketingTileBean.setTileFirstLine(_tileFirstLine);
			marketingTileBean.setTileSecondLine(_tileSecondLine);
			marketingTileBean.setTileFirstLineNoData(_tileFirstLineNoData);
			marketingTileBean.setTileSecondLineNoData(_tileSecondLineNoData);
			marketingTileBean.setTrackingId(_trackingId);

			_marketingDataBean.setSecondTileBean(marketingTileBean);

		} else if (ELEMENT_LAND_MINE.equals(lName)) {
			_nativeLandMine = new MarketingLandMineBean();
			
			_nativeLandMine.setName(ELEMENT_LAND_MINE);
			_nativeLandMine.setComponent(_name);
			_nativeLandMine.setClickInterrupt(_rowClickInterrupt);
			_nativeLandMine.setDescription(_description);
			_nativeLandMine.setTrackingId(_trackingId);
			_nativeLandMine.setContext(_context);
			_nativeLandMine.setAdditionalData(_additionalData);
			_marketingDataBean.getLandMines().add(_nativeLandMine);

		} else if (ELEMENT_LANDING_PAGE.equals(lName)) {
			// Name and url come from the landing-page fields, not from _name and _url. The url is
			// also used to build the local file name.
			_currentLandingPage.setName(_landingPageName);
			_currentLandingPage.setUrl(_landingPageUrl);
			_currentLandingPage.setTitleText(_titleText);
			_currentLandingPage.setLocalFileName(WebReourcesUtil.createFileName(_landingPageName, _landingPageUrl));

			_marketingDataBean.getLandingPageBeans().add(_currentLandingPage);
			// Clearing this ends landing-page mode, so later name and url elements stop writing
			// the landing-page fields.
			_currentLandingPage = null;

		} else if (ELEMENT_ROW_LANDING_PAGE.equals(lName)) {
			_rowLandingPage = text;
		} else if (ELEMENT_ROW_CLICK_INTERRUPT.equals(lName)) {
			_rowClickInterrupt = text;
		} else if (ELEMENT_ROW_HTML.equals(lName)) {
			_rowHtml = text;
		} else if (ELEMENT_ROW_POSITION.equals(lName)) {
			_rowPosition = text;
		} else if (ELEMENT_PLACEHOLDER_NAME.equals(lName)) {
			_placeholderName = text;
		} else if (ELEMENT_PLACEHOLDER_VALUE.equals(lName)) {
			_placeholderValue = text;
		}else if (ELEMENT_TILE_TITLE.equals(lName)) {
			_tileTitle = text;
		} else if (ELEMENT_TILE_FIRST_LINE.equals(lName)) {
			_tileFirstLine = text;
		} else if (ELEMENT_TILE_SECOND_LINE.equals(lName)) {
			_tileSecondLine = text;
		} else if (ELEMENT_TILE_FIRST_LINE_NO_DATA.equals(lName)) {
			_tileFirstLineNoData = text;
		} else if (ELEMENT_TILE_SECOND_LINE_NO_DATA.equals(lName)) {
			_tileSecondLineNoData = text;
		} else if (ELEMENT_SETTINGS_ENABLED.equals(lName)){
			_settingsEnabled = Boolean.parseBoolean(text);
		} else if(ELEMENT_TEXT.equals(lName)) {
			_text = text;
		} else if (ELEMENT_URL.equals(lName)) {
			_url = text;
			// Inside a landing page, for example, a name element with text "promo" sets both _name
			// and _landingPageName. Outside one, only _name changes.
			if (_currentLandingPage != null) {
				_landingPageUrl = text;
			}
		} else if (ELEMENT_OFFER_URL.equals(lName)) {
			_offerUrl = text;
		} else if (ELEMENT_NAME.equals(lName)) {
			_name = text;
			if (_currentLandingPage != null) {
				_landingPageName = text;
			}
		} else if (ELEMENT_TIMEOUT.equals(lName)) {
			// Empty text leaves the previous value, which is null after an ad-section start.
			// Non-empty text must be a decimal integer for Integer.parseInt.
			if (!TextUtils.isEmpty(text)) {
				_timeout = Integer.parseInt(text);
			}
		} else if (ELEMENT_DELAY.equals(lName)) {
			if (!TextUtils.isEmpty(text)) {
				_delay = Integer.parseInt(text);
			}
		} else if (ELEMENT_BACK_ENABLED.equals(lName)) {
			// parseBoolean yields true only for "true" in any case. Text such as "yes" or "1"
			// gives false.
			_backEnabled = Boolean.parseBoolean(text);

		} else if (ELEMENT_ANALYTICS_NAME.equals(lName)) {
			_analyicsName = text;

		} else if (ELEMENT_OVERVIEW_BAR.equals(lName)) {
			_marketingDataBean.setOverviewBarOriginName(text);

		} else if (ELEMENT_TYPE.equals(lName)) {
			_originType = text;
		} else if (ELEMENT_TRACKING_ID.equals(lName)) {
			_trackingId = text;
		} else if (ELEMENT_DESCRIPTION.equals(lName)) {
			// The same text feeds the land-mine description and both description fields of the
			// open fee entry.
			_description = text;
			// a description may belong to a land mine while no fee has been parsed
			if (_transactionFee != null) {
				_transactionFee.setDescription(text);
				_transactionFee.setDescriptionLong(text);
			}
		} else if (ELEMENT_TITLE_TEXT.equals(lName)) {
			_titleText = text;
		} else if (ELEMENT_VARIANT.equals(lName)) {
			_variant = text;
		} else if (ELEMENT_CONTEXT.equals(lName)) {
			_context = text;
		} else if (ELEMENT_ADDITIONAL_DATA.equals(lName)) {
			_additionalData = text;
		} else if (ELEMENT_TEST_NAME.equals(lName)) {
			_testName = text;
		} else if (ELEMENT_AGGRESSIVE_PAYMENT_FLOW.equals(lName)) {
			// Each flag section end copies the current _shouldEnable into its own setter. The
			// value was reset at the section start and possibly overwritten by a should-enable
			// child.
			_marketingDataBean.setAggressivePaymentFlow(_shouldEnable);
		} else if(ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW_SHOW_FEE.equals(lName)) {
			_showFeeNextToPayments = text;
		} else if(ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW_SHOW_CARDS_IMAGE.equals(lName)) {
			_showCardsImageInPayments = Boolean.parseBoolean(text);
		} else if (ELEMENT_PAYMENT_METHODE_TYPE_SELECTION_FLOW.equals(lName)) {
			_marketingDataBean.setPaymentMethodeTypeSelectionFlow(_shouldEnable);
			// Show-fee only overwrites the stored setting when non-empty. Show-cards-image is
			// always written, defaulting to false from the section start.
			if(!TextUtils.isEmpty(_showFeeNextToPayments)) {
				_marketingDataBean.setPaymentMethodeTypeSelectionFlowShowFee(_showFeeNextToPayments);
			}
			_marketingDataBean.setPaymentMethodTypeSelectionShowCardsImage(_showCardsImageInPayments);
		} else if (ELEMENT_USER_COMMUNICATION.equals(lName)) {
			// The rule is keyed by whatever _name holds at section end. The user-communication
			// start does not clear _name, so the section needs its own name element to avoid
			// taking a name from an earlier section.
			_marketingDataBean.setUserCommuncationRule(_name, _shouldEnable);
		} else if (ELEMENT_IS_OMEGA_ENABLED.equals(lName)) {
			_marketingDataBean.setOmegaEnabled(_shouldEnable);
		} else if (ELEMENT_IS_LINK_ACCOUNT_ON_S30.equals(lName)) {
			_marketingDataBean.setIsPayeeLinkedTest(_shouldEnable);
		} else if (ELEMENT_IS_CC_PAYMENT_CARD_IO_TEST.equals(lName)) {
			_marketingDataBean.setIsCCPaymentCardIOTest(_shouldEnable);
		} else if (ELEMENT_IS_FREE_CREDIT_GUARD_TEST.equals(lName)) {
			_marketingDataBean.setIsFreeCreditGuard(_shouldEnable);
		} else if (ELEMENT_IS_ACH_PM_TEST.equals(lName)) {
			_marketingDataBean.setIsACHPMTest(_shouldEnable);
		} else if (ELEMENT_IS_SKIP_CVV.equals(lName)) {
			_marketingDataBean.setIsSkipCvv(_shouldEnable);
		} else if (ELEMENT_SHOULD_ENABLE.equals(lName)) {
			// Boolean.valueOf gives TRUE only for "true", ignoring case, and FALSE for anything
			// else, including null.
			_shouldEnable = Boolean.valueOf(text);
		} else if (ELEMENT_FIXED.equals(lName)) {
			// For example, "1.5" gives 1.5. Text that Double.valueOf rejects, or null text, makes
			// the catch leave value as null, and null is what the fee receives.
			Double value = null;
			try { 
				value = Double.valueOf(text);
			} catch (Exception e) {
				// unparsable values are stored as null
			}
			// This needs a fee section to be open. The handler keeps the last fee created until the
			// transaction-fee-test section closes, so a stray fixed element after a fee updates that fee.
			_transactionFee.setFixed(value);
		} else if (ELEMENT_MIN_FIXED.equals(lName)) {
			Double value = null;
			try { 
				value = Double.valueOf(text);
			} catch (Exception e) {
				// unparsable values are stored as null
			}
			// Same parsing rule as fixed: unparsable min-fixed text stores null.
			_transactionFee.setMinFixed(value);
		} else if (ELEMENT_MIN_DESCRIPTION.equals(lName)) {
			_transactionFee.setMinDescription(text);
		} else if (ELEMENT_PERCENTAGE.equals(lName)) {
			Double value = null;
			try { 
				value = Double.valueOf(text);
			} catch (Exception e) {
				// unparsable values are stored as null
			}
			// Same parsing rule as fixed, applied to the percentage.
			_transactionFee.setPrecentage(value);
		} else if (ELEMENT_DESCRIPTION_HEADER.equals(lName)) {
			_transactionFee.setDescriptionHeader(text);
		} else if (ELEMENT_FEE.equals(lName)) {
			// The entry's enabled flag is the _shouldEnable value at the moment the fee element
			// closes.
			_transactionFee.setEnabled(_shouldEnable);
		} else if (ELEMENT_TRANSACTION_FEE_TEST.equals(lName)) {
			//Context
			final String[] contextStrings = _context != null ? _context.split(",") : new String[0];
			// The context element's text is split on commas into a set. For example, "a,b,a" gives
			// {a, b}, and with no context element the set is empty. No trimming is done, so "a, b"
			// yields "a" and " b".
			_marketingDataBean.getTransactionFeeBean().setContext(new HashSet<String>(Arrays.asList(contextStrings)));
			// From here on, description elements no longer write into a fee entry.
			_transactionFee = null;
		} else if (ELEMENT_AMOUNT.equals(lName)) {
			_amount = text;
		} else if (ELEMENT_OSCAR.equals(lName)) {
			_marketingDataBean.setOscarEnabled(_shouldEnable);
		}
	}

	@Override
	public MarketingDataBean getData() {
		// Returns the same instance that was filled during parsing. It is complete only after the
		// document end has replaced the second-tile placeholders.
		return _marketingDataBean;
	}

	/**
	 * Holds the text of the most recent text element, which payment-reward and bills-row-ad ends
	 * read.
	 */
	public String getText() {
		return _text;
	}

	/**
	 * This writes the scratch field that the next payment-reward or bills-row-ad end will copy,
	 * unless an ad-section start or a text element replaces it first.
	 */
	public void setText(String _text) {
		this._text = _text;
	}
	
}
