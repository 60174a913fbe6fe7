package com.elrezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.AndroidBlockingQueue;
import com.elrezo.android.AndroidTask;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAFirstActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.dialogs.InserIPDialog;
import com.elrezo.check.overview.OverviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import server.StubServer;

/**
 * Shared test support: the stand-in server in this process (its data changed for a test where
 * needed), the app pointed at it through its own server switch (InserIPDialog), sign-in from the
 * launcher, waiting for background work, links, taps and typing as a user gives them, the texts a
 * screen shows and the requests the stand-in received.
 */
public class AppTestSupport {

	/**
	 * The app's singletons that keep the Application they were made with: each test starts without
	 * them.
	 */
	private static final String[] SINGLETONS = { "applicationContextSingeltons.DataProvider", "applicationContextSingeltons.Reporter",
			"applicationContextSingeltons.ResourcesPreloader", "android.JobRunnerService", "android.network.NetworkManager", "android.manager.APIManager",
			"android.manager.RefreshManager", "android.data.user.UserDataProvider", "android.data.cache.layers.Persistent",
			"android.data.cache.layers.Web", "android.data.cache.layers.ForcedWeb", "android.data.cache.layers.Volatile",
			"android.crypto.Crypto", "android.crypto.AsymetricParamEncryptor", "check.provider.DatabaseHelper",
			"check.services.backgroundTasksExecution.BackgroundTasksRunner", "check.billpay.paymentHub.PaymentHubPreFetch",
			"check.billpay.CvvBackGroundRunner", "check.oscar.OscarHelper", "check.oneux.zip.CreatePayeesManager" };

	/**
	 * Call first in each test: gives the device a phone's heap, starts the stand-in on a free port,
	 * forgets earlier requests, and points the app at it as InserIPDialog does for Server.OTHER.
	 */
	public static int startServer() throws IOException {
		// a phone's heap: Robolectric's default makes the app take its low-memory paths
		ShadowSystemProperties.override("dalvik.vm.heapsize", "256m");
		int port = StubServer.start(0);
		StubServer.clearRequests();
		InserIPDialog.setHost("127.0.0.1:" + port);
		return port;
	}

	/**
	 * Serves the stand-in's data with one file changed, as the server would answer another user:
	 * a copy of the data folder where the file (its path under the folder) is the edit's result.
	 * The usual data comes back after the test.
	 */
	public static void serveDataWith(String file, UnaryOperator<String> edit) throws IOException {
		Path data = StubServer.dataDir().toPath();
		Path copy = Files.createTempDirectory("stand-in-data");
		try (Stream<Path> paths = Files.walk(data)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = copy.resolve(data.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		Path changed = copy.resolve(file);
		Files.writeString(changed, edit.apply(Files.exists(changed) ? Files.readString(changed) : ""));
		System.setProperty(StubServer.DATA_PROPERTY, copy.toString());
	}

	/**
	 * Runs after every test (TestPIAApplication), before Robolectric resets the main looper: stops
	 * the stand-in (back to its usual data), waits for the background work the test left to end,
	 * stops the app's worker threads and drops its singletons. Robolectric gives each test a new Application but keeps
	 * static fields and threads, so without this a test's threads would send requests, take
	 * LoginJob.LOCK and make singletons with its Application while the next test runs.
	 */
	public static void afterTest() {
		StubServer.stop();
		System.clearProperty(StubServer.DATA_PROPERTY);
		long end = System.currentTimeMillis() + 20000;
		for (List<String> busy = busyThreads(); !busy.isEmpty(); busy = busyThreads()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("background work still running 20 s after the test:\n" + String.join("\n", busy));
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		stopJobRunner();
		for (String name : SINGLETONS) {
			try {
				Class<?> type = Class.forName("com.elrezo." + name);
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// not in the build
			}
		}
		// what the app itself clears when a user is deleted (AbstractActivity.doOnDeleteUser)
		TempCacheManager.getInstance().clear();
		LimitationsManager.clearLimitations();
	}

	/**
	 * Waits until the app's background work has ended: no thread runs its code (JobRunnerService
	 * workers waiting for a job aside), its job queues are empty and the main looper has run what
	 * was posted to it.
	 */
	public static void waitForBackgroundWork() {
		waitUntil("the background work to end", () -> busyThreads().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Threads running the app's code, other than JobRunnerService workers waiting for a job. */
	private static List<String> busyThreads() {
		List<String> busy = new ArrayList<String>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			StackTraceElement[] stack = entry.getValue();
			// a thread the app has just started (new Thread(job)) has no frames yet
			boolean app = stack.length == 0 && thread.getState() == Thread.State.RUNNABLE && thread.getName().startsWith("Thread-");
			// a worker waiting in AndroidBlockingQueue.take, not one woken for a job
			int top = 0;
			while (top < stack.length && stack[top].getClassName().equals(Object.class.getName())) {
				top++;
			}
			boolean idle = top > 0 && top < stack.length && stack[top].getClassName().equals(AndroidBlockingQueue.class.getName())
					&& stack[top].getMethodName().equals("take") && thread.getState() == Thread.State.WAITING;
			for (StackTraceElement frame : stack) {
				app |= frame.getClassName().startsWith("com.elrezo.");
			}
			if (thread != Thread.currentThread() && app && !idle) {
				StringBuilder trace = new StringBuilder(thread.getName());
				for (StackTraceElement frame : stack) {
					trace.append("\n\tat ").append(frame);
				}
				busy.add(trace.toString());
			}
		}
		for (AndroidTask task : jobRunnerTasks()) {
			if (!task.getInQueue().isEmpty()) {
				busy.add(task.getName() + " has jobs waiting");
			}
		}
		return busy;
	}

	/** The four queues of the test's JobRunnerService, if it was made. */
	private static List<AndroidTask> jobRunnerTasks() {
		List<AndroidTask> tasks = new ArrayList<AndroidTask>();
		try {
			Field instance = JobRunnerService.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			Object runner = instance.get(null);
			for (Field field : JobRunnerService.class.getDeclaredFields()) {
				if (runner != null && field.getType() == AndroidTask.class) {
					field.setAccessible(true);
					tasks.add((AndroidTask) field.get(runner));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return tasks;
	}

	/** Ends the worker threads of the test's JobRunnerService. */
	private static void stopJobRunner() {
		try {
			Field pool = AndroidTask.class.getDeclaredField("_threadPool");
			pool.setAccessible(true);
			for (AndroidTask task : jobRunnerTasks()) {
				task.shutdown();
				for (Thread thread : (Thread[]) pool.get(task)) {
					thread.join(1000);
				}
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper (where the app's callbacks land), its clock moving 20 ms a round, until
	 * the condition holds; background threads run meanwhile. Fails after 20 s.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits for the given activity to start another one, and creates that (up to resumed) as
	 * Android would.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		waitUntil(from.getClass().getSimpleName() + " to start " + type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(from.getClass().getSimpleName() + " started " + intent + ", not " + type.getSimpleName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens a link from the screen the way the app runs the server's interrupt links. */
	public static void interrupt(Activity from, String link) {
		new WebViewInteruptClient((AbstractActivity) from).doInterupt(null, link);
	}

	/** Taps the list row that shows the text, as a finger does. */
	public static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).stream().anyMatch(t -> t.trim().equals(text))) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts(list));
	}

	/** Creates the screen (up to resumed) from the intent the app builds for it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Hands a finished activity's result to the activity that started it.
	 */
	public static void returnResult(Activity finished, Activity host) {
		shadowOf(host).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Starts the app from its launcher; a new user lands on sign-in.
	 */
	public static PIAFirstActivity launch() {
		return Robolectric.buildActivity(PIAFirstActivity.class).setup().get();
	}

	/**
	 * Types the user name and password into the sign-in screen and taps its button.
	 */
	public static void typeAndSignIn(PIALoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.username)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}

	/** Signs in on the sign-in screen the launcher opens, and waits for the sign-in to end. */
	private static PIALoginActivity signInFrom(PIAFirstActivity first, String user, String password) {
		PIALoginActivity login = next(first, PIALoginActivity.class);
		typeAndSignIn(login, user, password);
		waitUntil("sign-in to finish", login::isFinishing);
		return login;
	}

	/**
	 * From the launcher through sign-in to the overview, with its first data bound and the
	 * downloads the sign-in started done.
	 */
	public static OverviewActivity signIn(String user, String password) {
		return signIn(launch(), user, password);
	}

	/** As signIn(user, password), from the launcher given. */
	public static OverviewActivity signIn(PIAFirstActivity first, String user, String password) {
		returnResult(signInFrom(first, user, password), first);
		OverviewActivity overview = next(first, OverviewActivity.class);
		waitUntil("the overview data", () -> DataProvider.getInstance(overview).isCached(Urls.OVERVIEW));
		waitForBackgroundWork();
		return overview;
	}

	/**
	 * Starts the stand-in and signs the user in from the launcher, without going on to the
	 * overview; returns the launcher, with the sign-in's downloads done, for starting screens.
	 */
	public static PIAFirstActivity signedIn(String user) throws IOException {
		startServer();
		PIAFirstActivity first = launch();
		signInFrom(first, user, "secret1");
		waitForBackgroundWork();
		return first;
	}

	/** The first view under the root (the root included), in layout order, of the type. */
	public static <T extends View> T find(View root, Class<T> type) {
		return find(root, type, view -> true);
	}

	/** The first view under the root (the root included), in layout order, of the type that passes the test. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Types the text into the screen's field. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the row of a settings-style list (R.id.list) whose item has the given id. */
	public static void clickItem(Activity activity, String id) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ListItemBean && id.equals(((ListItemBean) item).getID())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no list item " + id);
	}

	/** The last request the stand-in received for the path (a trailing '/' ignored), or null. */
	public static StubServer.Request request(String path) {
		StubServer.Request found = null;
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.equals(path) || request.path.equals(path + "/")) {
				found = request;
			}
		}
		return found;
	}

	/** Asserts the request's parameters, given as name, value, name, value... */
	public static void assertParams(StubServer.Request request, String... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (!namesAndValues[i + 1].equals(request.param(namesAndValues[i]))) {
				throw new AssertionError(namesAndValues[i] + ": expected " + namesAndValues[i + 1] + " but was " + request.param(namesAndValues[i]));
			}
		}
	}

	public static boolean requested(String path) {
		return request(path) != null;
	}

	/**
	 * The texts of the shown TextViews (buttons and fields included) under the view, in layout
	 * order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the items the screen's action bar shows. */
	public static List<String> menuTexts(Activity activity) {
		return texts(find(activity.getWindow().getDecorView(), ActionMenuView.class));
	}
}
