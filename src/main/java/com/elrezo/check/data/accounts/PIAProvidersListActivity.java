/*
 * Shows the list of account providers a user can choose from to add an account, built from a
 * category, from a list handed over by another screen, or from a search query. The static
 * getCreationIntent factories store their inputs as intent extras, and a passed-in list goes into
 * the static _inputMap under an origin name; the instance reads these back through getCategory,
 * getSearchPattern and getInputFromIntent. When the service connects, doOnServiceConnected picks
 * the source. Searches run asynchronously through the API manager, and both search results and
 * static lists end in bindList, which fills the ListView. Typed, Enter-key and voice searches all
 * go through onClick, which clears the screen and re-enters doOnServiceConnected with the pattern;
 * tapping a row opens the credentials or anonymous-account screen.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.data.PIAAccountCategoriesAdapter;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.data.ProvidersList;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAProviderRequest;
import com.elrezo.check.data.ProviderCredentialsSaxHandler;
import com.elrezo.check.data.accounts.anonymous.AddAnonymousAccountActivity;
import com.elrezo.check.data.accounts.manual.PIAAddManualBillFragment;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Screen of account providers list
 *
 */
public class PIAProvidersListActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnKeyListener {

    public static final String LAST_ITEM_ID = "last";

    /**
     * Intent extra key, written by the seven-argument factory; when true, isHomeButtonEnabled and
     * isDisplayHomeAsUpEnabled return false instead of the base class values.
     */
    private static final String DISABLE_HOME_AS_UP = "disableHomeButtonAsUp";

    /**
     * Intent extra recording whether the launching activity was a TabActivity; isFromTab reads it
     * back and defaults to false.
     */
    private static final String IS_FROM_TAB = "isFromTab";
    private static final String BLOCK_SKIP_EXTRA = "BLOCK_SKIP_EXTRA";
    /**
     * Request code used to pick out the speech recognizer's reply in doOnActivityResult.
     */
    private static final int VOICE_SEARCH_REQUEST_CODE = 58395;

    public static final String LOG_TAG = "PIAProvidersListActivity";
    /**
     * CATEGORY_PARAM carries the category id, which is mapped to a display name and to a row
     * colour; QUERY_PARAM carries the query URL-encoded as UTF-8, and getSearchPattern decodes it.
     */
    public static final String CATEGORY_PARAM = "category";
    public static final String QUERY_PARAM = "queryProvider";

    /**
     * Provider lists passed between screens are kept here, keyed by origin name, because only the
     * name travels in the intent; a second list stored under the same origin name replaces the
     * first.
     */
    public static Map<String, ProvidersList> _inputMap = new HashMap<String, ProvidersList>();
    /**
     * Extra key whose value is the origin name used to look up _inputMap.
     */
    public static String PARAMETER_PROVIDERS_LIST = "origin_name";
    public static String PARAMETER_TITLE = "title";
    public static String PARAMETER_MAX_DISPLAY = "max_display";
    public static String PARAMETER_SUB_CATEGORY = "sub_category";

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // The id is mapped to a display name; a missing extra or an unknown id yields null, which
        // TextUtils.isEmpty treats as empty, so the title falls back to "Add Account".
        String category = getCategoryName(getCategory());

        if (TextUtils.isEmpty(category)) {
            setTitle("Add Account");
        } else {
            setTitle(category);
        }

        setContentView(R.layout.account_categories);
        // The progress indicator stays visible until bindList runs or a search fails; both of
        // those paths hide it again.
        showView(R.id.loadingProgress);

        AutoCompleteTextView searchBox = (AutoCompleteTextView) findViewById(R.id.searchBox);
        searchBox.setOnKeyListener(this);
        // A threshold of 1 makes suggestions drop down after the first typed character.
        searchBox.setThreshold(1);
        final PIAProvidersListActivity activity = this;
        // The soft keyboard is hidden whenever the search box loses focus, so it does not cover
        // the list.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    ViewUtil.hideKeyboard(activity, findViewById(R.id.searchBox));
                }

            }
        });
        findViewById(R.id.searchButton).setOnClickListener(this);
        findViewById(R.id.noResultScrollView).setVisibility(View.GONE);
        PackageManager pm = getPackageManager();
        // Asks the package manager which activities can handle speech recognition; with none
        // installed the mic button is hidden, so a tap can never launch an intent that nothing
        // handles.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                0);
        View speakButton = findViewById(R.id.account_categories_speaker_icon);

        if (activities.size() == 0 && speakButton != null) {
            speakButton.setVisibility(View.GONE);
        } else if (speakButton != null) {
            speakButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    speakButtonClicked(view);
                }
            });
        }

    }

    /**
     * Gives the short screen code used in event names: "S301" while the search box is missing or
     * empty, "S302" once it holds text; for example the page-view event becomes "PV-S302" after a
     * typed search.
     */
    private String getScreenName() {
        EditText editText = (EditText) findViewById(R.id.searchBox);
        String res = "S301";

        if (editText != null) {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                res = "S302";
            }
        }

        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    private boolean isFromTab() {
        return getIntent().getBooleanExtra(IS_FROM_TAB, false);
    }

    private boolean shouldDisableHomeButtonAsUp() {
        return getIntent().getBooleanExtra(DISABLE_HOME_AS_UP, false);

    }

    @Override
    protected Interupter getWebViewInterupt() {
        return null;
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 2010 from any child screen is passed back to this screen's caller and this
        // screen closes, so it is checked before the request code is looked at.
        if (resultCode == 2010) {
            setResult(resultCode);
            finish();
        } else if (requestCode == VOICE_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (matches != null && matches.size() > 0) {
                // The recognizer is asked for one result; the first match is put in the search box
                // and onClick runs the same path as the search button.
                String suggestion = matches.get(0); // just take first
                EditText editText = (EditText) findViewById(R.id.searchBox);
                editText.setText(suggestion);
                onClick(editText);
            }

        } else {
            super.doOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Intent getAddAccountCreationIntent() {
        return null;
    }

    @Override
    protected Intent getAccountCredentialsCreationIntent(int providerID, String providerName) {

        return null;
    }

    @Override
    protected void doOnServiceConnected(int serviceID) {
        // A null pattern tells the private overload to choose what to show from the intent;
        // exceptions are logged instead of rethrown.
        try {
            doOnServiceConnected(serviceID, (String) null);
        } catch (Exception e) {

            ClientLog.e(LOG_TAG, "Error!", e);

        }
    }

    /**
     * A non-null pattern comes from onClick: the box shows it, a search starts and autocomplete is
     * attached. A null pattern means the first load, driven by the intent.
     */
    private void doOnServiceConnected(int serviceID, String pattern) {

        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        AutoCompleteTextView searchBox = (AutoCompleteTextView) findViewById(R.id.searchBox);

        if (pattern != null) {
            searchBox.setText(pattern);
            doMySearch(pattern);
            initAutoSearch(searchBox);
            getSupportActionBar().setTitle("Add account");

        } else {
            Intent intent = getIntent();

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // got here by passing the searchable suggestions.
                String query = intent.getStringExtra(SearchManager.QUERY);
                // Queries arriving from the search dialog are saved as recent suggestions under
                // that authority with mode 1, so they can be offered again.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                        "com.elrezo.check.provider.PIASuggestionProvider", 1);
                suggestions.saveRecentQuery(query, null);
                findViewById(R.id.noResultScrollView).setVisibility(View.GONE);
                doMySearch(query);

            } else // from categories list

            {

                String category = getCategory();

                // An empty category is treated like no category, so the screen searches with the
                // query extra instead, unless a provider list was passed by origin name.
                if ((category != null && category.equals("") == false)
                        || (getIntent().hasExtra(PARAMETER_PROVIDERS_LIST) && getInputFromIntent() != null)) {
                    // A list passed in through _inputMap wins; otherwise providers are loaded for
                    // the category.
                    List<ProviderBean> providers = getProviders(category);
                    getSupportActionBar().setTitle(getCategoryName(category));
                    bindList(providers, category);

                    // Analytics event recording which category was opened, by display name.
                    MixpanelEvent mixpanelEvent = new MixpanelEvent("Add account/Category", true).addProp("category",
                            getCategoryName(getCategory()));
                    Reporter.getInstance(this).reportEvent(mixpanelEvent);

                } else
                {
                    getSupportActionBar().setTitle("Add account");
                    // No usable category and no passed-in list: the query extra, decoded, is
                    // searched and shown in the box.
                    String query = getSearchPattern();
                    searchBox.setText(query);

                    doMySearch(query);
                    initAutoSearch(searchBox);
                }

                // Rebuilds the options menu now that the title and content have changed.
                invalidateOptionsMenu();
            }
        }

    }

    public String getCategory() {
        return getIntent().getStringExtra(CATEGORY_PARAM);
    }

    /**
     * Attaches the suggestion adapter; picking a suggestion reports the choice and opens the
     * credentials screen for that provider directly, without going through the list rows.
     */
    private void initAutoSearch(AutoCompleteTextView searchBox) {

        final PIAAccountCategoriesAdapter piaAccountCategoriesAdapter = new PIAAccountCategoriesAdapter(this,
                android.R.layout.simple_dropdown_item_1line);
        searchBox.setAdapter(piaAccountCategoriesAdapter);
        final PIAProvidersListActivity activity = this;
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ProviderBean providerBean = piaAccountCategoriesAdapter.getItem(position);

                if (providerBean != null) {
                    activity.reportEventGoogle(getScreenId(), "AccountToAdd", providerBean.getName(),
                            position);
                }

                Intent intent = AccountCredentialsActivity.getCreationIntent(activity, providerBean, (String) null);
                startActivity(intent);

            }
        });

    }

    /**
     * An empty pattern only shows a toast and sends no request; otherwise up to 20 providers
     * matching the pattern are requested, with the sub-category from getSubCategory, and the
     * caller handles the reply.
     */
    private void doMySearch(final String pattern) {

        if ("".equals(pattern)) {
            Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
        } else {

            final PIAProvidersListActivity activity = this;
            ServiceCaller caller = new ServiceCaller() {

                @Override
                public void success(Object data) {
                    // On success the spinner is hidden and the search term and result count are
                    // reported before anything is shown.
                    ProvidersList providerBeans = (ProvidersList) data;
                    findViewById(R.id.loadingProgress).setVisibility(View.GONE);

                    MixpanelEvent mixpanelEvent = new MixpanelEvent("Search bar/Search", true).addProp(
                            "search term", pattern);
                    mixpanelEvent.addProp("number of results", providerBeans.size());
                    Reporter.getInstance(PIAProvidersListActivity.this).reportEvent(mixpanelEvent);

                    // With fewer than 4 results the "request a provider" and "manual bill" options
                    // are shown above the list: 3 results show both options plus 3 rows, and 0
                    // results also get the no-result message from bindList.
                    if (providerBeans.size() < 4) {

                            findViewById(R.id.noAccountContainer).setVisibility(View.VISIBLE);
                            TextView requestProvider = (TextView) findViewById(R.id.requestProvider);
                            requestProvider.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The event label comes from the query extra of the intent,
                                    // not from the current box text, while the manual bill screen
                                    // receives this search's pattern.
                                    reportEventGoogle(getScreenId(), "LetUsKnow", getSearchPattern(), 0);
                                    startActivity(new Intent(activity, PIAProviderRequest.class));
                                }
                            });

                            TextView manualBillSetUp = (TextView) findViewById(R.id.manualBillSetUp);
                            manualBillSetUp.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    reportEventGoogle(getScreenId(), "SetAsManualBill", getSearchPattern(), 0);
                                    Intent intent = PIAAddManualBillFragment.getCreationIntent(activity, "add",
                                            pattern);
                                    startActivity(intent);

                                }
                            });
                    }

                    bindList(providerBeans, pattern);

                }

                @Override
                public void failure(Object data, String description) {
                    // On failure the spinner is hidden and the server's description is shown as a
                    // toast; the current list is left as it is.
                    ClientLog.e(LOG_TAG, "Error! " + description);
                    findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

                }
            };

            getAPIManagerInstance().searchProviders(this, getHandler(), pattern, getSubCategory(), 20, caller, "");
        }

    }

    /**
     * Reverses the factory's encoding, for example "gas+bill" becomes "gas bill"; returns null
     * when no query extra was given.
     */
    private String getSearchPattern() {
        String queryParam = getIntent().getStringExtra(QUERY_PARAM);
        return queryParam == null ? null : URLDecoder.decode(queryParam);
    }

    @Override
    protected boolean isHomeButtonEnabled() {

        if (shouldDisableHomeButtonAsUp()) {
            return false;
        } else {
            return super.isHomeButtonEnabled();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {

        if (shouldDisableHomeButtonAsUp()) {
            return false;
        } else {
            return super.isDisplayHomeAsUpEnabled();
        }
    }

    /**
     * Returns null, so searches send no sub-category.
     */
    private String getSubCategory() {
        return null;
    }

    /**
     * Hides the spinner and, for a null or empty list, shows the no-result message quoting the
     * query. An adapter is still installed in that case, so rows from an earlier search are
     * cleared.
     */
    private void bindList(List<ProviderBean> providers, String query) {

       
        findViewById(R.id.loadingProgress).setVisibility(View.GONE);

        if (providers == null || providers.size() == 0) {
            findViewById(R.id.noResultScrollView).setVisibility(View.VISIBLE);
            findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
            TextView noResult = (TextView) findViewById(R.id.noResultMsg);
            noResult.setText("No results found for '" + query + "'");
        }

        ProviderListAdapter listAdapter = new ProviderListAdapter(this);
        // Gets an empty list for null input, so itemBeans.size() below is always safe.
        List<ListItemBean> itemBeans = convertToListItemBeans(providers);

        // With a category, the last row takes that category's colour from the settings map.
        if (getCategory() != null) {
            listAdapter.setLastItemBgColor(PIASettingsManager.catefory_to_color_map.get(getCategory()));
        }

        listAdapter.setList(itemBeans);

        // make the last divider show

        View divider = findViewById(R.id.listLastDivider);
        // Shows the divider after the last row.
        divider.setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);

        // Page-view event named from the screen code, carrying the tracking id from the intent and
        // the number of rows bound.
        Reporter.getInstance(this).reportEvent(
                new Event("PV-" + getScreenName(), getTrackingId()).addSubEventParam("listSize", itemBeans.size()));
    }

    private List<ProviderBean> getProviders(String category) {
        // Prefers the list stored in _inputMap for this intent's origin name; falls back to the
        // providers loaded for the category.
        return getInputFromIntent() == null ? ProvidersXml.getProviders(this, category) : getInputFromIntent();

    }

    /**
     * Each provider becomes a row with its name as title, the fixed "--Empty--" text, its id as a
     * string and type 2. The row keeps the original bean so onItemClick can read its type and id;
     * a null list gives an empty result.
     */
    private List<ListItemBean> convertToListItemBeans(List<ProviderBean> providers) {
        List<ListItemBean> result = new ArrayList<ListItemBean>();

        if (providers != null) {
            for (ProviderBean providerBean : providers) {
                ProviderListItemBean bean = new ProviderListItemBean(providerBean.getName(), "--Empty--", new Integer(
                        providerBean.getId()).toString(), null, 2, providerBean);
                bean.setCategory(providerBean.getCategory());
                result.add(bean);
            }

            return result;
        } else {
            return result;
        }

    }

    private String getCategoryName(String categoryId) {
        // Null for ids that are not in the map.
        return PIAAccountCategories.catefory_id_to_name_map.get(categoryId);
    }

    private ProvidersList getInputFromIntent() {
        Bundle bundle = getIntent().getExtras();
        String origin = bundle.getString(PARAMETER_PROVIDERS_LIST);
        // Null when the map is empty or has no entry for this intent's origin name.
        return _inputMap.size() > 0 ? _inputMap.get(origin) : null;
    }

    /**
     * Builds an intent for a category or a search: the query is URL-encoded as UTF-8, so "a&b"
     * travels as "a%26b". UTF-8 is always supported in Java, so the catch only logs; the tab flag
     * and showDetails are added too.
     */
    public static Intent getCreationIntent(Activity activity, String category, String searchQuery, boolean showDetails) {
        ClientLog.d(LOG_TAG, "creating with showDetails=" + showDetails);
        Intent intent = new Intent(activity, PIAProvidersListActivity.class);
        intent.putExtra(CATEGORY_PARAM, category);

        if (searchQuery != null) {

            try {
                intent.putExtra(QUERY_PARAM, URLEncoder.encode(searchQuery.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {

                ClientLog.e(LOG_TAG, "Error!", e);
            }
        }

        intent.putExtra(IS_FROM_TAB, activity instanceof TabActivity);
        intent.putExtra("showDetails", showDetails);
        return intent;
    }

    /**
     * Builds an intent for a ready-made list. The list goes into the static _inputMap under
     * origin_name and only the name is put in the intent; with no category extra,
     * doOnServiceConnected finds it through getInputFromIntent.
     */
    public static Intent getCreationIntent(Activity context, String origin_name, ProvidersList providers, String title,
            int max_display, String sub_category) {
        Intent intent = new Intent(context, PIAProvidersListActivity.class);

        _inputMap.put(origin_name, providers);
        intent.putExtra(PARAMETER_PROVIDERS_LIST, origin_name);
        intent.putExtra(PARAMETER_TITLE, title);
        intent.putExtra(PARAMETER_MAX_DISPLAY, max_display);
        intent.putExtra(PARAMETER_SUB_CATEGORY, sub_category);

        return intent;
    }

    /**
     * Same as the four-argument factory, plus the tracking id that getTrackingId returns for
     * page-view events, the home-as-up switch and the block-skip flag.
     */
    public static Intent getCreationIntent(Activity activity, String category, String searchQuery, boolean showDetails,
            String trackingID, boolean bDisableHomeButtonAsUp, boolean bBlockSkip) {
        ClientLog.d(LOG_TAG, "creating with showDetails=" + showDetails);
        Intent intent = new Intent(activity, PIAProvidersListActivity.class);
        intent.putExtra(CATEGORY_PARAM, category);
        intent.putExtra("trackingID", trackingID);

        if (searchQuery != null) {

            try {
                intent.putExtra(QUERY_PARAM, URLEncoder.encode(searchQuery.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ClientLog.e(LOG_TAG, "Error!", e);
            }
        }

        intent.putExtra(IS_FROM_TAB, activity instanceof TabActivity);
        intent.putExtra("showDetails", showDetails);
        intent.putExtra(DISABLE_HOME_AS_UP, bDisableHomeButtonAsUp);
        intent.putExtra(BLOCK_SKIP_EXTRA, bBlockSkip);

        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ListItemBean selectedItem = (ListItemBean) adapterView.getItemAtPosition(position);
        // Any row tap hides the no-result area; only ProviderListItemBean rows lead anywhere else.
        findViewById(R.id.noResultScrollView).setVisibility(View.GONE);
        ClientLog.d(LOG_TAG, "selectedItem.getCategory()=" + selectedItem.getCategory());

        if (selectedItem != null) {

            if (selectedItem instanceof ProviderListItemBean) {
                ProviderListItemBean providerListItemBean = (ProviderListItemBean) selectedItem;
                String type = providerListItemBean.getProviderBean().getType();

                // Providers of type "no-bot" can't be linked with credentials: the event is sent
                // and the bill is added by hand with one of the provider's product types.
                if ("no-bot".equals(type)) {
                    Reporter.getInstance(this).reportEvent(new Event("A-" + getScreenName() + "-no-bot-error"));
                    startAddAnonymousAccount(providerListItemBean.getProviderBean().getId());
                } else {
                    if (selectedItem != null) {
                        reportEventGoogle(getScreenId(), "AccountToAdd", selectedItem.getName(),
                            position);
                        String pattern;

                        // The analytics search term is the category's display name when there is
                        // no query extra, and the query otherwise; "source" is chosen by the same
                        // test.
                        if (TextUtils.isEmpty(getSearchPattern())) {
                            pattern = getCategoryName(getCategory());
                        } else {
                            pattern = getSearchPattern();
                        }

                        String s = (TextUtils.isEmpty(getSearchPattern()) ? "category" : "search result");
                        MixpanelEvent mixpanelEvent = new MixpanelEvent("Add account/Provider");
                        mixpanelEvent.addProp("search term", pattern);
                        mixpanelEvent.addProp("source", s);
                        mixpanelEvent.addProp("account name", providerListItemBean.getName());
                        Reporter.getInstance(this).reportEvent(mixpanelEvent);
                    }

                    // The credentials screen gets the selected provider bean and a null third
                    // argument.
                    Intent intent = AccountCredentialsActivity.getCreationIntent(this,
                            providerListItemBean.getProviderBean(), (String) null);

                    startActivity(intent);
                }
            }
        }

    }

    /**
     * The product types come with the provider's labels, as for the credentials screen.
     */
    private void startAddAnonymousAccount(final int providerID) {
        // The reply is parsed as XML, with the provider id, into a credentials bean; a null bean
        // is routed to failure with a message, so both problems end in a toast.
        ServiceCaller<String> callback = new ServiceCaller<String>() {
            @Override
            public void success(String data) {
                ProviderCredentialsBean bean = new GenericSaxParser<ProviderCredentialsBean>().parseXml(data,
                        new ProviderCredentialsSaxHandler(providerID));
                if (bean != null) {
                    startActivity(AddAnonymousAccountActivity.getCreationIntent(PIAProvidersListActivity.this,
                            AddAnonymousAccountActivity.ADD_MODE, bean));
                } else {
                    failure(null, "Error trying to import account information");
                }
            }

            @Override
            public void failure(Object data, String description) {
                Toast.makeText(PIAProvidersListActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        };
        // Requests the provider's information by id, given as a string.
        APIManager.getProviderInfo(getMyApplication(), getHandler(), String.valueOf(providerID), callback);
    }

    /**
     * Shared by the search button, the Enter key and voice results. It clears the options
     * container, empties any adapter, hides and clears the no-result message and hides the
     * keyboard; an empty box only shows a toast.
     */
    @Override
    public void onClick(View view) {

        try {
            findViewById(R.id.noAccountContainer).setVisibility(View.GONE);
            ListView list = (ListView) findViewById(R.id.list);
            ProviderListAdapter adapter = (ProviderListAdapter) list.getAdapter();

            if (adapter != null) {
                adapter.setList(new ArrayList<ListItemBean>());
                adapter.notifyDataSetChanged();
            }

            findViewById(R.id.noResultsLayout).setVisibility(View.GONE);

            TextView noResult = (TextView) findViewById(R.id.noResultMsg);
            noResult.setText("");
            EditText searchEditText = (EditText) findViewById(R.id.searchBox);
            String pattern = searchEditText.getText().toString();
            ViewUtil.hideKeyboard(this, searchEditText);
            reportEventGoogle(getScreenId(), "Search", getCategory(), 0);

            if ("".equals(pattern)) {
                Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
            } else {

                try {
                    findViewById(R.id.noResultScrollView).setVisibility(View.GONE);
                    // Service id 0 is only a placeholder; the pattern overload ignores the id and
                    // starts the search.
                    doOnServiceConnected(0, pattern);
                } catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e);
                }
            }
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error!", e);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        // Reacting only to ACTION_DOWN means one Enter press starts one search instead of two, and
        // returning true consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            ClientLog.e(LOG_TAG, "enter pressed");
            onClick(v);
            ViewUtil.hideKeyboard(this, v);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public String getTrackingId() {
        String trackingId = getIntent().getStringExtra("trackingID");
        return trackingId;
    }

    @Override
    public String getScreenId() {
        // Depends on the query extra, not the box text: without a query and with category "42" the
        // id is "/AddAccount/Category/42"; with a query it is always the search results path.
        return (getSearchPattern() != null) ? "/AddAccount/Category/Search/Results" : "/AddAccount/Category/"
                + getCategory();
    }

    /**
     * Handle the speak button
     */
    public void speakButtonClicked(View v) {
        startVoiceRecognitionActivity();
    }

    /**
     * Starts the recognizer with the web-search language model and at most one result; the reply
     * comes back to doOnActivityResult under VOICE_SEARCH_REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
    }

}
