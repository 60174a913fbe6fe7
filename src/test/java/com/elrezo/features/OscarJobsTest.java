/*
 * Covers bill scanning and scanned-bill accounts. setUp starts StubServer, gives the device a
 * camera, signs in and clears requests, so each test's request checks see only its own traffic.
 * The camera itself never runs: the test writes a JPEG into the Volatile cache under a URI and
 * returns that URI as the camera's result, and the review, processing and upload steps follow from
 * there. Account details are also placed in Volatile, so replacing the cached parsed XML acts as a
 * refresh for an open screen.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrezo.R;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.ProcessingActivity;
import com.elrezo.check.oscar.ScanOrManualActivity;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.oscar.accountDetails.data.OscarAccountDetailsSaxHandler;
import com.elrezo.check.oscar.additionalData.OscarAccountNumberActivity;
import com.elrezo.check.oscar.picture.CameraActivity;
import com.elrezo.check.oscar.picture.ReviewPictureActivity;
import com.elrezo.check.overview.OverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;

import server.StubServer;

/**
 * Scanning a bill (the camera is a device: the test hands over the picture it would take), the
 * scanned bill's details, and the account number a scanned bill's payment still needs.
 */
@RunWith(RobolectricTestRunner.class)
public class OscarJobsTest {

	/**
	 * This is the signed-in overview; each test opens its screen from it.
	 */
	private OverviewActivity _overview;

	@Before
	public void setUp() throws Exception {
		startServer();
		// Robolectric's package manager reports the camera feature only once it is set here, and
		// the scan path needs it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		_overview = signIn("user@example.com", "secret1");
		StubServer.clearRequests();
	}

	@Test
	public void aScannedBillIsUploadedAndItsBillPayOpens() {
		// The manual button is tried first and opens the pay-anyone screen. The scan button is
		// then pressed on the same scan screen.
		shadowOf(_overview).clickMenuItem(R.id.action_bar_scan);
		ScanOrManualActivity scan = next(_overview, ScanOrManualActivity.class);
		scan.findViewById(R.id.bill_scan_or_manual_manual_button).performClick();
		next(scan, PayAnyoneActivity.class);

		scan.findViewById(R.id.bill_scan_or_manual_scan_button).performClick();
		Intent camera = shadowOf(scan).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// the camera's result: a JPEG where its picture callback keeps it
		Bitmap picture = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 80 is used both to compress and as the RESULT_PICTURE_QUALITY extra, and the
		// upload is expected to carry quality=80.
		picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		Uri uri = Uri.parse("bytes://oscar/image");
		// The bytes are stored in Volatile under the URI, so the screens after the camera can load
		// the picture by URI.
		Volatile.getInstance(scan).setData(uri, jpeg.toByteArray());
		Intent taken = new Intent().putExtra(CameraActivity.RESULT_PICTURE_DATA, uri).putExtra(CameraActivity.RESULT_PICTURE_QUALITY, 80);
		shadowOf(scan).receiveResult(camera, ScanOrManualActivity.RESULT_PICTURE_TAKEN_CODE, taken);

		ReviewPictureActivity review = next(scan, ReviewPictureActivity.class);
		assertTrue(texts(review).containsAll(List.of("Retake", "Looks good")));
		review.findViewById(R.id.oscar_camera_preview_green_button).performClick();
		// The review screen's result is handed back to scan, which then starts processing.
		returnResult(review, scan);

		// the processing screen's sweeping line animates for ever
		ShadowChoreographer.setPaused(true);
		// With the choreographer paused, the endless animation no longer keeps the main looper
		// busy, so the wait on isFinishing can end.
		ProcessingActivity processing = next(scan, ProcessingActivity.class);
		waitUntil("the upload", processing::isFinishing);
		StubServer.Request upload = request("/mobile/finance/uploadOscarBill.htm");
		assertEquals("PUT", upload.method);
		assertEquals("80", upload.param("quality"));
		assertTrue(upload.param("(body)").endsWith("image/jpeg"));

		// The processing result goes back to scan, which opens bill pay for the scanned account,
		// 205.
		returnResult(processing, scan);
		waitUntil("bill pay", () -> shadowOf(scan).peekNextStartedActivity() != null);
		Intent billPay = shadowOf(scan).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), billPay.getComponent().getClassName());
		assertEquals("205", ((BillBean) billPay.getSerializableExtra("billBean")).getAccountID());
	}

	@Test
	public void theScannedBillsDetailsShowItsStatusStatementAndButtons() {
		interrupt(_overview, "app://interupt/showAccountDetails?accountID=205&accountSubID=1&accountType=oscar");
		OscarAccountDetailsActivity details = next(_overview, OscarAccountDetailsActivity.class);
		waitUntil("the details", () -> texts(details).contains("Harbor Phone Service"));
		assertTrue(texts(details).containsAll(List.of("Scanned bill", "Bill received Dec 12", "$61.40 due Dec 28", "Pay bill", "Delete")));

		ImageView statement = (ImageView) details.findViewById(R.id.oscar_account_details_statement);
		// The statement gets its click listener only once its data is in, so waiting on
		// hasOnClickListeners also covers the getStatement request.
		waitUntil("the statement", statement::hasOnClickListeners);
		assertTrue(requested("/mobile/finance/getStatement.htm"));
		statement.performClick();
		Intent page = shadowOf(details).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getExtras().toString().contains("getStatement.htm?accountID=205"));

		((android.view.ViewGroup) details.findViewById(R.id.oscar_account_details_buttons)).getChildAt(1).performClick();
		// Child 1 of the buttons row is Delete; tapping it must send a delete for account 205.
		waitUntil("the delete", () -> requested("/api/android/accounts/delete/205"));
	}

	@Test
	public void leavingAndReturningToTheCameraShowsOnePreview() {
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, CameraActivity.getCreationIntent(_overview)).setup();
		camera.pause().resume();
		// A pause and resume must not add a second preview view to camera_preview.
		assertEquals(1, ((FrameLayout) camera.get().findViewById(R.id.camera_preview)).getChildCount());
	}

	@Test
	public void aSecondStatusLineThatArrivesOnRefreshIsShown() throws Exception {
		// Reads the XML that the server serves for account 205 and puts the common server address
		// in place of the file's host placeholder.
		String xml = Files.readString(StubServer.dataDir().toPath().resolve("mobile/finance/getOscarAccountDetailsXML.htm.accountID=205.xml"))
				.replace("http://{host}", LoginManager.commonServer);
		Uri url = OscarAccountDetailsActivity.getUrl("205");
		// The first cached copy drops the received date and the second-line element, so the screen
		// first shows no due line.
		Volatile.getInstance(_overview).setData(url, SaxUtil.parseXml(xml.replace(" Dec 12", "").replaceAll("<second-line.*</second-line>", ""), new OscarAccountDetailsSaxHandler()));
		interrupt(_overview, "app://interupt/showAccountDetails?accountID=205&accountSubID=1&accountType=oscar");
		OscarAccountDetailsActivity details = next(_overview, OscarAccountDetailsActivity.class);
		waitUntil("the details", () -> texts(details).contains("Bill received"));

		// the refreshed details bring the due line
		Volatile.getInstance(details).setData(url, SaxUtil.parseXml(xml, new OscarAccountDetailsSaxHandler()));
		waitUntil("the refresh", () -> texts(details).contains("Bill received Dec 12"));
		assertTrue(texts(details).contains("$61.40 due Dec 28"));
	}

	@Test
	public void theMissingAccountNumberIsSentWithThePaymentsReference() {
		interrupt(_overview, "app://interupt/oscarAdditionalDataRequired?accountID=205&accountSubID=1");
		OscarAccountNumberActivity screen = next(_overview, OscarAccountNumberActivity.class);
		assertTrue(texts(screen).containsAll(List.of("Harbor Phone Service", "Enter your account number")));
		// The send button stays disabled until an account number has been typed.
		assertFalse(screen.findViewById(R.id.oscar_account_number_button).isEnabled());

		((EditText) screen.findViewById(R.id.oscar_account_number_input)).setText("5550001234");
		screen.findViewById(R.id.oscar_account_number_button).performClick();
		// The answer is shown as an AlertDialog, so its appearance marks that the request has come
		// back.
		waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

		StubServer.Request sent = request("/mobile/finance/oscar/setAdditionalData.htm");
		// The user never types the referenceID R-1005; it is sent along with the account number
		// the user typed.
		assertParams(sent, "accountID", "205", "subAccountID", "1", "accountNumber", "5550001234", "referenceID", "R-1005");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your account number was successfully updated."));
	}
}
