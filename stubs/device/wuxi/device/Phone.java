/*
 * The device stand-in: it plays the phone for a person at a terminal. It starts the replacement
 * backend, then runs the app under Robolectric and plays the phone's part, one command a line from
 * standard input: the activity manager, the touch screen, the PDA's scan key, the back camera, the
 * gallery, the camera app, Bluetooth and a scale, the position and the clock.
 */
package wuxi.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.baidu.location.LocationClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.mivevio.service.CaptureService;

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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
	private final Set<BluetoothDevice> scales = new LinkedHashSet<>();
	private long lastAdded; // the gallery's newest picture, in seconds

	@Test
	public void session() throws Exception {
		app = RuntimeEnvironment.getApplication();
		looper = shadowOf(Looper.getMainLooper());
		realStart = wall.millis();
		fakeStart = SystemClock.uptimeMillis();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing back
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		MediaStoreWithScanner store = new MediaStoreWithScanner(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")));
		store.attachInfo(app, media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		launch();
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
			// A real phone's clock runs on its own, but this one moves only when tick or a looper
			// idle runs. Timers therefore fall due at the next command, settle or wait, and the
			// clock catches up by the real time that has passed since then.
			tick();
			freshSocket();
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
			if (view != null && !view.isEnabled()) {
				say(arg + " is disabled");
			} else if (view != null && !view.performClick() && !(view instanceof Checkable)) {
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
		case "swipe/3":
			if (arg.equals("left") || arg.equals("right")) {
				View under = w.length > 2 ? find(w[2]) : null;
				if (w.length == 2 || under != null) {
					swipe(arg.equals("left"), under);
				}
				return;
			}
			break;
		case "pull/2":
			if (arg.equals("down") || arg.equals("up")) {
				pull(arg.equals("down"));
				return;
			}
			break;
		case "scan/2":
			if (CaptureService.scanGpio == null || !CaptureService.scanGpio.isPowerOn()) {
				say("the scan head has no power: it reads nothing");
			} else {
				app.sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", arg));
			}
			return;
		case "camera/2":
			camera(arg);
			return;
		case "picture/2":
			picture(new File(arg));
			return;
		case "scale/2":
			// A real scale is paired through the Bluetooth settings and has its own address. Here
			// it joins the bonded list at once, with an address made from how many scales came
			// before it: the first gets 00:11:22:33:44:00 and the second 00:11:22:33:44:01.
			BluetoothDevice scale = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", scales.size()));
			shadowOf(scale).setName(arg);
			scales.add(scale);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(scales);
			return;
		case "weigh/2":
		case "weigh/3":
			BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
			if (socket == null || !socket.isConnected()) {
				say("no scale is connected");
			} else {
				shadowOf(socket).getInputStreamFeeder().write((w.length > 2 ? arg + " " + w[2] : arg).concat("\r\n").getBytes(StandardCharsets.UTF_8));
			}
			return;
		case "bluetooth/2":
			if (arg.equals("on") || arg.equals("off")) {
				bluetooth(arg.equals("on"));
				return;
			}
			break;
		case "locate/3":
			String[] where = (arg + " " + w[2]).split("\\s+", 3);
			if (where.length == 3 && where[0].matches("-?[\\d.]+") && where[1].matches("-?[\\d.]+")) {
				locate(Double.parseDouble(where[0]), Double.parseDouble(where[1]), where[2]);
				return;
			}
			break;
		case "wait/2":
			if (arg.matches("\\d+(\\.\\d+)?")) {
				for (long end = wall.millis() + (long) (Double.parseDouble(arg) * 1000); wall.millis() < end;) {
					tick();
					Thread.sleep(20);
				}
				return;
			}
			break;
		case "launch/1":
			if (stack.isEmpty()) {
				launch();
			}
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
		say("unknown command; use: show, type ID TEXT, click ID, item ID N, back, swipe left|right [ID], pull down|up, "
				+ "scan CODE, send ACTION [key=value ...], camera CODE, picture FILE, scale NAME, weigh TEXT, "
				+ "bluetooth on|off, locate LAT LON CITY, wait SECONDS, launch");
	}

	private void launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Shows the camera the top screen has open a frame (NV21, its preview size) holding CODE as a barcode. */
	private void camera(String code) {
		Camera camera = null;
		for (Class<?> cls = top() == null ? Object.class : top().getClass(); cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.getType() == Camera.class && camera == null) {
					camera = ReflectionHelpers.getField(top(), field.getName());
				}
			}
		}
		if (camera == null || shadowOf(camera).isReleased() || !shadowOf(camera).isPreviewing()) {
			say("no camera is open");
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A real camera hands a frame to the preview callback for as long as the preview runs;
		// this camera command hands over exactly one. The frame is the NV21 size of the preview:
		// for 640 by 480 that is 307200 luma bytes plus 153600 chroma bytes, 460800 in all. It is
		// white, with the code drawn as black bars into the luma plane only, 20 pixels from the
		// left and a quarter of the height down.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					frame[(y + size.height / 4) * size.width + x + 20] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Copies an image file of this machine into the gallery as its newest picture. */
	private void picture(File file) throws Exception {
		if (!file.isFile()) {
			say("no file " + file);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = open(uri)) {
			Files.copy(file.toPath(), out);
		}
		added(uri);
	}

	/** Writes the file behind a file: or media store uri. */
	private OutputStream open(Uri uri) throws Exception {
		File file = new File(uri.getPath());
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			try (Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
				cursor.moveToFirst();
				file = new File(cursor.getString(0));
			}
		}
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	/** Dates a picture in the gallery as added now, after every earlier one. */
	private void added(Uri uri) {
		// Android stamps DATE_ADDED with the second of insertion, so two pictures added in one
		// second share it. Here each picture gets a later value than the one before: with
		// lastAdded at 1000 and the clock at second 1000, the next picture gets 1001.
		lastAdded = Math.max(lastAdded + 1, wall.millis() / 1000);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATE_ADDED, lastAdded);
		app.getContentResolver().update(uri, values, null, null);
	}

	/** The camera app: a picture into EXTRA_OUTPUT, which the gallery then holds too. */
	private int takePicture(Intent intent) throws Exception {
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real camera app given no EXTRA_OUTPUT returns a small bitmap in the result's data
		// extra. This one answers RESULT_CANCELED instead, and when an output is given it writes a
		// single-colour 320 by 240 JPEG.
		if (output == null) {
			return Activity.RESULT_CANCELED;
		}
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff4a7fb5);
		try (OutputStream out = open(output)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (ContentResolver.SCHEME_CONTENT.equals(output.getScheme())) {
			added(output);
		}
		return Activity.RESULT_OK;
	}

	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	/** The scale's socket, once closed, gives way to a new one for the next connection. */
	private static void freshSocket() {
		// Robolectric keeps one socket for all connections in a static field. Once that socket is
		// closed, clearing the field lets the next connection get a new socket, as each connection
		// on a phone does.
		BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
		Object state = socket == null ? null : ReflectionHelpers.getField(shadowOf(socket), "state");
		if ("CLOSED".equals(String.valueOf(state))) {
			ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		}
	}

	/** The phone's position, and the city its geocoder gives for it to the running location clients. */
	private void locate(double latitude, double longitude, String city) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		// Only the GPS provider's last known position changes, and it is dated by the emulated
		// clock. Unlike on a phone, no location listener is told of the change, and the other
		// providers keep what they had.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		for (ServiceController<? extends Service> service : services.values()) {
			for (Field field : service.get().getClass().getDeclaredFields()) {
				if (field.getType() == LocationClient.class && ReflectionHelpers.getField(service.get(), field.getName()) != null) {
					LocationClient client = ReflectionHelpers.getField(service.get(), field.getName());
					shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(List.of(address));
				}
			}
		}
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
			if (row == null || row.getBottom() > list.getHeight()) { // below the fold: brought into view first
				list.setSelection(n);
				looper.idleFor(Duration.ofMillis(50)); // its layout pass
				row = list.getChildAt(n - list.getFirstVisiblePosition());
			}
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

	/**
	 * A horizontal fling through the top activity's window, in about 60 ms of the phone's clock:
	 * across the middle of the view ID, or without one, across the top of the screen, where the
	 * title bars hold mostly plain text.
	 */
	private void swipe(boolean left, View under) {
		Activity activity = top();
		if (activity == null) {
			return;
		}
		View window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		(under != null ? under : window).getLocationInWindow(at);
		float width = under != null ? under.getWidth() : window.getWidth();
		float y = at[1] + (under != null ? under.getHeight() / 2f : window.getHeight() * 0.05f);
		drag(activity, at[0] + width * (left ? 0.75f : 0.25f), y, at[0] + width * (left ? 0.25f : 0.75f), y);
	}

	/** A slow vertical drag through the middle of the top activity's window. */
	private void pull(boolean down) {
		Activity activity = top();
		if (activity == null) {
			return;
		}
		View window = activity.getWindow().getDecorView();
		float x = window.getWidth() / 2f, from = window.getHeight() * (down ? 0.3f : 0.7f), to = window.getHeight() * (down ? 0.7f : 0.3f);
		drag(activity, x, from, x, to);
		looper.idleFor(Duration.ofMillis(300)); // the fling that may follow
	}

	private void drag(Activity activity, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fromX + (toX - fromX) * i / 6, fromY + (toY - fromY) * i / 6, 0);
			activity.dispatchTouchEvent(event);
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
			// a service's window (a system alert) stands over every activity
			Context owner = owner(shown.get(i).getContext());
			if (shown.get(i).isShowing() && (owner == top() || owner instanceof Service)) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The activity or service whose window this is. */
	private static Context owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity) && !(context instanceof Service)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	/** Lets pending work finish, playing the activity manager, until nothing more happens. */
	private void settle() {
		do {
			long end = wall.millis() + 10000, quiet = wall.millis() + 300;
			while (wall.millis() < quiet && wall.millis() < end) {
				boolean t = tick(), r = requestsInFlight();
				if (t || r) {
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
		// On Android the system starts an activity when startActivity is called. Under Robolectric
		// the intent is only recorded, and recorded starts become screens on the stack here, on
		// each settle pass. The caller is paused before the new screen's setup and stopped after
		// it.
		for (IntentForResult started; (started = shadowApp.getNextStartedActivityForResult()) != null;) {
			acted = true;
			shadowApp.getNextStartedActivity();
			Activity caller = top();
			ResolveInfo info = app.getPackageManager().resolveActivity(started.intent, 0);
			String name = started.intent.getComponent() != null ? started.intent.getComponent().getClassName()
					: info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
			try {
				if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()) && started.requestCode >= 0 && caller != null) {
					shadowOf(caller).receiveResult(started.intent, takePicture(started.intent), null);
					continue;
				}
				// Android shows the person a prompt here, which they may decline, giving
				// RESULT_CANCELED. In this session the request is always granted without asking.
				if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction()) && started.requestCode >= 0 && caller != null) {
					bluetooth(true); // the person agrees
					shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, null);
					continue;
				}
				// On Android, an intent that no app handles makes startActivity throw
				// ActivityNotFoundException, and an implicit intent may resolve to another app's
				// activity. Here any implicit start outside this app's package is refused with a
				// message, and a request for a result gets RESULT_CANCELED.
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
					visible(caller, false);
				}
				visible(controller.get(), true);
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
					visible(top(), true);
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
				// Android gives every start of a service a new, rising start id. Here every start
				// gets start id 1 and flags 0.
				service.withIntent(intent).startCommand(0, 1);
			} catch (Throwable e) {
				report(e);
			}
		}
		for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null;) {
			if (intent.getComponent() != null && services.containsKey(intent.getComponent().getClassName())) {
				acted = true;
				destroy(intent.getComponent().getClassName());
			}
		}
		for (Map.Entry<String, ServiceController<? extends Service>> service : new ArrayList<>(services.entrySet())) {
			if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
				acted = true;
				destroy(service.getKey());
			}
		}
		return acted;
	}

	/** Destroys a service and, as Android does, removes the windows it leaves. */
	private void destroy(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		Service service = controller.get();
		try {
			controller.destroy();
		} catch (Throwable e) {
			report(e);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (owner(dialog.getContext()) == service && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/** Shows or hides an activity's window, as the window manager does, for the views that run only while shown. */
	private static void visible(Activity activity, boolean shown) {
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(shown ? View.VISIBLE : View.GONE);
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
		if (view instanceof TextView && (name != null || ((TextView) view).length() > 0)) {
			TextView text = (TextView) view;
			String value = text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText().toString();
			System.out.println(prefix + (name != null ? name + ": " : "- ") + value.replace('\n', ' ')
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

	/** The media store of the phone, which also answers the media scanner's call for a file. */
	private static final class MediaStoreWithScanner extends ContentProvider {
		private final ContentProvider store;

		MediaStoreWithScanner(ContentProvider store) {
			this.store = store;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Only the scan_file method is answered here. Android's media provider handles other
			// call methods as well, and those get null from this provider.
			if (!"scan_file".equals(method)) {
				return null;
			}
			File file = new File(path);
			Bundle out = new Bundle();
			Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			try (Cursor known = store.query(images, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null)) {
				if (known.moveToFirst()) {
					out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(images, known.getLong(0)));
					return out;
				}
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			Uri uri = store.insert(images, values);
			values.clear();
			values.put(MediaStore.MediaColumns.DATA, path); // the file where it is
			store.update(uri, values, null, null);
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return store.query(uri, projection, selection, args, order);
		}

		@Override
		public String getType(Uri uri) {
			return store.getType(uri);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return store.insert(uri, values);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return store.delete(uri, selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return store.update(uri, values, selection, args);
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
