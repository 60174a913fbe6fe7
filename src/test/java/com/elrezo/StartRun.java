package com.elrezo;

import android.app.Dialog;

import com.elrezo.check.overview.OverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * Not a test (its name keeps it out of the test run): `mvn -q test -Dtest=StartRun` starts the
 * stand-in server, points the app at it through its server switch, starts the app from its
 * launcher, signs in, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void run() throws Exception {
		AppTestSupport.startServer();
		OverviewActivity overview = AppTestSupport.signIn("user@example.com", "secret1");
		System.out.println("=== the screen after signing in (" + overview.getClass().getSimpleName() + "):");
		System.out.println(String.join("\n", AppTestSupport.texts(overview)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== and the dialog on top of it:");
			System.out.println(String.join("\n", AppTestSupport.texts(dialog.getWindow().getDecorView())));
		}
		StubServer.stop();
	}
}
