/*
 * Shows a titleless dialog with a header, body and note, placed next to an anchor view with a
 * triangle pointing at it. The text setters fill views of the dialog's own layout and mostly
 * return the dialog so calls chain; they belong before popFromView, because positioning measures
 * the content as it stands then. popFromView hides the keyboard and, after a delay,
 * popFromViewInner picks above or below the anchor, sets window offsets and triangle margins, and
 * shows the dialog.
 */
package com.elrezo.check.billpay.when;

import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.view.NoTitleDialog;

public class PopFromViewDialog extends NoTitleDialog {

    public PopFromViewDialog(AbstractActivity context) {
        super(context);
        setContentView(R.layout.pop_from_view_dialog_layout);
    }

    /**
     * Sets the Header of the dialog
     */

    public PopFromViewDialog setHeader(String text) {
        ((TextView) findViewById(R.id.pop_from_view_header)).setText(text);
        // Returns the dialog itself so calls chain, as in setHeader(...).setBody(...).
        return this;
    }

    /**
     * Sets the body of the dialog
     */

    public PopFromViewDialog setBody(Spanned text) {
        ((TextView) findViewById(R.id.pop_from_view_body)).setText(text);
        return this;
    }

    /**
     * Sets the Note of the dialog
     */

    public PopFromViewDialog setNote(String text) {
        ((TextView) findViewById(R.id.pop_from_view_note)).setText(text);
        return this;
    }

    /**
     * Sets the HTML Note of the dialog
     */

    public PopFromViewDialog setNoteHtml(String text) {
        ((TextView) findViewById(R.id.pop_from_view_note))
                .setText(Html.fromHtml(text));
        return this;
    }

    /**
     * Hides the note of the dialog
     */
    public PopFromViewDialog hideNote() {
        // GONE takes the note out of layout, so it adds no height when the popup is measured.
        findViewById(R.id.pop_from_view_note).setVisibility(View.GONE);
        return this;
    }

    /*
     * Returns the root layout of the dialog
     */
    private View getView() {
        return findViewById(R.id.pop_from_view_dialog_layout_id);
    }

    public LinearLayout getMainView() {
        return (LinearLayout) findViewById(R.id.pop_from_view_main_layout);
    }

    /**
     * Edits the triangle's existing LinearLayout params in place; the change is picked up when the
     * dialog lays out on show.
     */
    private void setTriangleLeftMargin(View triangle, int triangleMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) triangle
                .getLayoutParams();
        layoutParams.leftMargin = triangleMargin;
    }

    /**
     * Pop from a View
     */
    public void popFromView(final View v) {
        // hide the keyboard
        ViewUtil.hideKeyboard(getAbstractActivity(), v);
        // Positioning runs 200 ms later on the activity's handler, after the keyboard hide has
        // been requested, rather than at once.
        getAbstractActivity().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popFromViewInner(v);
            }
        }, 200);
    }

    private void popFromViewInner(final View v) {
        // get screen height & width
        Display display = getAbstractActivity().getWindowManager()
                .getDefaultDisplay();

        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();

        int[] viewOnScreen = new int[2];
        v.getLocationOnScreen(viewOnScreen);

        int viewX = viewOnScreen[0];
        int viewY = viewOnScreen[1];

        // An anchor in the lower half gets the popup above it with the bottom triangle pointing
        // down; otherwise the popup goes below with the top triangle.
        boolean popFromTop = viewY >= screenHeight / 2;

        View triangle = popFromTop ? findViewById(R.id.pop_from_view_dialog_bottom_triangle)
                : findViewById(R.id.pop_from_view_dialog_top_triangle);
        triangle.setVisibility(View.VISIBLE);

        // measure the popup before it is shown so it can be positioned
        View view = getView();
        // Width is measured exactly at the root's layout width; a height spec of 0 means
        // UNSPECIFIED, so the height is what the content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY), 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        int viewWidth = v.getWidth();

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // With BOTTOM gravity, wlp.y is the gap from the screen bottom to the popup bottom: above
        // the anchor the popup ends 5dp over its top, below it starts 5dp under its bottom.
        wlp.gravity = Gravity.BOTTOM;
        if (popFromTop) {
            wlp.y = screenHeight - viewY
                    + ViewUtil.dpToPixels(getContext(), 5);
        } else {
            wlp.y = screenHeight
                    - (viewY + popupHeight + v.getMeasuredHeight() + ViewUtil
                            .dpToPixels(getContext(), 5));
        }

        // popupX is the left edge of the horizontally centred popup and triangleMargin the left
        // margin that centres the triangle on the anchor: screen 1080, popup 800, triangle 40,
        // anchor x 500 width 100 give popupX 140, anchor middle 550, triangle middle 160, margin
        // 390.
        double popupX = ((double) (screenWidth - popupWidth) / 2);
        double middleOfViewX = (double) viewX + ((double) viewWidth / 2);
        double halfOfTriangleWidth = triangle.getLayoutParams().width / 2;
        double middleOfTriangleX = popupX + halfOfTriangleWidth;
        double triangleMargin = middleOfViewX - middleOfTriangleX;
        double gapBetweenPopupAndTriangle = triangle.getLayoutParams().width + triangleMargin - popupWidth;
        int margin = this.getContext().getResources()
                .getDimensionPixelSize(R.dimen._9sdp);

        // Both overflow branches shift the popup so the pinned triangle still lines up: here x is
        // chosen so that x + margin + half the triangle width equals middleOfViewX.
        if (triangleMargin < 0) { // the triangle is out of the left screen
                                  // bounds
            wlp.gravity = wlp.gravity | Gravity.LEFT;
            wlp.x = (int) Math.round(popupX + triangleMargin - margin);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) triangle.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = margin;
        } else if (gapBetweenPopupAndTriangle > 0) { // middle of triangle is
                                                     // out
                                                     // of the right bound of
                                                     // the screen
            wlp.gravity = wlp.gravity | Gravity.LEFT;
            // Likewise x + popupWidth - margin - half the triangle width comes to middleOfViewX,
            // up to rounding.
            wlp.x = (int) Math.round(popupX + gapBetweenPopupAndTriangle + margin);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) triangle.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = margin;
        } else { // all good
            setTriangleLeftMargin(triangle, (int) Math.round(triangleMargin));
        }
        window.setAttributes(wlp);
        show();
    }

    /**
     * Sets the body in the dialog.
     */

    public void setBody(String text) {
        ((TextView) findViewById(R.id.pop_from_view_body)).setText(text);
    }

    /**
     * Sets the HTML body in the dialog.
     */

    public void setBodyHtml(String bodyHtml) {
        ((TextView) findViewById(R.id.pop_from_view_body)).setText(Html
                .fromHtml(bodyHtml));

    }
}
