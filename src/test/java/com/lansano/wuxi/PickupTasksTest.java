/*
 * Covers the courier's pickup-task screens against the test backend. These are the pending list
 * with its detail and confirm, the picked-up list with sign and transfer, and the finished list
 * with its pull-to-refresh header and load-more footer. Lists are read through their adapters,
 * where each row is a map. The rows helper joins the rows' "originexpress" values with spaces, so
 * expectations read like "TH2001 TH2002 QD3003". Gestures go through the decor view so that the
 * pull view sees real drags. Tests that stop the backend restart it in a finally block. Detail
 * screens are followed with Screens.next and answered with Screens.returnResult, after which the
 * list shows its updated rows.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansano.library.http.Request;
import com.lansano.library.http.RequestManager;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.baida.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pending, picked-up and finished pickup tasks, the transfer and the pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PickupTasksTest {

	@Before
	public void reset() throws Exception {
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
	}

	/** The list's rows once it shows count of them, the first column of each joined. */
	private static String rows(Activity screen, int list, int count) throws Exception {
		// Waiting for the adapter count to reach count is the sync point for the asynchronous
		// load. With count 0 the result is the empty string after trim, and each item must be a
		// Map or the cast throws.
		AdapterView<?> view = screen.findViewById(list);
		Screens.waitFor(() -> view.getCount() == count);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			rows.append(((Map<?, ?>) view.getAdapter().getItem(i)).get("originexpress")).append(' ');
		}
		return rows.toString().trim();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger's drag on the screen from one height to another, as the touch screen sends it. */
	private static void drag(Activity screen, float fromY, float toY) {
		// Sends four events 20 ms apart at the horizontal centre: down at fromY, a move to the
		// midpoint, a move to toY, and up at toY. For 100 to 300 the ys are 100, 200, 300, 300.
		// Dispatching to the decor view sends them through the view hierarchy, so intercepting
		// parents see them.
		View root = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], root.getWidth() / 2f, ys[i], 0));
		}
	}

	@Test
	public void confirmedPickupLeavesThePendingListForThePickedUpOne() throws Exception {
		Activity pending = Robolectric.buildActivity(UnReceiveActivity.class).setup().get();
		// The three pending tasks come in server order.
		assertEquals("TH2001 TH2002 QD3003", rows(pending, R.id.unreceive_listview, 3));
		ListView list = pending.findViewById(R.id.unreceive_listview);
		list.performItemClick(null, 0, 0);
		Activity info = Screens.next(pending);
		// The sender text arrives only with the detail request, so the wait comes before the phone
		// is read.
		Screens.waitFor(() -> text(info, R.id.unreceive_info_sender).equals("无锡纺织厂"));
		assertEquals("0510-80000001", text(info, R.id.unreceive_info_phone));
		Screens.click(info, R.id.unreceive_info_submit);
		Screens.waitFor(info::isFinishing);
		assertEquals("收件成功!", ShadowToast.getTextOfLatestToast());
		// Handing back the result makes the pending list reload without TH2001. TH2001 now shows
		// in the picked-up list beside TH2003, which the seed already held there.
		Screens.returnResult(info, pending);
		assertEquals("TH2002 QD3003", rows(pending, R.id.unreceive_listview, 2));
		Activity received = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		assertEquals("TH2001 TH2003", rows(received, R.id.receive_listview, 2));
	}

	@Test
	public void refusedConfirmToastsTheServersWordAndStays() throws Exception {
		// TH2003 is already picked up, so the server refuses the confirm and the screen shows the
		// server's message and stays open.
		Activity info = Robolectric.buildActivity(UnReceiveInfoActivity.class,
				new Intent().putExtra("expressNo", "TH2003")).setup().get(); // picked up already
		Screens.click(info, R.id.unreceive_info_submit);
		Screens.waitForToast("该单不在待收件中");
		assertFalse(info.isFinishing());
	}

	@Test
	public void signedTaskLeavesThePickedUpList() throws Exception {
		Activity received = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		// The rows call only waits for the single picked-up row before it is clicked.
		rows(received, R.id.receive_listview, 1);
		((ListView) received.findViewById(R.id.receive_listview)).performItemClick(null, 0, 0);
		Activity info = Screens.next(received);
		Screens.waitFor(() -> text(info, R.id.receive_info_originexpress).equals("TH2003"));
		Screens.click(info, R.id.receive_info_sign);
		Screens.waitForToast("签收成功!");
		Screens.returnResult(info, received);
		assertEquals("", rows(received, R.id.receive_listview, 0));
	}

	@Test
	public void transferHandsTheTaskToTheChosenCourier() throws Exception {
		Activity received = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		rows(received, R.id.receive_listview, 1);
		((ListView) received.findViewById(R.id.receive_listview)).performItemClick(null, 0, 0);
		Activity info = Screens.next(received);
		// The transfer screen's spinner lists three couriers as name/plate/phone. Selecting index
		// 1 fills the plate, courier and phone views separately.
		Screens.click(info, R.id.receive_info_change);
		Activity change = Screens.next(info);
		Spinner drivers = change.findViewById(R.id.change_info_drivers);
		Screens.waitFor(() -> drivers.getCount() == 3);
		assertEquals("张三/苏B12345/13800000001", drivers.getItemAtPosition(0));
		drivers.setSelection(1);
		Screens.waitFor(() -> text(change, R.id.change_info_plate).equals("苏B67890"));
		assertEquals("李四 13800000002", text(change, R.id.change_info_courier) + " " + text(change, R.id.change_info_phone));
		Screens.click(change, R.id.change_info_submit);
		Screens.waitForToast("转让成功!");
		// Returning the transfer result also finishes the detail screen. The task leaves
		// zhangsan's list, and the login as lisi shows that it arrived there.
		Screens.returnResult(change, info);
		assertTrue(info.isFinishing());
		Screens.returnResult(info, received);
		assertEquals("", rows(received, R.id.receive_listview, 0));
		Screens.loginAs("lisi", "654321");
		assertEquals("TH2003", rows(Robolectric.buildActivity(ReceiveActivity.class).setup().get(), R.id.receive_listview, 1));
	}

	@Test
	public void finishedListReloadsOnAPullDownAndAppendsThePageOnAPullUpAtTheEnd() throws Exception {
		Activity finished = Robolectric.buildActivity(AccomplichActivity.class).setup().get();
		ListView list = finished.findViewById(R.id.accomplish_listview);
		// The first page of eight finished tasks, newest first, ends at TH2102, and TH2101 belongs
		// to the next page.
		String first = "TH2109 TH2108 TH2107 TH2106 TH2105 TH2104 TH2103 TH2102";
		assertEquals(first, rows(finished, R.id.accomplish_listview, 8));
		ViewGroup pull = finished.findViewById(R.id.main_pull_refresh_view);
		// The header is the pull view's first child and the footer its last, and both stay GONE
		// until a drag.
		View header = pull.getChildAt(0), footer = pull.getChildAt(pull.getChildCount() - 1);
		assertEquals(View.GONE, header.getVisibility());
		// A downward drag of 200 px shows the header at once. It hides when the reload ends, and
		// the same eight rows come back.
		drag(finished, 100, 300);
		assertEquals(View.VISIBLE, header.getVisibility());
		Screens.waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals(first, rows(finished, R.id.accomplish_listview, 8));
		// A pull up loads more only once the last row, position 7, is visible. Then the footer
		// shows, page two appends TH2101 and the footer hides again.
		list.setSelection(7);
		Screens.waitFor(() -> list.getLastVisiblePosition() == 7);
		drag(finished, 400, 200);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(first + " TH2101", rows(finished, R.id.accomplish_listview, 9));
		assertEquals(View.GONE, footer.getVisibility());
		list.setSelection(8); // a page past the end keeps the rows
		Screens.waitFor(() -> list.getLastVisiblePosition() == 8);
		// Another pull at the end brings no new rows, hides the footer and leaves the list visible
		// with its nine rows.
		drag(finished, 400, 200);
		Screens.waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(first + " TH2101", rows(finished, R.id.accomplish_listview, 9));
	}

	@Test
	public void failedPageLoadStopsTheFooterAndIsAskedForAgain() throws Exception {
		Activity finished = Robolectric.buildActivity(AccomplichActivity.class).setup().get();
		ListView list = finished.findViewById(R.id.accomplish_listview);
		rows(finished, R.id.accomplish_listview, 8);
		list.setSelection(7);
		Screens.waitFor(() -> list.getLastVisiblePosition() == 7);
		ViewGroup pull = finished.findViewById(R.id.main_pull_refresh_view);
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		// With the backend stopped, the load-more fails with the network toast and the footer
		// hides. The finally block restarts the backend even if an assertion throws, so later
		// tests still find it.
		Screens.backend().stop();
		try {
			drag(finished, 400, 200);
			Screens.waitForToast("网络连接失败，请检查网络");
			assertEquals(View.GONE, footer.getVisibility());
		} finally {
			Screens.restartBackend();
		}
		// The same pull after the restart loads page two, so the failed load did not end paging.
		drag(finished, 400, 200);
		assertTrue(rows(finished, R.id.accomplish_listview, 9).endsWith("TH2102 TH2101"));
	}

	@Test
	public void failedReloadsLeaveNoStaleRowsAndNoTransferWithoutACourier() throws Exception {
		Activity pending = Robolectric.buildActivity(UnReceiveActivity.class).setup().get();
		rows(pending, R.id.unreceive_listview, 3);
		Activity received = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		rows(received, R.id.receive_listview, 1);
		Screens.backend().stop();
		try {
			// Calling onActivityResult again makes each list reload while the backend is down; the
			// received list gets result code 200. Both lists must end up empty rather than keep
			// their three and one old rows. The transfer screen opened meanwhile has no couriers,
			// so its submit leaves it open.
			shadowOf(pending).callOnActivityResult(1, Activity.RESULT_OK, null);
			shadowOf(received).callOnActivityResult(1, 200, null);
			Activity change = Robolectric.buildActivity(OrderChangeActivity.class,
					new Intent().putExtra("expressNo", "TH2003")).setup().get();
			Screens.waitForToast("网络连接失败，请检查网络");
			assertEquals(0, ((ListView) pending.findViewById(R.id.unreceive_listview)).getCount());
			assertEquals(0, ((ListView) received.findViewById(R.id.receive_listview)).getCount());
			Screens.click(change, R.id.change_info_submit);
			assertFalse(change.isFinishing());
		} finally {
			Screens.restartBackend();
		}
	}

	@Test
	public void finishedTaskShowsItsDetailsAndThePicturesTheServerHolds() throws Exception {
		// Uploads straight through the request library: the field express TH2109 and three
		// one-byte temp files under file0 to file2, sent to /wuxi/FileUpload.do.
		Map<String, String> fields = new HashMap<String, String>(), files = new HashMap<String, String>();
		fields.put("express", "TH2109");
		for (int i = 0; i < 3; i++) {
			File picture = File.createTempFile("picture", ".png");
			Files.write(picture.toPath(), new byte[] { 1 });
			files.put("file" + i, picture.getPath());
		}
		Request upload = new Request(System.getProperty("wuxi.server") + "/wuxi/FileUpload.do", fields, files);
		// A one-element array lets the anonymous callback set the flag that waitFor polls.
		boolean[] done = { false };
		upload.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				done[0] = true;
			}
		});
		RequestManager.getInstance().addRequest(upload);
		Screens.waitFor(() -> done[0]);
		Activity finished = Robolectric.buildActivity(AccomplichActivity.class).setup().get();
		rows(finished, R.id.accomplish_listview, 8);
		((ListView) finished.findViewById(R.id.accomplish_listview)).performItemClick(null, 0, 0);
		Activity info = Screens.next(finished);
		Screens.waitFor(() -> text(info, R.id.accomplish_info_originexpress).equals("TH2109"));
		// The detail screen must show the task's pickup place once its number has loaded.
		assertEquals("A区5号", text(info, R.id.accomplish_info_tihuo));
		GridView grid = info.findViewById(R.id.gridview);
		Screens.waitFor(() -> grid.getChildCount() == 4); // three pictures and the add cell
	}

	@Test
	public void courierWithNothingFinishedSeesTheEmptyText() throws Exception {
		Screens.loginAs("lisi", "654321");
		Activity finished = Robolectric.buildActivity(AccomplichActivity.class).setup().get();
		// lisi has no finished tasks, so the empty view img_system shows and the list is GONE.
		Screens.waitFor(() -> finished.findViewById(R.id.img_system).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, finished.findViewById(R.id.accomplish_listview).getVisibility());
	}
}
