/*
 * Robolectric tests of the login screen. login launches the screen through Screens, types the
 * account and password and taps submit; the tests then check the validation toasts, the site
 * pop-up, the error when the backend is stopped, and the values cached after a successful login.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The screen is returned without waiting, so each caller waits for the outcome it expects.
	 */
	private static Activity login(String user, String password) throws Exception {
		Activity login = Screens.launch();
		Screens.type(login, R.id.user_id, user);
		Screens.type(login, R.id.password, password);
		Screens.click(login, R.id.submit);
		return login;
	}

	@Test
	public void emptyAccountOrPasswordIsRefused() throws Exception {
		// Each field is checked on its own: an empty account is refused even with a valid
		// password, and an empty password even with a valid account.
		login("", "123456");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSitePopUpPicksASite() throws Exception {
		Activity login = Screens.launch();
		TextView site = (TextView) login.findViewById(R.id.spiner);
		assertEquals("无锡市区", site.getText().toString());
		site.performClick();
		PopupWindow popup = shadowOf(login.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.listview);
		// Picking position 1 selects 江阴 and closes the pop-up.
		rows.performItemClick(null, 1, 1);
		assertEquals("江阴", site.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void serverDownToastsTheNetworkError() throws Exception {
		// The backend is stopped only inside the try, and finally restarts it, so later tests have
		// a server even if the toast never comes.
		Screens.backend().stop();
		try {
			Activity login = login("zhangsan", "123456");
			Screens.waitForToast(login.getString(R.string.error_network));
		} finally {
			Screens.restartBackend();
		}
	}

	@Test
	public void seededCourierOpensMainAndIsCached() throws Exception {
		Activity login = login("zhangsan", "123456");
		Screens.waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The array holds key and expected value pairs, read two at a time; each key also serves
		// as the assertion message.
		String[] cached = { "uid", "1", "courier", "张三", "phonenumber", "13800000001", "wangdian", "无锡市区网点",
				"classify", "快递", "plate", "苏B12345" };
		for (int i = 0; i < cached.length; i += 2) {
			assertEquals(cached[i], cached[i + 1], AppCache.getString(cached[i]));
		}
		// Launching again shows the remembered account and password.
		Activity again = Screens.launch();
		assertEquals("zhangsan", ((TextView) again.findViewById(R.id.user_id)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		login("zhangsan", "654321");
		Screens.waitForToast("用户名或密码不正确！");
	}
}
