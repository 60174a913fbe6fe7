/*
 * Base class for the overview tile controllers: subclasses fill in init, and the shared helpers
 * set page indicators, style text views, set layout weights and refresh a TileAdapter. A refresh
 * either swaps the adapter's modes and notifies it at once or, when animated, waits for the
 * activity's fade delay, fades the current pages out for FADE_DURATION, then swaps the modes and
 * fades the new text in.
 */
package com.elrezo.check.overview.tiles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.overview.data.MultiModeTile;
import com.elrezo.check.overview.data.OverviewBean;
import com.elrezo.check.overview.data.Text;

public abstract class TileController
{

    private static final String _logTag =
            TileController.class.getSimpleName();

    /**
     * Length of each fade in milliseconds, also used by TileModeFragment for its alpha animations.
     */
    public static final long FADE_DURATION = 2000;

    protected OverviewActivity             _overviewActivity;

    public TileController(OverviewActivity overviewActivity)
    {
        this._overviewActivity = overviewActivity;
    }

    public abstract void init(OverviewBean overviewBean,
                              boolean animate);

    protected void indicatePageSelected(int selectedPage,
                                        int leftIndicatorId,
                                        int rightIndicatorId)
    {
        // Only pages 0 and 1 are handled; any other value leaves both indicators as they were.
        switch (selectedPage)
        {
        case 0:
            _overviewActivity.findViewById(leftIndicatorId)
                    .setVisibility(View.VISIBLE);
            _overviewActivity.findViewById(rightIndicatorId)
                    .setVisibility(View.INVISIBLE);
            break;
        case 1:
            _overviewActivity.findViewById(leftIndicatorId)
                    .setVisibility(View.INVISIBLE);
            _overviewActivity.findViewById(rightIndicatorId)
                    .setVisibility(View.VISIBLE);
            break;
        }
    }

    public void initTextView(TextView textView, Text text)
    {
        // A null text clears the string but keeps the previous color and typeface.
        if (text == null)
        {
            textView.setText(null);
        }
        else
        {
            textView.setText(text.getText());
            String color = text.getColor();
            if (!TextUtils.isEmpty(color))
            {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // such as an unknown color name.
                textView.setTextColor(Color.parseColor(color));
            }
            else
            {
                textView.setTextColor(_overviewActivity.getResources()
                                              .getColor(R.color.DarkGray));
            }

            // Only the exact lowercase string "bold" selects bold; anything else, including null,
            // gives the default face.
            textView.setTypeface("bold".equals(text.getStyle()) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    protected void setWeight(View view, float weight)
    {
        // The view's parent must be a LinearLayout; otherwise this cast fails with
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    public void update(final TileAdapter tileAdapter,
                       final MultiModeTile multiModeTile)
    {
        tileAdapter.setModes(multiModeTile.getModes());
        // Any exception from the notification is logged and dropped, and the new modes stay set on
        // the adapter.
        try
        {
            tileAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            ClientLog.e(_logTag,
                        "Error! ",
                        e);
        }

    }

    public void update(final TileAdapter tileAdapter,
                       final MultiModeTile multiModeTile,
                       boolean animate)
    {
        // Example: with a 500 ms fade delay, the fade-out starts at 500 ms, and the new modes
        // appear and fade in at 2500 ms.
        if (animate)
        {
            ConcurrencyUtil.getMainThreadHandler()
                    .postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            fadeUpdate(tileAdapter, multiModeTile);
                        }
                    }, _overviewActivity.getFadeAnimationDelay());
        }
        else
        {
            update(tileAdapter, multiModeTile);
        }
    }

    public void fadeUpdate(final TileAdapter tileAdapter,
                           final MultiModeTile multiModeTile)
    {
        // The refresh and the fade-in wait for the FADE_DURATION fade-out to finish.
        tileAdapter.fadeOut();
        ConcurrencyUtil.getMainThreadHandler()
                .postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        update(tileAdapter, multiModeTile);
                        tileAdapter.fadeIn();
                    }
                }, FADE_DURATION);
    }
}
