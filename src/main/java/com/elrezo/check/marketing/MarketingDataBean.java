/*
 * Holds one serializable set of marketing settings: tile and row ads, landing pages, payment-flow
 * switches, test flags, land mines and a map of text placeholders. A row-ad lookup reads the html
 * string of a row bean and uses it as a name to search the landing-page list through
 * getLandingPageBean. getTileAdBean picks one of three tile beans by matching a component name.
 * Placeholders collected by savePlaceHolder are later substituted into plain strings or into a
 * tile's four text lines. The user communication rule is kept both as a transient Pair and as two
 * serializable fields, and readObject rebuilds the Pair from those fields after deserialization.
 */
package com.elrezo.check.marketing;

import android.text.TextUtils;
import android.util.Pair;

import com.elrezo.android.ClientLog;
import com.elrezo.android.fileCabinet.FileCabinetBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketingDataBean implements Serializable {

	/**
	 * Java serialization checks this value against the one stored in the stream, so changing it
	 * makes instances serialized earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6L;
	/**
	 * Tag used for the error and warning logs written by getTileAdBean.
	 */
	private static final String LOG_TAG = "MarketingBeansUtil";

	/**
	 * Public string keys for marketing test data; the test type key pairs with the two values, web
	 * and native, defined just below.
	 */
	public static final String MARKETING_TEST_URL = "testUrl";
	public static final String MARKETING_TEST_TRACKING_ID = "testTrackingId";
	public static final String MARKETING_TEST_REPORTING_STRING = "testReportsString";
	public static final String MARKETING_TEST_FILE_NAME = "testFileName";
	public static final String MARKETING_TEST_TYPE = "testType";
	public static final String WEB_TEST_TYPE = "web";
	public static final String NATIVE_TEST_TYPE = "native";

	private WebResourceBean _interstitialBean;

	private FileCabinetBean fileCabinetBean;

	/**
	 * May stay null until setLandingPageBeans is called; getLandingPageBean returns null in that
	 * case instead of failing.
	 */
	private List<WebResourceBean> _landingPageBeans;
	private AddAccountTestBean _addAccountTest3Bean;
	private RowAdBean _cashRowAdBean;
	private MarketingTileBean _fifthTileAdBean;
	private MarketingTileBean _sixTileAdBean;
	private MarketingTileBean _secondTileBean;
	private RowAdBean _billsRowAdBean;
	private RowAdBean _alertRowAdBean;
	private ResourceBean _addAccountTestBean;

	private boolean _aggressivePaymentFlow;
	private boolean _paymentMethodeTypeSelectionFlow;
	private String _paymentMethodTypeSelectionFlowShowFee;
	private boolean _paymentMethodTypeSelectionShowCardsImage;
	private PaymentRewardBean _paymentRewardBean;
	private PaymentRewardBean _paymentRewardCPABean;
	/**
	 * Starts as true before any setter runs, as does _isSkipCvv, while the other boolean flags
	 * start as false.
	 */
	private boolean _omegaEnabled = true;
	/**
	 * Created up front so getLandMines never returns null here; getLandMines returns this list
	 * itself, so callers add or remove land mines directly in it.
	 */
	private List<MarketingLandMineBean> _landMines = new LinkedList<MarketingLandMineBean>();
	/**
	 * Placeholder name to replacement text, filled by savePlaceHolder; as a HashMap its iteration
	 * order, and so the order of substitution, is unspecified.
	 */
	private Map<String, String> _placeholders = new HashMap<String, String>();

	private boolean _isPayeeLinkedTest, _isCCPaymentCardIOTest,
			_isFreeCreditGuard, _isACHPMTest;
	private boolean _isSkipCvv = true;
	/**
	 * Not written by serialization; the name and enabled fields below carry its content, and
	 * readObject rebuilds it from them.
	 */
	private transient Pair<String, Boolean> _userCommunicationRule;
	private String _userCommunicationRuleName;
	/**
	 * A Boolean wrapper rather than a primitive, so that null can mean no rule was ever set, which
	 * readObject tests.
	 */
	private Boolean _userCommunicationRuleEnabled;
	private boolean _oscarEnabled;
	private TransactionFeeBean _transactionFeeBean;
	private String _overviewBarOriginName;

	/**
	 * @return the cashRowAd
	 */
	public WebResourceBean getCashRowAd() {
		RowAdBean cashRowAdBean = getCashRowAdBean();
		// A missing cash row bean gives a null origin, which matches no landing page, so the
		// method then returns null.
		String origin = (cashRowAdBean == null)?null:cashRowAdBean.getRowHtml();
		return getLandingPageBean(origin);
	}

	public void setAddAccountTest3Bean(AddAccountTestBean addAccountTest3Bean) {
		_addAccountTest3Bean = addAccountTest3Bean;
	}

	public AddAccountTestBean getAddAccountTest3Bean() {
		return _addAccountTest3Bean;
	}

	public RowAdBean getCashRowAdBean() {
		return _cashRowAdBean;
	}

	/**
	 * @param cashRowAdBean
	 *            the cashRowAd to set
	 */
	public void setCashRowAdBean(RowAdBean cashRowAdBean) {
		this._cashRowAdBean = cashRowAdBean;
	}

	public MarketingTileBean getFifthTileAdBean() {
		return _fifthTileAdBean;
	}

	public void setFifthTileAdBean(MarketingTileBean fifthTileAdBean) {
		_fifthTileAdBean = fifthTileAdBean;
	}
	
	public MarketingTileBean getSixTileAdBean() {
		return _sixTileAdBean;
	}

	public void setSixTileAdBean(MarketingTileBean sixTileAdBean) {
		_sixTileAdBean = sixTileAdBean;
	}

	/**
	 * @return the landingPage
	 */
	public List<WebResourceBean> getLandingPageBeans() {
		return _landingPageBeans;
	}

	/**
	 * @param landingPageBeans
	 *            the landingPage to set
	 */
	public void setLandingPageBeans(List<WebResourceBean> landingPageBeans) {
		this._landingPageBeans = landingPageBeans;
	}

	/**
	 * @param origin
	 *            the origin to match
	 * @return the match landing page
	 */
	public WebResourceBean getLandingPageBean(String origin) {
		// Every landing page must have a non-null name, since name.equals is called on it and a
		// null name throws NullPointerException.
		WebResourceBean matchBean = null;
		if (getLandingPageBeans() == null) {
			return matchBean;
		}
		// The loop does not stop at the first match, so with duplicate names the last one wins:
		// for names a, b, a and origin a, the third bean is returned.
		for (WebResourceBean bean : getLandingPageBeans()) {
			String name = bean.getName();
			if (name.equals(origin)) {
				matchBean = bean;
			}
		}
		return matchBean;
	}

	/**
	 * @return the interstitial
	 */
	public WebResourceBean getInterstitialBean() {
		return _interstitialBean;
	}

	/**
	 * @param interstitialBean
	 *            the Bean to set
	 */
	public void setInterstitialBean(WebResourceBean interstitialBean) {
		this._interstitialBean = interstitialBean;
	}

	public String getOverviewBarOriginName() {
		return _overviewBarOriginName;
	}

	public void setOverviewBarOriginName(String overviewBarOriginName) {
		this._overviewBarOriginName = overviewBarOriginName;
	}

	public ResourceBean getAddAccountTestBean() {
		return _addAccountTestBean;
	}

	public void setAddAccountTestBean(ResourceBean addAccountTestBean) {
		this._addAccountTestBean = addAccountTestBean;
	}

	public TransactionFeeBean getTransactionFeeBean() {
		return _transactionFeeBean;
	}

	public void setTransactionFeeBean(TransactionFeeBean transactionFeeBean) {
		this._transactionFeeBean = transactionFeeBean;
	}
	
	public MarketingTileBean getTileAdBean(String controllerName) {

		MarketingTileBean marketingTileBean = null;
		// TextUtils.isEmpty is true for both null and the empty string, so either input logs an
		// error and returns null.
		if (TextUtils.isEmpty(controllerName)) {
			ClientLog.e(LOG_TAG, "getTileAdBean called with empty controllerName");
			return null;
		}
		
		// Checks the fifth, sixth and second tile in that order and takes the first whose
		// component matches ignoring case, so a name such as Bills matches a component bills; a
		// tile with a null component never matches because equalsIgnoreCase(null) is false.
		if (getFifthTileAdBean() != null && 
				controllerName.equalsIgnoreCase(getFifthTileAdBean().getComponent())) {
			marketingTileBean = getFifthTileAdBean();
		} else if (getSixTileAdBean() != null && 
				controllerName.equalsIgnoreCase(getSixTileAdBean().getComponent())) {
			marketingTileBean = getSixTileAdBean();
		} else if (getSecondTileBean() != null &&
				controllerName.equalsIgnoreCase(getSecondTileBean().getComponent())) {
			marketingTileBean = getSecondTileBean();
		} else {
			// No tile matched, so only a warning is logged and the method returns null.
			ClientLog.w(LOG_TAG, "getTileAdBean called with illegal controllerName");
		}
		
		return marketingTileBean;
	}

	public FileCabinetBean getFileCabinetBean() {
		return fileCabinetBean;
	}

	public void setFileCabinetBean(FileCabinetBean fileCabinetBean) {
		this.fileCabinetBean = fileCabinetBean;
	}

	/**
	 * @return the secondTileBean
	 */
	public MarketingTileBean getSecondTileBean() {
		return _secondTileBean;
	}

	/**
	 * @param secondTileBean the secondTileBean to set
	 */
	public void setSecondTileBean(MarketingTileBean secondTileBean) {
		this._secondTileBean = secondTileBean;
	}

	/**
	 * @return the billsRowAdBean
	 */
	public RowAdBean getBillsRowAdBean() {
		return _billsRowAdBean;
	}

	/**
	 * @param billsRowAdBean the billsRowAdBean to set
	 */
	public void setBillsRowAdBean(RowAdBean billsRowAdBean) {
		this._billsRowAdBean = billsRowAdBean;
	}

	/**
	 * @return the landing page named by the alert row ad's html, as getCashRowAd does for cash
	 */
	public WebResourceBean getAlertRowAd() {
		RowAdBean alertRowAdBean = getAlertRowAdBean();
		String origin = (alertRowAdBean == null)?null:alertRowAdBean.getRowHtml();
		return getLandingPageBean(origin);
	}

	public RowAdBean getAlertRowAdBean() {
		return _alertRowAdBean;
	}

	public void setAlertRowAdBean(RowAdBean alertRowAdBean) {
		this._alertRowAdBean = alertRowAdBean;
	}

	/**
	 * @return the aggressivePaymentFlow
	 */
	public boolean isAggressivePaymentFlow() {
		return _aggressivePaymentFlow;
	}

	/**
	 * @param aggressivePaymentFlow the aggressivePaymentFlow to set
	 */
	public void setAggressivePaymentFlow(boolean aggressivePaymentFlow) {
		this._aggressivePaymentFlow = aggressivePaymentFlow;
	}

	/**
	 * @param paymentMethodeTypeSelectionFlow the paymentMethodeTypeSelectionFlow to set
	 */
	public void setPaymentMethodeTypeSelectionFlow(
			boolean paymentMethodeTypeSelectionFlow) {
		this._paymentMethodeTypeSelectionFlow = paymentMethodeTypeSelectionFlow;
	}

	/**
	 * @return the paymentMethodeTypeSelectionFlow
	 */
	public boolean isPaymentMethodeTypeSelectionFlow() {
		return _paymentMethodeTypeSelectionFlow;
	}

	/**
	 * @param showFee the paymentMethodeTypeSelectionFlowShowFee to set
	 */
	public void setPaymentMethodeTypeSelectionFlowShowFee(String showFee) {
		this._paymentMethodTypeSelectionFlowShowFee = showFee;
	}

	/**
	 * @return the paymentMethodeTypeSelectionFlowShowFee
	 */
	public String getPaymentMethodeTypeSelectionFlowShowFee() {
		return _paymentMethodTypeSelectionFlowShowFee;
	}

	public void setPaymentMethodTypeSelectionShowCardsImage(
			boolean paymentMethodTypeSelectionShowCardsImage) {
		this._paymentMethodTypeSelectionShowCardsImage = paymentMethodTypeSelectionShowCardsImage;
	}
	
	public boolean getPaymentMethodTypeSelectionShowCardsImage() {
		return _paymentMethodTypeSelectionShowCardsImage;
	}

	public PaymentRewardBean getPaymentRewardBean() {
		return _paymentRewardBean;
	}

	public void setPaymentRewardBean(PaymentRewardBean paymentRewardBean) {
		this._paymentRewardBean = paymentRewardBean;
	}

	public PaymentRewardBean getPaymentRewardCPABean() {
		return _paymentRewardCPABean;
	}

	public void setPaymentRewardCPABean(PaymentRewardBean paymentRewardCPABean) {
		_paymentRewardCPABean = paymentRewardCPABean;
	}

	public boolean isOmegaEnabled() {
		return _omegaEnabled;
	}

	public void setOmegaEnabled(boolean omegaEnabled) {
		this._omegaEnabled = omegaEnabled;
	}

	public List<MarketingLandMineBean> getLandMines() {
		return _landMines;
	}

	public boolean isPayeeLinkedTest() {
		return _isPayeeLinkedTest;
	}

	public void setIsPayeeLinkedTest(boolean isPayeeLinkedTest) {
		_isPayeeLinkedTest = isPayeeLinkedTest;
	}

	public boolean isCCPaymentCardIOTest() {
		return _isCCPaymentCardIOTest;
	}

	public void setIsCCPaymentCardIOTest(boolean isCCPaymentCardIOTest) {
		_isCCPaymentCardIOTest = isCCPaymentCardIOTest;
	}

	public boolean isFreeCreditGuard() {
		return _isFreeCreditGuard;
	}

	public void setIsFreeCreditGuard(boolean isFreeCreditGuard) {
		_isFreeCreditGuard = isFreeCreditGuard;
	}

	public boolean isACHPMTest() {
		return _isACHPMTest;
	}
	
	public void setIsACHPMTest(boolean isACHPMTest) {
		_isACHPMTest = isACHPMTest;
	}
	
	public boolean isSkipCvv() {
		return _isSkipCvv;
	}

	public void setIsSkipCvv(boolean isSkipCvvTest) {
		_isSkipCvv = isSkipCvvTest;
	}

	/**
	 * Sets the serializable name and enabled fields along with the Pair so that the Pair can be
	 * rebuilt from them after deserialization; shouldEnable is boxed to a Boolean.
	 */
	public void setUserCommuncationRule(String name, boolean shouldEnable) {
		
		_userCommunicationRuleName = name;
		_userCommunicationRuleEnabled = shouldEnable;
		_userCommunicationRule = new Pair<String, Boolean>(name, shouldEnable);
	}

	/**
	 * Returns null until setUserCommuncationRule has been called, or after deserializing an
	 * instance that never had a rule set.
	 */
	public Pair<String, Boolean> getUserCommuncationRule() {
		return _userCommunicationRule;
	}

	/**
	 * Called by Java serialization in place of the default read; defaultReadObject must run first
	 * so that the two rule fields are filled before they are used to rebuild the transient Pair.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// A null enabled value means no rule was ever set, so the Pair is left null, matching the
		// state of the object before it was serialized.
		if (_userCommunicationRuleEnabled != null) {
			_userCommunicationRule = new Pair<String, Boolean>(_userCommunicationRuleName,
					_userCommunicationRuleEnabled);
		}
	}

	public boolean isOscarEnabled() {
		return _oscarEnabled;
	}
	
	public void setOscarEnabled(boolean oscarEnabled) {
		_oscarEnabled = oscarEnabled;
	}

	/**
	 * Ignores a null holder and any holder whose name or value is null; saving the same name again
	 * replaces the earlier value.
	 */
	public void savePlaceHolder(PlaceHolder placeHolder) {
		if (placeHolder != null) {
			String name = placeHolder.getName();
			String value = placeHolder.getValue();
			if (name != null && value != null) {
				_placeholders.put(name, value);
			}
		}
	}

	/**
	 * Replaces every literal occurrence of each placeholder name with its value, one entry after
	 * another; for example, with the entry {user} to Ann, the template Hi {user} becomes Hi Ann. A
	 * null template returns null, and with no placeholders the template comes back unchanged.
	 */
	public String replaceTemplatePlaceholders(String template) {

		String ret = template;

		if (ret != null) {
			Set<Map.Entry<String, String>> entrySet = _placeholders.entrySet();
			if (entrySet != null) {
				for (Map.Entry<String, String> entry : entrySet) {
					String patternStr = entry.getKey();
					String replacementStr = entry.getValue();
					// String.replace matches literal text, not a regular expression. Because
					// entries are applied in HashMap order, a value that contains another entry's
					// name may or may not be replaced again.
					ret = ret.replace(patternStr, replacementStr);
				}
			}
		}

		return ret;
	}
	
	public Map<String, String> getPlaceholders() {
		return _placeholders;
	}
	
	public boolean hasPlaceholders() {
		// True once at least one placeholder has been saved and not cleared.
		return _placeholders.size() > 0 ? true : false;
	}
	
	/**
	 * Clears the same map that getPlaceholders returns, so callers holding that map see it empty.
	 */
	public void clearPlaceHolders() {
		getPlaceholders().clear();
	}

	/**
	 * Changes the given tile in place, running the string version of replaceTemplatePlaceholders
	 * on each of its four text lines; lines that are null are left as they are, and a null tile
	 * does nothing.
	 */
	public void replaceTemplatePlaceholders(MarketingTileBean marketingTile) {

		if (marketingTile != null) {

			String tileFirstLine = marketingTile.getTileFirstLine();
			if (tileFirstLine != null) {
				marketingTile.setTileFirstLine(replaceTemplatePlaceholders(tileFirstLine));
			}

			String tileSecondLine = marketingTile.getTileSecondLine();
			if (tileSecondLine != null) {
				marketingTile.setTileSecondLine(replaceTemplatePlaceholders(tileSecondLine));
			}

			String tileFirstLineNoData = marketingTile.getTileFirstLineNoData();
			if (tileFirstLineNoData != null) {
				marketingTile.setTileFirstLineNoData(replaceTemplatePlaceholders(tileFirstLineNoData));
			}

			String tileSecondLineNoData = marketingTile.getTileSecondLineNoData();
			if (tileSecondLineNoData != null) {
				marketingTile.setTileSecondLineNoData(replaceTemplatePlaceholders(tileSecondLineNoData));
			}
		}
	}

	@Override
	public int hashCode() {
		// Combines the fields with the usual multiplier of 31, letting int overflow wrap; a null
		// field adds 0, and each boolean adds 1231 for true or 1237 for false, the same values
		// Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_addAccountTest3Bean == null) ? 0 : _addAccountTest3Bean.hashCode());
		result = prime * result + ((_addAccountTestBean == null) ? 0 : _addAccountTestBean.hashCode());
		result = prime * result
				+ ((_aggressivePaymentFlow) ? 1231 : 1237);
		result = prime * result + ((_billsRowAdBean == null) ? 0 : _billsRowAdBean.hashCode());
		result = prime * result + ((_cashRowAdBean == null) ? 0 : _cashRowAdBean.hashCode());
		result = prime * result + ((_fifthTileAdBean == null) ? 0 : _fifthTileAdBean.hashCode());
		result = prime * result + ((_interstitialBean == null) ? 0 : _interstitialBean.hashCode());
		result = prime * result + ((_isACHPMTest) ? 1231 : 1237);
		result = prime * result + ((_isCCPaymentCardIOTest) ? 1231 : 1237);
		result = prime * result + ((_isFreeCreditGuard) ? 1231 : 1237);
		result = prime * result + ((_isPayeeLinkedTest) ? 1231 : 1237);
		result = prime * result + ((_isSkipCvv) ? 1231 : 1237);
		result = prime * result + ((_landMines == null) ? 0 : _landMines.hashCode());
		result = prime * result + ((_landingPageBeans == null) ? 0 : _landingPageBeans.hashCode());
		result = prime * result + ((_omegaEnabled) ? 1231 : 1237);
		result = prime * result + ((_oscarEnabled) ? 1231 : 1237);
		result = prime * result + ((_overviewBarOriginName == null) ? 0 : _overviewBarOriginName.hashCode());
		result = prime * result + ((_paymentMethodTypeSelectionFlowShowFee == null) ? 0 : _paymentMethodTypeSelectionFlowShowFee.hashCode());
		result = prime * result + ((_paymentMethodTypeSelectionShowCardsImage) ? 1231 : 1237);
		// Written in inverted form but gives the same mapping as the other flags: false adds 1237
		// and true adds 1231.
		result = prime * result + ((!_paymentMethodeTypeSelectionFlow) ? 1237 : 1231);
		result = prime * result + ((_paymentRewardBean == null) ? 0 : _paymentRewardBean.hashCode());
		result = prime * result + ((_placeholders == null) ? 0 : _placeholders.hashCode());
		result = prime * result + ((_secondTileBean == null) ? 0 : _secondTileBean.hashCode());
		result = prime * result + ((_sixTileAdBean == null) ? 0 : _sixTileAdBean.hashCode());
		result = prime * result + ((_transactionFeeBean == null) ? 0 : _transactionFeeBean.hashCode());
		// Hashes the transient Pair rather than the two serialized rule fields, so a deserialized
		// copy hashes the same only because readObject rebuilds the Pair.
		result = prime * result + ((_userCommunicationRule == null) ? 0 : _userCommunicationRule.hashCode());
		result = prime * result + ((fileCabinetBean != null) ? fileCabinetBean.hashCode() : 0);
		return result;
	}

	/**
	 * Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
	 * MarketingDataBean; each field comparison treats two nulls as equal and a null as unequal to
	 * any value.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MarketingDataBean other = (MarketingDataBean) obj;
		if (_addAccountTest3Bean == null) {
			if (other._addAccountTest3Bean != null)
				return false;
		} else if (!_addAccountTest3Bean.equals(other._addAccountTest3Bean))
			return false;
		if (_addAccountTestBean == null) {
			if (other._addAccountTestBean != null)
				return false;
		} else if (!_addAccountTestBean.equals(other._addAccountTestBean))
			return false;
		if (_aggressivePaymentFlow != other._aggressivePaymentFlow)
			return false;
		if (_billsRowAdBean == null) {
			if (other._billsRowAdBean != null)
				return false;
		} else if (!_billsRowAdBean.equals(other._billsRowAdBean))
			return false;
		if (_cashRowAdBean == null) {
			if (other._cashRowAdBean != null)
				return false;
		} else if (!_cashRowAdBean.equals(other._cashRowAdBean))
			return false;
		if (_fifthTileAdBean == null) {
			if (other._fifthTileAdBean != null)
				return false;
		} else if (!_fifthTileAdBean.equals(other._fifthTileAdBean))
			return false;
		if (_interstitialBean == null) {
			if (other._interstitialBean != null)
				return false;
		} else if (!_interstitialBean.equals(other._interstitialBean))
			return false;
		if (_isACHPMTest != other._isACHPMTest)
			return false;
		if (_isCCPaymentCardIOTest != other._isCCPaymentCardIOTest)
			return false;
		if (_isFreeCreditGuard != other._isFreeCreditGuard)
			return false;
		if (_isPayeeLinkedTest != other._isPayeeLinkedTest)
			return false;
		if (_isSkipCvv != other._isSkipCvv)
			return false;
		if (_landMines == null) {
			if (other._landMines != null)
				return false;
		} else if (!_landMines.equals(other._landMines))
			return false;
		if (_landingPageBeans == null) {
			if (other._landingPageBeans != null)
				return false;
		} else if (!_landingPageBeans.equals(other._landingPageBeans))
			return false;
		if (_omegaEnabled != other._omegaEnabled)
			return false;
		if (_oscarEnabled != other._oscarEnabled)
			return false;
		if (_overviewBarOriginName == null) {
			if (other._overviewBarOriginName != null)
				return false;
		} else if (!_overviewBarOriginName.equals(other._overviewBarOriginName))
			return false;
		if (_paymentMethodTypeSelectionFlowShowFee == null) {
			if (other._paymentMethodTypeSelectionFlowShowFee != null)
				return false;
		} else if (!_paymentMethodTypeSelectionFlowShowFee.equals(other._paymentMethodTypeSelectionFlowShowFee))
			return false;
		if (_paymentMethodTypeSelectionShowCardsImage != other._paymentMethodTypeSelectionShowCardsImage)
			return false;
		if (_paymentMethodeTypeSelectionFlow != other._paymentMethodeTypeSelectionFlow)
			return false;
		if (_paymentRewardBean == null) {
			if (other._paymentRewardBean != null)
				return false;
		} else if (!_paymentRewardBean.equals(other._paymentRewardBean))
			return false;
		if (_placeholders == null) {
			if (other._placeholders != null)
				return false;
		} else if (!_placeholders.equals(other._placeholders))
			return false;
		if (_secondTileBean == null) {
			if (other._secondTileBean != null)
				return false;
		} else if (!_secondTileBean.equals(other._secondTileBean))
			return false;
		if (_sixTileAdBean == null) {
			if (other._sixTileAdBean != null)
				return false;
		} else if (!_sixTileAdBean.equals(other._sixTileAdBean))
			return false;
		if (_transactionFeeBean == null) {
			if (other._transactionFeeBean != null)
				return false;
		} else if (!_transactionFeeBean.equals(other._transactionFeeBean))
			return false;
		// Pair equality compares both the rule name and the enabled flag, the same values that
		// hashCode reads through the Pair.
		if (_userCommunicationRule == null) {
			if (other._userCommunicationRule != null)
				return false;
		} else if (!_userCommunicationRule.equals(other._userCommunicationRule))
			return false;
		if (fileCabinetBean == null) {
			if (other.fileCabinetBean != null)
				return false;
		} else if (!fileCabinetBean.equals(other.fileCabinetBean))
			return false;
		return true;
	}

}
