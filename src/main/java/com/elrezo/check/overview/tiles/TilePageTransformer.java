package com.elrezo.check.overview.tiles;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;

/**
 * Fades each page by its distance from the centre, and sizes a shadow view while a page sits at the
 * centre or no more than one page right of it.
 */
public class TilePageTransformer implements ViewPager.PageTransformer
{
    private Context _context;
    private View    _shadow;

    public TilePageTransformer(Context context, View shadow)
    {
        _context = context;
        _shadow  = shadow;
    }


    @Override
    public void transformPage(View page, float position)
    {
        // For example, 0.5 gives a ratio of 1 and the full _6sdp height; 0.25 gives 0.75, and 0 or
        // 1 gives height 0.
        if (position >= 0 && position <= 1)
        {
            ViewGroup.LayoutParams layoutParams = _shadow.getLayoutParams();
            // parabola that is 0 at both ends and peaks at 1 halfway through the swipe
            double shadowRatio =
                    -4 * Math.pow(position, 2) + 4 * position;
            layoutParams.height =
                    (int) Math.round(_context.getResources()
                            .getDimension(R.dimen._6sdp) *
                                     shadowRatio);
            _shadow.setLayoutParams(layoutParams);
        }

        // Fully opaque at the centre and transparent one page away; for example, position 0.3
        // gives alpha 0.7.
        float alphaValue = 1 - Math.abs(position);
        ViewUtil.setAlpha(page, alphaValue);
    }

}
