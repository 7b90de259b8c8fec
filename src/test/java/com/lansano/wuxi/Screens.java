package com.lansano.wuxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lansano.wuxi.baida.R;

import wuxi.backend.Backend;

/**
 * Starts the replacement backend once per JVM and points wuxi.server and wuxi.e8 at it; starts
 * the app's screens and waits on their requests. Touch this class before any activity class loads,
 * since the activities read the two settings once.
 */
public final class Screens {
	private static Backend backend;

	static {
		// Robolectric may load this class again in another class loader: the property tells.
		if (System.getProperty("wuxi.server") == null) {
			try {
				backend = Backend.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("wuxi.e8", "http://127.0.0.1:" + backend.port());
			System.setProperty("wuxi.server", "http://127.0.0.1:" + backend.port() + "/StandardBluetooth");
		}
	}

	private Screens() {
	}

	/** The backend the tests run against (null in a class loader that did not start it). */
	public static Backend backend() {
		return backend;
	}

	/** Starts a fresh backend on the port of the one a test stopped. */
	public static void restartBackend() throws IOException {
		backend = Backend.start(backend.port());
	}

	/** The manifest's launcher activity, created, started and resumed. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	public static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs a seeded courier in through the login screen, which caches the courier. */
	public static void loginAs(String username, String password) throws Exception {
		Activity login = launch();
		type(login, R.id.user_id, username);
		type(login, R.id.password, password);
		click(login, R.id.submit);
		waitFor(login::isFinishing);
		shadowOf(login).getNextStartedActivity();
	}

	/** The activity that from started last, created, started and resumed. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing started");
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of a finished activity to the one that started it for a result. */
	public static void returnResult(Activity finished, Activity to) {
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
