/*
 * Robolectric tests of the network-orders and monthly-detail screens reached from the list in
 * MyselfActivity. fromMyself taps a row of that list and returns the screen it starts. rows waits
 * until a list holds an exact number of items. collect taps an uncollected order, types a number
 * into the number dialog and returns the collection form once the loading dialog has closed. The
 * tests then submit the form, hand its result back to the orders screen, and check the rows and
 * the selected-tab colour.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Network orders, collecting one, and the monthly details, opened from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOrdersTest {
	/**
	 * The colour of the selected tab, compared against the color of ColorDrawable backgrounds.
	 */
	private static final int ORANGE = 0xFFFB9114;

	@Before
	public void logIn() throws Exception {
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
	}

	private static Activity fromMyself(int row) throws Exception {
		Activity myself = Robolectric.buildActivity(MyselfActivity.class).setup().get();
		((ListView) myself.findViewById(R.id.listview)).performItemClick(null, row, row);
		return Screens.next(myself);
	}

	private static ListView rows(Activity activity, int count) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The adapter can be null until the data arrives, so both the null check and the exact
		// count are required.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static AddresseeData row(ListView list, int row) {
		return (AddresseeData) list.getAdapter().getItem(row);
	}

	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static void enter(String number) {
		// The latest dialog is the number-input dialog opened by the tap just before.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.inputView)).setText(number);
		dialog.findViewById(R.id.submitBtn).performClick();
	}

	/** Taps an uncollected order, types its number and opens the form once the centres are loaded. */
	private static Activity collect(Activity orders, String number) throws Exception {
		ListView list = rows(orders, 2);
		// Tapping row 0 with a bound view is what opens the number dialog that enter then fills.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		enter(number);
		Activity form = Screens.next(orders);
		// The wait ends once the latest dialog is no longer showing, that is, once the form has
		// finished loading its centres.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	@Test
	public void collectingATappedOrderMovesItToTheReceivedTab() throws Exception {
		// Row 7 of the personal centre opens the network orders; rows 0 and 1 open the monthly
		// details.
		Activity orders = fromMyself(7);
		Activity form = collect(orders, "WX20001");
		// The form is opened with type "web" and the order's sender, which cannot be edited.
		assertEquals("web", form.getIntent().getStringExtra("type"));
		assertEquals("刘一", ((TextView) form.findViewById(R.id.sendmsg)).getText().toString());
		assertFalse(form.findViewById(R.id.sendmsg).isEnabled());
		Screens.click(form, R.id.spiner);
		View centres = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) centres.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		assertEquals("无锡分拨中心", ((TextView) form.findViewById(R.id.spiner)).getText().toString());
		Screens.type(form, R.id.goodsWeight, "2");
		Screens.click(form, R.id.post);
		Screens.waitForToast("收件成功");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Returning the result reloads the orders: one uncollected row (孙七) remains, and the
		// received tab now lists WX20001 first among two.
		Screens.returnResult(form, orders);
		assertEquals("孙七", row(rows(orders, 1), 0).getSender());
		Screens.click(orders, R.id.rl_Received);
		assertEquals(ORANGE, background(orders, R.id.rl_Received));
		assertEquals("WX20001", row(rows(orders, 2), 0).getExpress());
	}

	@Test
	public void aTappedRowCallsItsPhoneAndTakesTheScanHeadsNumber() throws Exception {
		Activity orders = fromMyself(7);
		ListView list = rows(orders, 2);
		View item = list.getAdapter().getView(1, null, list);
		// Before the row is tapped, its phone button has no click listener, so performClick
		// returns false. After the item click, the same button dials that row's number.
		assertFalse(item.findViewById(R.id.sendphone).performClick());
		list.performItemClick(item, 1, 1);
		item.findViewById(R.id.sendphone).performClick();
		assertEquals("tel:13900000021", shadowOf(orders).getNextStartedActivity().getDataString());
		// With row 1 selected, a scan opens the form for that row, carrying the scanned number and
		// index 1.
		orders.sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", "WX20002"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent form = shadowOf(orders).getNextStartedActivity();
		assertEquals("WX20002", ((AddresseeData) form.getSerializableExtra("data")).getExpress());
		assertEquals(1, form.getIntExtra("index", -1));
	}

	@Test
	public void noOrdersToasts() throws Exception {
		// Switching the cached branch to one without orders makes the screen toast instead of
		// listing rows.
		AppCache.putString("wangdian", "宜兴网点");
		fromMyself(7);
		Screens.waitForToast("当前没有快件");
	}

	@Test
	public void aReceivedNumberIsRefusedWithOrWithoutWeightAndAFailedCheckSaysSo() throws Exception {
		Activity form = collect(fromMyself(7), "WX10001");
		Screens.type(form, R.id.goodsWeight, "2");
		Screens.click(form, R.id.post);
		// A number already received is refused, and the form stays open.
		Screens.waitForToast("该单据已经使用");
		assertFalse(form.isFinishing());
		// Clearing the toasts keeps the next wait from matching the toast that is already shown.
		ShadowToast.reset();
		Screens.type(form, R.id.goodsWeight, "");
		Screens.click(form, R.id.post);
		// With no weight the form first asks for confirmation; btn_pos confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Screens.waitForToast("该单据已经使用");
		// With the backend stopped the same submission toasts the network error, and finally
		// restarts the backend for later tests.
		Screens.backend().stop();
		try {
			Screens.click(form, R.id.post);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
			Screens.waitForToast(form.getString(R.string.error_network));
		} finally {
			Screens.restartBackend();
		}
		// After both failures the form is still open and no dialog is left showing.
		assertFalse(form.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void renumberedOrderWithoutWeightIsAskedThenCollected() throws Exception {
		Activity orders = fromMyself(7);
		Activity form = collect(orders, "WX20003");
		// The repetition button renumbers the order through the number dialog, and the new number
		// replaces the old one on the form.
		Screens.click(form, R.id.repetition);
		enter("WX20004");
		assertEquals("WX20004", ((TextView) form.findViewById(R.id.numbertext)).getText().toString());
		Screens.click(form, R.id.post);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("单据没有称入重量，是否仍要提交？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
		ask.findViewById(R.id.btn_pos).performClick();
		Screens.waitForToast("收件成功");
		Screens.click(orders, R.id.rl_Received);
		assertEquals("WX20004", row(rows(orders, 2), 0).getExpress());
	}

	@Test
	public void monthlyDetailsSwitchBetweenReceivedAndDispatched() throws Exception {
		// The first monthly view lists one row, WX10001, with ad2_re1 marked. Tapping tv_Received
		// lists two rows starting with WX10003 and moves the mark to ad2_re2.
		Activity month = fromMyself(0);
		assertEquals("WX10001", row(rows(month, 1), 0).getExpress());
		assertEquals(ORANGE, background(month, R.id.ad2_re1));
		Screens.click(month, R.id.tv_Received);
		assertEquals("WX10003", row(rows(month, 2), 0).getExpress());
		assertEquals(ORANGE, background(month, R.id.ad2_re2));
		assertEquals(Color.WHITE, background(month, R.id.ad2_re1));
		// Row 1 of the personal centre opens a list of two, with WX10004 second.
		assertEquals("WX10004", row(rows(fromMyself(1), 2), 1).getExpress());
	}
}
