/*
 * Robolectric tests of MainActivity and the query screens it leads to. openMain logs in, writes a
 * notice into the wuxi preferences and only then builds the screen, and it keeps the controller so
 * tests can pause or recreate it. started taps a view and returns the class name of the activity
 * that tap launched. The other tests drive scan broadcasts, the number dialog and the back key,
 * and count timer threads and scan receivers after recreation.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;
	private Activity main;

	@Before
	public void openMain() throws Exception {
		Screens.loginAs("zhangsan", "123456");
		// The notice is committed before setup so the screen finds it when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("wuxi", 0).edit()
				.putString("content", "今日有雨").commit();
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
	}

	private String started(int button) {
		main.findViewById(button).performClick();
		// getNextStartedActivity consumes the intent, so consecutive calls to started each see
		// only their own launch.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheCourierTheMessageTheCityAndFlipsThePictures() throws Exception {
		assertEquals("张三", ((TextView) main.findViewById(R.id.index_text)).getText().toString());
		assertEquals("今日有雨", ((TextView) main.findViewById(R.id.tv_notice_edit)).getText().toString());
		// The city is written after the screen exists, so the test waits for the screen to pick it
		// up later.
		AppCache.putString("city", "无锡市");
		Screens.waitFor(() -> "无锡市".equals(((TextView) main.findViewById(R.id.tv_location)).getText().toString()));
		// Robolectric leaves the window hidden; the flipper runs only in a shown window
		main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Three seconds of main-looper time flips the pictures once: child 1 is shown and
		// rb_second is checked with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ((MyViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(R.id.rb_second, ((RadioGroup) main.findViewById(R.id.rg_radiobutton)).getCheckedRadioButtonId());
	}

	@Test
	public void eachButtonOpensItsScreen() {
		assertEquals(RedpocketListActivity.class.getName(), started(R.id.addressee));
		assertEquals(UnReceiveActivity.class.getName(), started(R.id.website));
		main.findViewById(R.id.sendout).performClick();
		Intent sendout = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpressListActivity.class.getName(), sendout.getComponent().getClassName());
		// The send list is opened with type 2; the default of -1 would show that the extra was
		// missing.
		assertEquals(2, sendout.getIntExtra("type", -1));
		assertEquals(ReceiveActivity.class.getName(), started(R.id.topieces));
		assertEquals(AccomplichActivity.class.getName(), started(R.id.distribute));
		assertEquals(MessageItemDialog.class.getName(), started(R.id.ll_notice));
		assertEquals(MyselfActivity.class.getName(), started(R.id.img));
	}

	@Test
	public void backTwiceLeaves() {
		// The first back press only toasts and keeps the screen open; a second press finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aTypedNumberIsTrackedNewestFirst() throws Exception {
		Screens.click(main, R.id.query);
		// An empty number is refused with a toast before any query screen opens.
		assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
		Screens.type(main, R.id.express, "WX10004");
		Screens.click(main, R.id.query);
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity query = Screens.next(main);
		ListView timeline = (ListView) query.findViewById(R.id.listview);
		// WX10004 has four timeline entries, with the delivery entry first at position 0.
		assertEquals(4, timeline.getAdapter().getCount());
		View newest = timeline.getAdapter().getView(0, null, timeline);
		assertTrue(((TextView) newest.findViewById(R.id.content)).getText().toString().startsWith("物品已送达"));
	}

	@Test
	public void aScannedUnknownNumberOpensTheNotFoundText() throws Exception {
		// A scanned number fills the express field and opens the query even when the number is
		// unknown; that query then shows the not-found text instead of its list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", "NO0000"));
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("NO0000", ((TextView) main.findViewById(R.id.express)).getText().toString());
		Activity query = Screens.next(main);
		assertEquals(View.VISIBLE, query.findViewById(R.id.tv_no_find).getVisibility());
		assertEquals(View.GONE, query.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void theNumberDialogFillsTheNumber() {
		Screens.click(main, R.id.scan_strip);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.inputView)).setText("WX10002");
		dialog.findViewById(R.id.submitBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("WX10002", ((TextView) main.findViewById(R.id.express)).getText().toString());
	}

	@Test
	public void theStandAloneQueryShowsTheTimelineInPlace() throws Exception {
		Activity query = Robolectric.buildActivity(QueryActivity1.class).setup().get();
		ListView timeline = (ListView) query.findViewById(R.id.listview);
		Screens.type(query, R.id.express, "WX10002");
		Screens.click(query, R.id.query);
		// The stand-alone query fills its own list in place. An unknown number then toasts and
		// shows tv_no_find.
		Screens.waitFor(() -> timeline.getAdapter().getCount() == 4);
		Screens.type(query, R.id.express, "NO0000");
		Screens.click(query, R.id.query);
		Screens.waitForToast("找不到单号信息");
		assertEquals(View.VISIBLE, query.findViewById(R.id.tv_no_find).getVisibility());
	}

	@Test
	public void leavingTheQueryWhileItLoadsClosesTheLoadingDialog() throws Exception {
		org.robolectric.android.controller.ActivityController<QueryActivity1> screen = Robolectric.buildActivity(QueryActivity1.class).setup();
		ListView timeline = (ListView) screen.get().findViewById(R.id.listview);
		Screens.type(screen.get(), R.id.express, "WX10002");
		screen.get().findViewById(R.id.query).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen dismisses the loading dialog, yet the request still completes and
		// fills the adapter, as the wait below expects.
		screen.pause().stop().destroy();
		assertFalse(loading.isShowing());
		Screens.waitFor(() -> timeline.getAdapter().getCount() == 4);
	}

	private static long timers() {
		// Counts the live threads named "Timer-…", the default name java.util.Timer gives its
		// thread.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void aRecreatedMainScreenKeepsOneCityTimerAndOneScanReceiver() throws Exception {
		long before = timers();
		mainScreen.recreate();
		// After recreation the timer count must drop back to its earlier value; waitFor gives the
		// old thread time to end.
		Screens.waitFor(() -> timers() == before);
		// Exactly one receiver for the scan action remains after recreation.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.mivevio.scancode")).size());
	}

	@Test
	public void theNewOrderAlertShowsOverTheMainScreen() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lansano.wuxi.FORCE_EXIT"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// The alert's base context is the main activity itself, so it shows over the current
		// screen.
		assertSame(main, ((ContextWrapper) alert.getContext()).getBaseContext());
	}

	@Test
	public void aScanInTheSendListOpenedFromHereStaysThere() throws Exception {
		main.findViewById(R.id.sendout).performClick();
		// Main is paused as it would be behind the send list, so the scan must be handled there,
		// and main starts nothing.
		mainScreen.pause();
		Activity sendout = Screens.next(main);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", "WX10003"));
		Screens.waitForToast("发件成功!");
		// express_num reads 1 after the single successful scan.
		assertEquals("1", ((TextView) sendout.findViewById(R.id.express_num)).getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
