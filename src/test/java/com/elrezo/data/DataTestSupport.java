package com.elrezo.data;

import static com.elrezo.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;

import org.robolectric.Robolectric;

import server.StubServer;

/**
 * The data area's use of AppTestSupport: a signed-in app (the launcher's sign-in, without the
 * overview), screens opened with the intents the app builds, and the stand-in's request log.
 */
class DataTestSupport {

	/**
	 * Starts the stand-in, signs in from the launcher, waits for the sign-in's downloads and
	 * returns the launcher activity.
	 */
	static PIAFirstActivity signedIn() throws Exception {
		startServer();
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		typeAndSignIn(login, "user@example.com", "secret1");
		waitUntil("sign-in", login::isFinishing);
		waitForBackgroundWork();
		return first;
	}

	/** The provider list the sign-in downloads, which the add-account screens read from the cache. */
	static void waitForProviderList(Activity activity) {
		waitUntil("the provider list", () -> DataProvider.getInstance(activity).isCached(Urls.INITIAL_PROVIDERS_LIST));
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitForText(Activity activity, String text) {
		waitUntil("'" + text + "' on " + activity.getClass().getSimpleName() + " " + texts(activity), () -> texts(activity).contains(text));
	}

	/** The last request for the path (a trailing '/' ignored), or null. */
	static StubServer.Request request(String path) {
		StubServer.Request found = null;
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.equals(path) || request.path.equals(path + "/")) {
				found = request;
			}
		}
		return found;
	}

	static StubServer.Request waitForRequest(String path) {
		waitUntil("request " + path + " in " + StubServer.requests(), () -> request(path) != null);
		return request(path);
	}

	/** Clicks the list row whose texts include the text, as a tap does. */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row '" + text + "' in " + texts(list));
	}

	/** The view under the root that shows exactly this text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static <T extends Activity> T nextOf(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		return next(from, type);
	}
}
