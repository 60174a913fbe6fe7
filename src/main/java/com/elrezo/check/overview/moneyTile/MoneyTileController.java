/*
 * Binds the overview's money tile data to a ViewPager. It keeps the left and right page indicators
 * and the scroll flag in the activity's overview state in step with the page shown. init can be
 * called repeatedly. The first call looks up the pager, builds the adapter from the tile's modes,
 * and installs the page listener and transformer. Later calls pass the new data to the inherited
 * update. Every call ends by moving the pager to page 1 when the saved flag is set, otherwise page
 * 0.
 */
package com.elrezo.check.overview.moneyTile;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elrezo.R;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.data.MultiModeTile;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.tiles.TileAdapter;
import com.elrezo.check.overview.tiles.TileController;
import com.elrezo.check.overview.tiles.TilePageTransformer;
import com.elrezo.check.reports.MixpanelEvent;

public class MoneyTileController extends TileController {

    private static final String LOG_TAG = MoneyTileController.class.getSimpleName();

    private ViewPager _moneyTileViewPager;
    private TileAdapter _moneyTileAdapter;

    public MoneyTileController(OverviewActivity overviewActivity) {
        super(overviewActivity);
    }

    @Override
    public void init(OverviewBean overview, boolean newData) {
        MultiModeTile moneyTile = overview.getMoneyTile();
        // The pager is looked up only once and then reused on later calls.
        if (_moneyTileViewPager == null) {
            _moneyTileViewPager = (ViewPager) _overviewActivity.findViewById(R.id.money_tile);
        }

        // Sets the indicators from the saved flag before the pager is touched, so they match the
        // page restored at the end of init. A scrolled state hides the left indicator and shows
        // the right one.
        if (_overviewActivity.getOverviewState().isMoneyTileScrolled()) {
            _overviewActivity.findViewById(R.id.money_tile_left_indicator).setVisibility(View.INVISIBLE);
            _overviewActivity.findViewById(R.id.money_tile_right_indicator).setVisibility(View.VISIBLE);
        } else {
            _overviewActivity.findViewById(R.id.money_tile_left_indicator).setVisibility(View.VISIBLE);
            _overviewActivity.findViewById(R.id.money_tile_right_indicator).setVisibility(View.INVISIBLE);
        }

        // The adapter, listener and transformer are created only on the first call. Every later
        // call goes to update with the newData flag instead.
        if (_moneyTileAdapter == null) {
            _moneyTileAdapter = new TileAdapter(_overviewActivity.getSupportFragmentManager(),
                    moneyTile.getModes());
            _moneyTileViewPager.setAdapter(_moneyTileAdapter);
            final View shadow = _overviewActivity.findViewById(R.id.money_tile_down_shadow);
            _moneyTileViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The old flag is read before being overwritten, because the report below
                    // depends on the transition. The flag becomes true only for position 1, and
                    // any other position clears it.
                    boolean wasSlidedToTheRight = _overviewActivity.getOverviewState().isMoneyTileScrolled();
                    _overviewActivity.getOverviewState().setMoneyTileScrolled(position == 1);
                    indicatePageSelected(position, R.id.money_tile_left_indicator, R.id.money_tile_right_indicator);
                    // report only the first swipe to the second page
                    if (!wasSlidedToTheRight && position == 1) {
                        Reporter.getInstance(_overviewActivity).reportEvent(new MixpanelEvent("Overview/Money swipe left"));
                    }
                    super.onPageSelected(position);
                }
            });
            _moneyTileViewPager.setPageTransformer(false, new TilePageTransformer(_overviewActivity, shadow));
        } else {
            update(_moneyTileAdapter, moneyTile, newData);
        }
        // Jumps without animation. The target is page 1 when the flag is set and page 0 otherwise.
        _moneyTileViewPager.setCurrentItem(_overviewActivity.getOverviewState().isMoneyTileScrolled() ? 1 : 0, false);
    }
}
