package com.elrezo.app;

import static com.elrezo.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * What the app area's tests share on top of AppTestSupport: waiting by the clock, and broadcasts
 * delivered to the receivers the manifest declares for them.
 */
class AppJobs {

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
}
