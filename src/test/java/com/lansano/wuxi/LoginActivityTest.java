package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lansano.wuxi.baida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void emptyAccountOrPasswordIsRefused() throws Exception {
		Activity login = Screens.launch();
		assertTrue(login instanceof LoginActivity);
		Screens.click(login, R.id.submit);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		Screens.type(login, R.id.user_id, "zhangsan");
		Screens.click(login, R.id.submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerToastsTheNetworkError() throws Exception {
		Activity login = Screens.launch();
		Screens.type(login, R.id.user_id, "zhangsan");
		Screens.type(login, R.id.password, "123456");
		Screens.click(login, R.id.submit);
		Screens.waitForToast(login.getString(R.string.error_network));
	}
}
