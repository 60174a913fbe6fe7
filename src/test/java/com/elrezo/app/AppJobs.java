package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import com.elrezo.R;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app area's tests share on top of AppTestSupport: a signed-in launcher to start
 * screens from, broadcasts delivered to the receivers the manifest declares for them, and a
 * click on a settings-style list item by its id.
 */
class AppJobs {

	/**
	 * Signs in from the launcher and returns it, signed in and with the sign-in's downloads done,
	 * for starting screens.
	 */
	static PIAFirstActivity signedIn(String user) throws Exception {
		startServer();
		PIAFirstActivity first = launch();
		PIALoginActivity login = next(first, PIALoginActivity.class);
		typeAndSignIn(login, user, "secret1");
		waitUntil("sign-in to finish", login::isFinishing);
		waitForBackgroundWork();
		return first;
	}

	/**
	 * Runs the main looper for the time given, by the wall clock and by its own clock, so
	 * background work, its callbacks and delayed posts can run.
	 */
	static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long run = 0; run < millis || System.currentTimeMillis() < end; run += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Delivers the broadcast as the system would: to each receiver whose manifest filter takes
	 * the intent.
	 */
	static void broadcast(Intent intent) throws Exception {
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
			receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row whose item has the given id. */
	static void clickItem(Activity activity, String id) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItemBean && id.equals(((ListItemBean) item).getID())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no list item " + id);
	}

	static ListItemBean item(Activity activity, String id) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItemBean && id.equals(((ListItemBean) item).getID())) {
				return (ListItemBean) item;
			}
		}
		return null;
	}
}
