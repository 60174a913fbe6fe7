/*
 * Builds the view for one overview tile page from the TileMode stored in its arguments: it picks
 * the bills or generic layout, sizes the text by its length, and on a tap runs the mode's action
 * and reports an analytics event. TileAdapter creates it with getCreationArguments and later calls
 * fadeOut and fadeIn, which animate only the tile's text and do nothing once the view is gone.
 */
package com.elrezo.check.overview.tiles;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.overview.data.TileMode;
import com.elrezo.check.overview.data.billsTile.BillsTileMode;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;
import com.elrezo.check.reports.MixpanelEvent;

public class TileModeFragment extends AbstractFragment
{
    protected static final String LOG_TAG            = "TileModeFragment";

    private static final String   TILE_MODE_ARGUMENT = "TILE_MODE_ARGUMENT";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Arguments must come from getCreationArguments; without them getArguments returns null
        // and this line throws.
        Bundle arguments = getArguments();
        final TileMode tileMode =
                (TileMode) arguments.getSerializable(TILE_MODE_ARGUMENT);

        final boolean billsTile = tileMode instanceof BillsTileMode;

        View modeView;
        if (billsTile)
        {
            modeView =
                    inflater.inflate(R.layout.overview_bills_tile_mode,
                                     container,
                                     false);
            BillsTileMode billsTileMode = (BillsTileMode) tileMode;
            View relaxBottomView =
                    modeView.findViewById(R.id.overview_bills_tile_mode_bottom);
            boolean relax = billsTileMode.isRelax();
            // A relax mode raises the bottom area's weight from 110 to 170, giving it a larger
            // share of its parent LinearLayout.
            setWeight(relaxBottomView, relax ? 170 : 110);
        }
        else
        {
            modeView =
                    inflater.inflate(R.layout.overview_tile_mode,
                                     container,
                                     false);
        }

        TextView titleTextView =
                (TextView) modeView.findViewById(R.id.overview_tile_mode_title);
        titleTextView.setText(tileMode.getTitle());

        final String text = tileMode.getText();
        TextView tileTextView =
                (TextView) modeView.findViewById(R.id.overview_tile_mode_text);
        tileTextView.setText(text);
        // Texts longer than 11 characters use the smaller dimension: "$1,234,567.89" has 13
        // characters and gets _23sdp, while "$4,200" has 6 and gets _36sdp; a null text takes the
        // larger size.
        if (text != null && text.length() > 11)
        {
            tileTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                     getResources()
                                             .getDimension(R.dimen._23sdp));
        }
        else
        {
            tileTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                     getResources()
                                             .getDimension(R.dimen._36sdp));
        }

        modeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // When getMyActivity returns null the tap is ignored entirely, with no action and
                // no report.
                AbstractActivity myActivity = getMyActivity();

                if (myActivity!=null) {
                    WebViewInteruptClient client = new WebViewInteruptClient(myActivity);

                    // The action runs before the report, so a failure while reporting cannot stop
                    // it.
                    client.doInterupt(null, tileMode.getAction());


                    reportToMixPanel(tileMode, billsTile, myActivity);
                }
            }

            public void reportToMixPanel(final TileMode tileMode, boolean billsTile, AbstractActivity myActivity) {
                try
                {
                    MixpanelEvent mixpanelEvent;
                    if (billsTile)
                    {
                        // Bills taps set the event source before building the event.
                        MixpanelEvent.setSource("bills tile");
                        mixpanelEvent =
                                new MixpanelEvent("Bills list",
                                                  true);
                    }
                    else
                    {
                        String typeStr = tileMode.getType();
                        // An empty or null type maps to null and so counts as investments; a type
                        // that is not a MoneyTileType name makes valueOf throw
                        // IllegalArgumentException, which the catch below logs, so no event is
                        // sent.
                        MoneyTileType moneyTileType =
                                !TextUtils.isEmpty(typeStr) ? MoneyTileType.valueOf(typeStr) : null;
                        // Comparing from the constants' side keeps a null type from throwing here.
                        if (MoneyTileType.money.equals(moneyTileType) || MoneyTileType.emptyMoney.equals(moneyTileType))
                        {
                            mixpanelEvent = new MixpanelEvent("Overview/Money");
                        } else {
                            mixpanelEvent = new MixpanelEvent("Overview/Investments");
                        }
                    }
                    Reporter.getInstance(myActivity)
                            .reportEvent(mixpanelEvent);
                }
                catch (Exception e)
                {
                    // Reporting failures are only logged and never reach the click handler.
                    ClientLog.e(LOG_TAG,
                                "Error: " + e.getMessage(),
                                e);
                }
            }

        });

        FontUtils.setRobotoFont(getActivity(),
                                modeView);

        return modeView;
    }

    @Override
    public String getScreenId()
    {
        return null;
    }

    public static Bundle getCreationArguments(TileMode mode)
    {
        // The key written here is the one onCreateView reads back.
        Bundle argumnets = new Bundle();
        argumnets.putSerializable(TILE_MODE_ARGUMENT,
                                  mode);

        return argumnets;
    }

    protected void setWeight(View view, float weight)
    {
        // The parent must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    public void fadeOut()
    {
        fadeText(TileController.FADE_DURATION,
                 1,
                 0);
    }

    public void fadeIn()
    {
        fadeText(TileController.FADE_DURATION,
                 0,
                 1);
    }

    private void fadeText(long duration, int fromAlpha, int toAlpha)
    {
        // getView is null before onCreateView runs or after the view is destroyed, and in that
        // case the fade is skipped.
        View view = getView();
        TextView textView =
                view == null ?
                        null :
                        (TextView) view.findViewById(R.id.overview_tile_mode_text);
        if (textView != null)
        {
            AlphaAnimation alphaAnimation =
                    new AlphaAnimation(fromAlpha,
                                       toAlpha);
            // No fill-after is set, so the text is drawn at full alpha again once the animation
            // ends; a fade-out therefore hides the text only for its duration.
            alphaAnimation.setDuration(duration);
            textView.startAnimation(alphaAnimation);
        }
    }
}
