/*
 * The device stand-in: it plays the phone for a person at a terminal. It starts the replacement
 * backend, then runs the app under Robolectric and plays the phone's part: the activity manager,
 * the touch screen and the PDA's scan key, one command a line from standard input.
 */
package wuxi.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	/** Starts the backend and sets the app's two addresses before any app class loads. */
	public static void main(String[] args) throws Exception {
		Object backend = null;
		int port;
		try {
			Class<?> cls = Class.forName("wuxi.backend.Backend");
			backend = cls.getMethod("start", int.class).invoke(null, 0);
			port = (Integer) cls.getMethod("port").invoke(backend);
			System.out.println("backend on 127.0.0.1:" + port);
		} catch (ClassNotFoundException e) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			System.out.println("no backend (wuxi.backend.Backend is missing): requests will fail");
		}
		System.setProperty("wuxi.server", "http://127.0.0.1:" + port + "/StandardBluetooth");
		System.setProperty("wuxi.e8", "http://127.0.0.1:" + port);
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (backend != null) {
			backend.getClass().getMethod("stop").invoke(backend);
		}
		System.out.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** An activity on the stack, and who asked for its result. */
	private record Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
	}

	private final Clock wall = Clock.systemUTC(); // real time; System's clock is the emulated one
	private final Deque<Screen> stack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private ShadowLooper looper;
	private long realStart, fakeStart;
	private Toast lastToast;

	@Test
	public void session() throws Exception {
		app = RuntimeEnvironment.getApplication();
		looper = shadowOf(Looper.getMainLooper());
		realStart = wall.millis();
		fakeStart = SystemClock.uptimeMillis();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		show();
		boolean echo = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (echo) {
				System.out.println("> " + line);
			}
			tick();
			try {
				command(line.split("\\s+", 3));
			} catch (Throwable e) {
				report(e);
			}
			settle();
			show();
		}
	}

	private void command(String[] w) throws Exception {
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0] + "/" + w.length) {
		case "show/1":
			return;
		case "type/2":
		case "type/3":
			View field = find(arg);
			if (!(field instanceof EditText)) {
				say(field == null ? null : arg + " is not a text field");
				return;
			}
			field.requestFocus();
			((EditText) field).setText(w.length > 2 ? w[2] : "");
			return;
		case "click/2":
			View view = find(arg);
			if (view != null && !view.performClick() && !(view instanceof Checkable)) {
				say(arg + " does not answer a click");
			}
			return;
		case "item/3":
			if (w[2].matches("\\d+")) {
				item(find(arg), arg, Integer.parseInt(w[2]));
				return;
			}
			break;
		case "back/1":
			back();
			return;
		case "swipe/2":
			if (arg.equals("left") || arg.equals("right")) {
				swipe(arg.equals("left"));
				return;
			}
			break;
		case "scan/2":
			app.sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", arg));
			return;
		case "send/2":
		case "send/3":
			Intent intent = new Intent(arg);
			for (String pair : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
				String[] kv = pair.split("=", 2);
				intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
			}
			app.sendBroadcast(intent);
			return;
		default:
		}
		say("unknown command; use: show, type ID TEXT, click ID, item ID N, back, swipe left|right, "
				+ "scan CODE, send ACTION [key=value ...]");
	}

	private void item(View view, String name, int n) {
		if (view == null) {
			return;
		}
		if (!(view instanceof AdapterView)) {
			say(name + " is not a list");
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view;
		if (list.getAdapter() == null || n < 0 || n >= list.getAdapter().getCount()) {
			say(name + " has no row " + n + " (rows: " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) + ")");
		} else if (list instanceof Spinner) {
			list.setSelection(n);
		} else {
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			// a row with its own click listener takes the touch itself, as the image selector's cells do
			if (row != null && row.hasOnClickListeners()) {
				row.performClick();
			} else if (!list.performItemClick(row, n, list.getAdapter().getItemId(n)) && row != null) {
				row.performClick();
			}
		}
	}

	private void back() {
		PopupWindow popup = popup();
		Dialog dialog = dialog();
		if (popup != null) {
			popup.dismiss();
		} else if (dialog != null) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (top() != null) {
			Activity activity = top();
			boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			boolean up = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (!down && !up) {
				activity.onBackPressed();
			}
		}
	}

	/** A horizontal fling handed to the top activity, in about 60 ms of the phone's clock. */
	private void swipe(boolean left) {
		Activity activity = top();
		if (activity == null) {
			return;
		}
		int width = activity.getWindow().getDecorView().getWidth();
		float from = left ? width * 0.9f : width * 0.1f, to = left ? width * 0.1f : width * 0.9f, y = 200;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from + (to - from) * i / 6, y, 0);
			activity.onTouchEvent(event);
			event.recycle();
			looper.idleFor(Duration.ofMillis(10));
		}
	}

	/** The view of that id name: in the top pop-up or dialog first, then in the top activity. */
	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			say("no view id named " + name);
			return null;
		}
		View hidden = null;
		for (View root : roots()) {
			View view = root.findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
			hidden = hidden != null ? hidden : view;
		}
		say(hidden != null ? name + " is hidden" : "no view " + name + " on the screen");
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		if (popup() != null) {
			roots.add(popup().getContentView());
		}
		if (dialog() != null) {
			roots.add(dialog().getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller().get();
	}

	private PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() && popup.getContentView() != null
				&& owner(popup.getContentView().getContext()) == top() ? popup : null;
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == top()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static Activity owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** Lets pending work finish, playing the activity manager, until nothing more happens. */
	private void settle() {
		do {
			long end = wall.millis() + 10000, quiet = wall.millis() + 300;
			while (wall.millis() < quiet && wall.millis() < end) {
				boolean t = tick(), r = requestsInFlight();
				if (t || r) 				if (t || r) {
					quiet = wall.millis() + 300;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		} while (manage());
	}

	/** Brings the phone's clock up to real time, running what falls due; true if anything did. */
	private boolean tick() {
		long lag = (wall.millis() - realStart) - (SystemClock.uptimeMillis() - fakeStart);
		long next = looper.getNextScheduledTaskTime().toMillis();
		boolean due = !looper.isIdle() || (next > 0 && next <= SystemClock.uptimeMillis() + lag);
		try {
			looper.idleFor(Duration.ofMillis(Math.max(0, lag)));
		} catch (Throwable e) {
			report(e);
		}
		return due;
	}

	/** True while a thread other than the main one is running the app's code (a request). */
	private static boolean requestsInFlight() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			if (entry.getKey() != Thread.currentThread() && entry.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement frame : entry.getValue()) {
					if (frame.getClassName().startsWith("com.lansano.") || frame.getClassName().startsWith("net.tsz.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Starts the activities and services the app started and closes the finished ones. */
	private boolean manage() {
		boolean acted = false;
		ShadowApplication shadowApp = shadowOf(app);
		for (IntentForResult started; (started = shadowApp.getNextStartedActivityForResult()) != null;) {
			acted = true;
			shadowApp.getNextStartedActivity();
			Activity caller = top();
			ResolveInfo info = app.getPackageManager().resolveActivity(started.intent, 0);
			String name = started.intent.getComponent() != null ? started.intent.getComponent().getClassName()
					: info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
			try {
				if (name == null) {
					say("the phone has no app for " + started.intent);
					if (started.requestCode >= 0 && caller != null) {
						shadowOf(caller).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
					}
					continue;
				}
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(name).asSubclass(Activity.class), started.intent);
				if (caller != null) {
					stack.peek().controller().pause();
				}
				try {
					controller.setup();
				} catch (Throwable e) {
					if (caller != null) {
						stack.peek().controller().resume();
					}
					throw e;
				}
				if (caller != null) {
					stack.peek().controller().stop();
				}
				stack.push(new Screen(controller, started.intent, started.requestCode, caller));
			} catch (Throwable e) {
				report(e);
			}
		}
		for (Screen screen : new ArrayList<>(stack)) {
			Activity activity = screen.controller().get();
			if (!activity.isFinishing()) {
				continue;
			}
			acted = true;
			boolean wasTop = screen == stack.peek();
			try {
				if (wasTop) {
					screen.controller().pause().stop();
				}
				screen.controller().destroy();
			} catch (Throwable e) {
				report(e);
			}
			stack.remove(screen);
			try {
				if (wasTop && top() != null) {
					stack.peek().controller().restart();
				}
				if (screen.requestCode() >= 0 && screen.caller() != null && !screen.caller().isDestroyed()) {
					shadowOf(screen.caller()).receiveResult(screen.intent(), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				if (wasTop && top() != null) {
					stack.peek().controller().resume();
				}
			} catch (Throwable e) {
				report(e);
			}
		}
		for (Intent intent; (intent = shadowApp.getNextStartedService()) != null;) {
			acted = true;
			try {
				String name = intent.getComponent() != null ? intent.getComponent().getClassName()
						: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, 1);
			} catch (Throwable e) {
				report(e);
			}
		}
		for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null;) {
			ServiceController<? extends Service> service = intent.getComponent() == null ? null
					: services.remove(intent.getComponent().getClassName());
			if (service != null) {
				acted = true;
				service.destroy();
			}
		}
		return acted;
	}

	/** Prints the top window: its class, its visible texts by id name, and a new toast. */
	private void show() {
		Activity activity = top();
		PopupWindow popup = popup();
		Dialog dialog = dialog();
		if (activity == null) {
			System.out.println("[no activity: the app has closed]");
		} else {
			Object window = popup != null ? popup : dialog != null ? dialog : activity;
			String name = window.getClass().getName();
			System.out.println("[" + name.substring(name.lastIndexOf('.') + 1)
					+ (window == activity ? "" : " over " + activity.getClass().getSimpleName()) + "]");
			texts(roots().get(0), "  ");
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
		System.out.flush();
	}

	private void texts(View view, String prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		try {
			name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (RuntimeException e) {
			// a generated id has no name
		}
		if (name != null && view instanceof TextView) {
			TextView text = (TextView) view;
			String value = text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText().toString();
			System.out.println(prefix + name + ": " + value.replace('\n', ' ')
					+ (view instanceof Checkable ? ((Checkable) view).isChecked() ? " [x]" : " [ ]" : ""));
		} else if (name != null && view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(prefix + name + ": " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) + " rows");
		} else if (name != null && view.isClickable()) {
			System.out.println(prefix + name + " (clickable)");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), view instanceof AdapterView
						? prefix + "  " + (name == null ? "row" : name) + "[" + (((AdapterView<?>) view).getFirstVisiblePosition() + i) + "] "
						: prefix);
			}
		}
	}

	private static void say(String why) {
		if (why != null) {
			System.out.println("! " + why);
		}
	}

	/** An exception from the app, briefly: what it is and where it came from. */
	private static void report(Throwable e) {
		Throwable root = e;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		String at = "";
		for (StackTraceElement frame : root.getStackTrace()) {
			if (frame.getClassName().startsWith("com.lansano.") || frame.getClassName().startsWith("net.tsz.")) {
				at = " at " + frame;
				break;
			}
		}
		say("the app failed: " + root + at);
	}
}
