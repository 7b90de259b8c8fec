/*
 * Drives the personal-centre screens under Robolectric against the test backend. It covers the
 * fling navigation between the main and personal screens, the settings switches and the preference
 * keys they write, and the password change with its checks. It also covers push broadcasts that
 * land on the main and message screens. Every test starts from logIn, which resets the backend,
 * logs in as zhangsan and fills sp. The tests later read sp to see what the app stored. Each
 * screen is built directly with Robolectric, so a navigation step is checked only by the class
 * name in the started intent.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lansano.wuxi.baida.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
	/**
	 * The app's "wuxi" preferences, fetched again before each test so the assertions see what the
	 * settings screen and the push receivers wrote.
	 */
	private SharedPreferences sp;

	@Before
	public void logIn() throws Exception {
		// The reset comes before the login because aChangedPasswordTakesTheNextLogin moves
		// zhangsan's password to abc, while the login below expects 123456.
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
		// Mode 0 is Context.MODE_PRIVATE.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("wuxi", 0);
	}

	/** A horizontal fling over the screen, dx pixels long. */
	private static void fling(Activity activity, float dx) {
		// All three events share the down time t, come 20 ms apart and keep y at 400, so only dx
		// varies; for dx -250 the x goes 300, 175, 50. They are handed straight to
		// Activity.onTouchEvent rather than dispatched through the views.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
	}

	/**
	 * Pops the next intent from the shadow's queue of started activities, so each call consumes
	 * one start, and a second call for the same start sees the following intent or null.
	 */
	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theCentreOffersItsLinksAndFlingsBackToTheMainScreen() {
		// A leftward fling of 250 px on the main screen must start the personal screen;
		// Robolectric only records the intent, so the test builds that screen itself next.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fling(main, -250);
		assertEquals(MyselfActivity.class.getName(), startedClass(main));
		Activity myself = Robolectric.buildActivity(MyselfActivity.class).setup().get();
		ListView links = (ListView) myself.findViewById(R.id.listview);
		// Rows 0 and 1 both open Addressee2Activity and differ only in the "boole" extra, true
		// then false; each getBooleanExtra default is the opposite of the expected value, so a
		// missing extra fails.
		links.performItemClick(null, 0, 0);
		Intent received = shadowOf(myself).getNextStartedActivity();
		assertEquals(Addressee2Activity.class.getName(), received.getComponent().getClassName());
		assertTrue(received.getBooleanExtra("boole", false));
		links.performItemClick(null, 1, 1);
		assertFalse(shadowOf(myself).getNextStartedActivity().getBooleanExtra("boole", true));
		// A rightward fling must both start the main screen and finish this one.
		fling(myself, 250);
		assertEquals(MainActivity.class.getName(), startedClass(myself));
		assertTrue(myself.isFinishing());
	}

	@Test
	public void settingsKeepTheSwitchesAndOfferPasswordCacheAndAbout() {
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.img_sound);
		ToggleButton pushed = (ToggleButton) settings.findViewById(R.id.img_pushed);
		// The push switch starts disabled; once sound is switched on, the click on push takes
		// effect and both keys read true. Switching sound off again writes false and unchecks push
		// as well.
		assertFalse(pushed.isEnabled());
		sound.performClick();
		pushed.performClick();
		assertTrue(sp.getBoolean("sound", false) && sp.getBoolean("pushed", false));
		sound.performClick();
		assertFalse(sp.getBoolean("sound", true) || pushed.isChecked());
		settings.findViewById(R.id.rl_unpdata).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), startedClass(settings));
		settings.findViewById(R.id.rl_cached).performClick();
		// The cache row answers with a toast shown synchronously, so the latest toast can be read
		// without waiting.
		assertEquals("缓存清理完成！", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.rl_yican_about).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The about row opens an AlertDialog whose message must equal the R.string.about resource.
		assertEquals(settings.getString(R.string.about), shadowOf(about).getMessage().toString());
		settings.findViewById(R.id.btn_share_header_reback_reback).performClick();
		assertEquals(MyselfActivity.class.getName(), startedClass(settings));
	}

	@Test
	public void aChangedPasswordTakesTheNextLogin() throws Exception {
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Only the old password is filled, so the submit is refused as incomplete before any
		// request is made.
		Screens.type(change, R.id.old, "123456");
		Screens.click(change, R.id.submit);
		assertEquals("请检查是否填写完整！", ShadowToast.getTextOfLatestToast());
		// Mismatched new passwords are refused locally and their toast is already there. The next
		// two submits reach the server and need waitForToast.
		Screens.type(change, R.id.newpass, "abc");
		Screens.type(change, R.id.newagain, "abd");
		Screens.click(change, R.id.submit);
		assertEquals("两次新密码不一致!", ShadowToast.getTextOfLatestToast());
		// Now the new passwords match, but the old one is wrong, so the server refuses the change.
		Screens.type(change, R.id.old, "000000");
		Screens.type(change, R.id.newagain, "abc");
		Screens.click(change, R.id.submit);
		Screens.waitForToast("修改失败!");
		Screens.type(change, R.id.old, "123456");
		Screens.click(change, R.id.submit);
		Screens.waitForToast("修改成功!");
		assertTrue(change.isFinishing());
		// A login with the new password abc proves the backend stored the change.
		Screens.loginAs("zhangsan", "abc");
	}

	@Test
	public void aPushedMessageShowsOnTheMainScreenAndTheMessageScreen() {
		// The registration broadcast's id must end up under the "registerId" preference. The
		// message broadcast's title and text must reach the screens built afterwards.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
				.putExtra("cn.jpush.android.REGISTRATION_ID", "reg-7"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra("cn.jpush.android.TITLE", "通知").putExtra("cn.jpush.android.MESSAGE", "明天盘点"));
		// Runs the receivers that sendBroadcast queued on the main looper before the preference is
		// read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("reg-7", sp.getString("registerId", ""));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("明天盘点", ((TextView) main.findViewById(R.id.tv_notice_edit)).getText().toString());
		Activity message = Robolectric.buildActivity(MessageItemDialog.class).setup().get();
		assertEquals("通知", ((TextView) message.findViewById(R.id.tv_share_header_reback_title)).getText().toString());
		assertEquals("明天盘点", ((TextView) message.findViewById(R.id.tv_content)).getText().toString());
	}
}
