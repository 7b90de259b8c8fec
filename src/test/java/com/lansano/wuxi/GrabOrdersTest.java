/*
 * Robolectric tests of the grab-order list in RedpocketListActivity, the grab dialog it opens, and
 * the new-order alert. Before each test, reset restores the seeded orders and logs in as zhangsan;
 * each test then builds the list and waits through shows until its rows match a number:state
 * string. dialogFor taps a row and returns the next started screen once its order number is
 * filled. rob posts a grab through PDAApplication.http as another device would, and broadcast
 * sends an intent and idles the main looper so receivers have run before the next assertion.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.config.MainUrl;
import com.lansano.wuxi.qiangdan.RobExpress;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The grab-order list, the grab dialog and the new-order alert, against the e8Service. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrdersTest {
	/**
	 * The rows after a reset, in list order: QD3001 and QD3002 open, QD3003 mine, QD3004 taken.
	 * shows compares the whole string, so both order and states must match.
	 */
	private static final String SEEDED = "QD3001:1 QD3002:1 QD3003:2 QD3004:3";

	@Before
	public void reset() throws Exception {
		// The reset comes before the login so that every test starts from the seeded orders,
		// whatever earlier tests grabbed.
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
	}

	/** Waits until the list shows these rows: number and state (1 open, 2 mine, 3 taken). */
	private static void shows(Activity list, String expected) throws Exception {
		ListView view = list.findViewById(R.id.lv);
		// The condition rebuilds the row string on every check and also requires the list to be
		// visible, so an empty-state screen never matches. Each row is appended as "number:state "
		// and the result is trimmed; for example, two open rows give "QD3001:1 QD3002:1".
		Screens.waitFor(() -> {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < view.getCount(); i++) {
				RobExpress order = (RobExpress) view.getItemAtPosition(i);
				rows.append(order.getOriginexpress()).append(':').append(order.getZhuangtai()).append(' ');
			}
			return view.getVisibility() == View.VISIBLE && rows.toString().trim().equals(expected);
		});
	}

	/** Row i as the list's adapter binds it. */
	private static View row(Activity list, int i) {
		ListView view = list.findViewById(R.id.lv);
		// Binding with a null convertView builds a fresh row from the adapter's current data
		// instead of reusing an on-screen view.
		return view.getAdapter().getView(i, null, view);
	}

	private static Activity dialogFor(Activity list, int i) throws Exception {
		row(list, i).findViewById(R.id.order).performClick();
		Activity dialog = Screens.next(list);
		TextView number = dialog.findViewById(R.id.originexpress);
		// Returning only once the number text is non-empty lets callers assert on the dialog's
		// fields without racing its loading.
		Screens.waitFor(() -> number.getText().length() > 0);
		return dialog;
	}

	/** A grab made on another device, straight to the e8Service. */
	private static void rob(String express, String courier, String tel) throws Exception {
		AjaxParams params = new AjaxParams();
		params.put("express", express);
		params.put("courier", courier);
		params.put("tel", tel);
		// A one-element array lets the anonymous callback store the answer into a local the lambda
		// below can read.
		Object[] answer = { null };
		PDAApplication.http.post(MainUrl.RobExpress, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				answer[0] = t;
			}
		});
		// Only the answer "1" ends the wait, so rob suits only grabs that are expected to succeed.
		Screens.waitFor(() -> "1".equals(answer[0]));
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receivers now, so their effects are visible to the next
		// line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsEachOrderWithItsIconAndTapsByState() throws Exception {
		Activity list = Robolectric.buildActivity(RedpocketListActivity.class).setup().get();
		shows(list, SEEDED);
		// The expected icon for each seeded row follows SEEDED's states 1, 1, 2, 3: keqiangdan for
		// open, yiqiangdao for mine, yibeiqiang for taken.
		int[] icons = { R.drawable.keqiangdan, R.drawable.keqiangdan, R.drawable.yiqiangdao, R.drawable.yibeiqiang };
		for (int i = 0; i < 4; i++) {
			ImageView icon = row(list, i).findViewById(R.id.qiangdan);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Rows that are mine or taken only toast. Only the open row 0 opens the dialog below.
		row(list, 2).findViewById(R.id.order).performClick();
		assertEquals("此单已抢到！", ShadowToast.getTextOfLatestToast());
		row(list, 3).findViewById(R.id.order).performClick();
		assertEquals("此单已被抢！", ShadowToast.getTextOfLatestToast());
		Activity dialog = dialogFor(list, 0);
		assertEquals("订单号：QD3001", ((TextView) dialog.findViewById(R.id.originexpress)).getText().toString());
		assertEquals("提  货  区：A区2号", ((TextView) dialog.findViewById(R.id.tihuo)).getText().toString());
		Screens.click(dialog, R.id.btn_cancel);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void grabbedOrderWaitsAmongThePendingPickupsAndShowsAsMineOnReturn() throws Exception {
		var screen = Robolectric.buildActivity(RedpocketListActivity.class).setup();
		Activity list = screen.get();
		shows(list, SEEDED);
		Activity dialog = dialogFor(list, 0);
		Screens.click(dialog, R.id.btn_qiang);
		Screens.waitForToast("抢单成功");
		assertTrue(dialog.isFinishing());
		// A successful grab starts the pending-pickups screen, where QD3001 is expected as the
		// third of four entries.
		ListView pending = Screens.next(dialog).findViewById(R.id.unreceive_listview);
		Screens.waitFor(() -> pending.getCount() == 4);
		assertEquals("QD3001", ((java.util.Map<?, ?>) pending.getItemAtPosition(2)).get("originexpress"));
		// Pausing and resuming reloads the list. The expected string shows it grouped as open,
		// then mine, then taken, so QD3001 moves behind QD3002.
		screen.pause().resume();
		shows(list, "QD3002:1 QD3001:2 QD3003:2 QD3004:3");
	}

	@Test
	public void orderTakenMeanwhileFailsAndTheBroadcastClosesAndReloads() throws Exception {
		Activity list = Robolectric.buildActivity(RedpocketListActivity.class).setup().get();
		shows(list, SEEDED);
		Activity dialog = dialogFor(list, 0);
		// QD3001 goes to another courier, so the open dialog's order is now taken. QD3002 goes to
		// 张三, which makes it mine and leaves no open order.
		rob("QD3001", "李四", "13800000002");
		rob("QD3002", "张三", "13800000001");
		Screens.click(dialog, R.id.btn_qiang);
		Screens.waitForToast("抢单失败");
		assertFalse(dialog.isFinishing());
		// The extra num "finish" closes the dialog and toasts that the dialog's order was taken.
		broadcast(new Intent("com.broadcast.set.broadcast2").putExtra("num", "finish"));
		assertTrue(dialog.isFinishing());
		assertEquals("单号QD3001已被抢！", ShadowToast.getTextOfLatestToast());
		// nothing open, as many orders mine as taken: still a list
		shows(list, "QD3002:2 QD3003:2 QD3001:3 QD3004:3");
	}

	@Test
	public void branchWithoutOrdersShowsTheEmptyText() throws Exception {
		// Logging in again as wangwu switches to a branch that has no seeded orders.
		Screens.loginAs("wangwu", "111111");
		Activity list = Robolectric.buildActivity(RedpocketListActivity.class).setup().get();
		Screens.waitFor(() -> list.findViewById(R.id.img_system).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.lv).getVisibility());
	}

	@Test
	public void newOrderAlertShowsOverTheCurrentScreen() throws Exception {
		Robolectric.buildActivity(RedpocketListActivity.class).setup();
		// The FORCE_EXIT action raises the new-order alert, as the asserted message shows.
		broadcast(new Intent("com.lansano.wuxi.FORCE_EXIT"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		ViewGroup view = (ViewGroup) shadowOf(alert).getView();
		// The message text is expected as the second child of the alert's view.
		assertEquals("有新的订单可以抢了，请到抢单列表抢单！", ((TextView) view.getChildAt(1)).getText().toString());
	}
}
