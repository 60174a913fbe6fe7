/*
 * Builds an action bar menu item whose icon is the gift drawable with a reward amount drawn over
 * it. addPaymentRewardMenu adds the item, pins it to the bar and hands the drawable to
 * addStringToDrawable. That helper paints the icon and the text onto a bitmap the size of the
 * icon, then stacks the bitmap over the drawable.
 */
package com.elrezo.check.paymentRewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.util.FontUtils;

public class PaymentRewardMenuItem {

	private static final String LOG_TAG = "PaymentRewardMenuItem";
	/**
	 * The menu item id reuses the gift drawable's resource id, so code handling the selection has
	 * to compare against this constant.
	 */
	public final static int PAYMENT_REWARD_MENU_ITEM = R.drawable.actionbar_gift;

	public static void addPaymentRewardMenu(Context context,Menu menu,String paymentRewardAmount){
		MenuItem freeMoneyItem = menu.add(0, PAYMENT_REWARD_MENU_ITEM, 0, context.getString(R.string.actionbar_payment_reward));
		freeMoneyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		Drawable paymentDrawable = context.getResources().getDrawable(R.drawable.actionbar_gift);
		Drawable menuIcon = addStringToDrawable(context, paymentDrawable, paymentRewardAmount);
		freeMoneyItem.setIcon(menuIcon);

	}

	// Draws the amount text over the gift icon, scaled to the icon's height
	private static Drawable  addStringToDrawable(Context context,Drawable paymentDrawable,String amount){

		int IMAGE_WIDTH =  paymentDrawable.getIntrinsicWidth();
		int IMAGE_HEIGHT  = paymentDrawable.getIntrinsicHeight();
		ClientLog.d(LOG_TAG, "addStringToDrawable IMAGE_WIDTH=" + IMAGE_WIDTH + " IMAGE_HEIGHT=" + IMAGE_HEIGHT);
		// Drawing sizes are scaled from a 64 px reference height. For example, a 96 px icon gives
		// a ratio of 1.5, a text size of 36 and a baseline at 96 - 22.5 = 73.5.
		float ratio = IMAGE_HEIGHT/64.0f;

		Bitmap canvasBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(canvasBitmap);  
		Paint imagePaint = new Paint();
		imagePaint.setTextAlign(Paint.Align.CENTER); 
		imagePaint.setTextSize(24*ratio);
		Typeface plain = FontUtils.getRobotoTypeface(context, "NORMAL");
		imagePaint.setTypeface(plain);
		imagePaint.setAntiAlias(true);

		// The icon is painted before the text so that the text sits on top of it in the bitmap.
		paymentDrawable.draw(imageCanvas);
		imagePaint.setColor(0xff48980d);

		// A null or empty amount leaves the bitmap holding only the icon.
		if(!TextUtils.isEmpty(amount)){
			imageCanvas.drawText(amount, IMAGE_WIDTH/2, IMAGE_HEIGHT - 15*ratio, imagePaint);        
		} 
		// Layer 0 is the plain drawable and layer 1 is the bitmap painted above it, which carries
		// the icon and the amount text.
		Drawable[] layers = new Drawable[2];
		layers[0] = paymentDrawable;
		layers[1] = new BitmapDrawable(canvasBitmap);
		return new LayerDrawable(layers);
	}

}
