/*
 * Drives ExpressListActivity, opened with an integer "type", and the single-waybill screens it
 * leads to, against the test backend. The tests use types 0 to 5 for the receive, arrival, send,
 * dispatch, sign and problem lists. Numbers enter a list in three ways: typing into the express
 * field and clicking btn_add, the renumber input dialog, or a "com.mivevio.scancode" broadcast
 * with a "code" extra. Detail screens are either opened directly with a "data" extra or followed
 * from the list's started intent. They post to the server, finish with RESULT_OK, and the list's
 * express_num counter then reads 1. Every dialog check reads the latest dialog Robolectric saw.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.widget.OneButtonDialog;
import com.lansano.wuxi.widget.QQDialog;
import com.lansano.wuxi.widget.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scan lists and the single-waybill screens, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

	@Before
	public void login() throws Exception {
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
	}

	private static Activity open(Class<? extends Activity> screen, String extra, Serializable value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity list(int type) {
		return open(ExpressListActivity.class, "type", type);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickDialog(int id) {
		// Throws if no dialog has been shown or the latest one lacks the id.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Adds a number in the list through btn_add. */
	private static void add(Activity list, String number) {
		Screens.type(list, R.id.express, number);
		Screens.click(list, R.id.btn_add);
	}

	@Test
	public void receiveNewWaybillThroughTheForm() throws Exception {
		Activity list = list(0);
		// Type 0 labels its point field for receiving.
		assertEquals("收件网点", text(list, R.id.potType));
		add(list, "WX20001");
		// The added number opens the receive form asynchronously, so the test polls for the
		// started intent before Screens.next consumes it.
		Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Activity form = Screens.next(list);
		assertEquals("WX20001", text(form, R.id.numbertext));
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the centres are loaded
		Screens.click(form, R.id.spiner);
		// The centre picker is a PopupWindow, and row 2 of its list picks 无锡分拨中心.
		PopupWindow centres = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) centres.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		assertEquals("无锡分拨中心", text(form, R.id.spiner));
		Screens.click(form, R.id.sendcity);
		// The city dialog's district row 4 and its sure button fill sendcity as
		// province/city/district.
		ListView district = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.district);
		district.performItemClick(null, 4, 4);
		clickDialog(R.id.sure);
		assertEquals("江苏省/无锡市/新吴区", text(form, R.id.sendcity));
		// With a weight filled in, the post needs no confirmation, and the form finishes with
		// RESULT_OK.
		Screens.type(form, R.id.goodsWeight, "2.5");
		Screens.click(form, R.id.post);
		Screens.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Screens.returnResult(form, list);
		assertEquals("1", text(list, R.id.express_num));
	}

	@Test
	public void postWithoutWeightAsksFirstAndRenumbers() throws Exception {
		// The form opens on an AddresseeData that carries WX20001, and the repetition dialog
		// renumbers it to WX20002.
		AddresseeData data = new AddresseeData();
		data.setExpress("WX20001");
		Activity form = open(ExpressDetailActivity.class, "data", data);
		Screens.click(form, R.id.repetition);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.inputView)).setText("WX20002");
		clickDialog(R.id.submitBtn);
		assertEquals("WX20002", text(form, R.id.numbertext));
		// A post without a weight first asks through a two-button dialog, and btn_pos confirms and
		// posts.
		Screens.click(form, R.id.post);
		assertEquals("单据没有称入重量，是否仍要提交？", dialogText(R.id.txt_msg));
		clickDialog(R.id.btn_pos);
		Screens.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void receiveFormsOpenedByTheirLaunchersAskForANumber() throws Exception {
		Activity list = list(0);
		// Both launchers start forms with no number. The loop follows the two started intents in
		// order, and a post on each must ask for a scan. The toasts are cleared each round so each
		// check sees its own toast.
		ExpressDetailActivity.launchActivity(list);
		AddresseeMsgActivity.launchActivity(list);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			Screens.click(Screens.next(list), R.id.post);
			assertEquals("请扫描获取单号", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void listsRefuseEmptyAndReceivedNumbers() throws Exception {
		Activity list = list(0);
		// An empty number is refused locally. WX10001, entered through the header's input dialog,
		// is refused by the server as already received.
		add(list, "");
		assertEquals("请输入单号", ShadowToast.getTextOfLatestToast());
		Screens.click(list, R.id.layout_share_header_reback);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.inputView)).setText("WX10001");
		clickDialog(R.id.submitBtn);
		Screens.waitForToast("该快件已收件");
	}

	@Test
	public void arrivalSendAndDispatchListsPost() throws Exception {
		Activity arrival = list(1);
		assertEquals("到件", ((TitleView) arrival.findViewById(R.id.titleview)).getTitleView().getText().toString());
		// On the arrival list, a scanner broadcast posts WX10001 with no button. The send list
		// (type 2) and the dispatch list (type 3) post the same number after btn_add.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", "WX10001"));
		Screens.waitForToast("上传成功");
		assertEquals("1", text(arrival, R.id.express_num));
		add(list(2), "WX10001");
		Screens.waitForToast("发件成功!");
		Activity dispatch = list(3);
		add(dispatch, "WX10001");
		Screens.waitForToast("派件成功");
		assertEquals("1", text(dispatch, R.id.express_num));
	}

	@Test
	public void dispatchBeforeArrivalPostsTheArrivalFirst() throws Exception {
		Activity dispatch = list(3);
		add(dispatch, "WX10001");
		// showedToast matches any toast shown, not only the latest, because other toasts may
		// follow the dispatch one.
		Screens.waitFor(() -> ShadowToast.showedToast("派件成功"));
		assertEquals("1", text(dispatch, R.id.express_num));
	}

	@Test
	public void arrivalScreenPostsAndRenumbersByTheScanHead() throws Exception {
		// goon readies the arrival screen for another scan. The scanned WX10002 replaces WX10003,
		// and its time and point arrive from the server.
		Activity screen = open(TopiecesActivity.class, "data", "WX10003");
		Screens.click(screen, R.id.goon);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mivevio.scancode").putExtra("code", "WX10002"));
		Screens.waitFor(() -> text(screen, R.id.timetext).equals("2026-01-05 08:00:00"));
		assertEquals("WX10002", text(screen, R.id.numbertext));
		assertEquals("无锡市区网点", text(screen, R.id.POtext));
		Screens.click(screen, R.id.post);
		Screens.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void refusedPostAsksAndCancelCloses() throws Exception {
		// The post for WX10004 is refused with a dialog, and btn_neg closes the screen.
		Activity screen = open(TopiecesActivity.class, "data", "WX10004");
		Screens.waitFor(() -> text(screen, R.id.numbertext).equals("WX10004"));
		Screens.click(screen, R.id.post);
		// The literal goes first in equals because dialogText returns null until a dialog with
		// txt_msg is showing.
		Screens.waitFor(() -> "到件信息发布失败!".equals(dialogText(R.id.txt_msg)));
		clickDialog(R.id.btn_neg);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendScreenRetriesAfterNetworkFailureAndPosts() throws Exception {
		// The backend is down while the screen opens, so its first fetch fails into the retry
		// dialog. It is restarted in finally before btn_pos asks again.
		Screens.backend().stop();
		Activity screen;
		try {
			screen = open(SendoutActivity.class, "data", "WX10002");
			Screens.waitFor(() -> "网络不给力，请重新获取".equals(dialogText(R.id.txt_msg)));
		} finally {
			Screens.restartBackend();
		}
		clickDialog(R.id.btn_pos);
		Screens.waitFor(() -> text(screen, R.id.numbertext).equals("WX10002"));
		Screens.click(screen, R.id.post);
		Screens.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void dispatchScreenShowsRenumbersAndPosts() throws Exception {
		Activity screen = open(DistributeActivity.class, "data", "WX10003");
		// Renumbering to WX10002 loads that waybill's address and its name and phone.
		Screens.click(screen, R.id.repetition);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.inputView)).setText("WX10002");
		clickDialog(R.id.submitBtn);
		Screens.waitFor(() -> text(screen, R.id.sendadd).equals("江苏省无锡市江阴市澄江路7号"));
		assertEquals("钱六   (13900000041)", text(screen, R.id.sendmsg));
		Screens.click(screen, R.id.post);
		Screens.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void unknownNumberToastsAndCloses() throws Exception {
		// An unknown number closes the screen with the server's toast.
		Activity screen = open(DistributeActivity.class, "data", "WX99999");
		Screens.waitFor(screen::isFinishing);
		assertEquals("该单号信息不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signListOpensTheSignScreenWhichPosts() throws Exception {
		// Adding on the sign list opens the sign screen, whose post counts as one entry on the
		// list.
		Activity list = list(4);
		add(list, "WX10003");
		Activity screen = Screens.next(list);
		Screens.waitFor(() -> text(screen, R.id.sendadd).equals("江苏省无锡市江阴市虹桥路9号"));
		assertEquals("江苏省无锡市滨湖区太湖大道10号", text(screen, R.id.addadd));
		Screens.click(screen, R.id.post);
		Screens.waitFor(screen::isFinishing);
		Screens.returnResult(screen, list);
		assertEquals("1", text(list, R.id.express_num));
	}

	@Test
	public void problemListOpensTheProblemScreenWhichNeedsADescription() throws Exception {
		Activity list = list(5);
		add(list, "WX10001");
		Activity screen = Screens.next(list);
		Screens.waitFor(() -> text(screen, R.id.sendadd).equals("江苏省无锡市锡山区东亭路5号"));
		assertEquals("江苏省无锡市梁溪区人民路6号", text(screen, R.id.addadd));
		// The first post is refused locally without a problem description, and the second post,
		// with one, succeeds.
		Screens.click(screen, R.id.post);
		assertEquals("没有填写问题件描述", ShadowToast.getTextOfLatestToast());
		Screens.type(screen, R.id.problommsg, "外包装破损");
		Screens.click(screen, R.id.post);
		Screens.waitFor(screen::isFinishing);
		Screens.returnResult(screen, list);
		assertEquals("1", text(list, R.id.express_num));
	}

	@Test
	public void twoButtonAndOneButtonDialogsCallTheirListenersAndClose() throws Exception {
		List<String> heard = new ArrayList<String>();
		BaseActivity screen = (BaseActivity) list(0);
		// Only the first button gets a listener, and the second is null. A left click must run the
		// listener and close the dialog, and OneButtonDialog's button must do the same through
		// onPositiveClicked.
		screen.showQQdialog("拍照", "相册", new QQDialog.Button1Listener() {
			@Override
			public void onClick() {
				heard.add("1");
			}
		}, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("相册", ((TextView) dialog.findViewById(R.id.rightButton)).getText().toString());
		dialog.findViewById(R.id.leftButton).performClick();
		OneButtonDialog one = new OneButtonDialog();
		one.setOnButtonClickListener(new OneButtonDialog.OnBottonClickListener() {
			@Override
			public void onPositiveClicked() {
				heard.add("one");
			}
		});
		one.alertDialog(screen, "提示", "内容", OneButtonDialog.MESSAGE_TEXT_ALIGN_CENTER, "知道了");
		one.button.performClick();
		assertEquals(List.of("1", "one"), heard);
		assertTrue(!dialog.isShowing() && !one.mDialog.isShowing());
	}

	private static String dialogText(int id) {
		// Returns null when no dialog has been shown or the latest lacks the id, so waitFor can
		// poll it before the dialog appears.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || dialog.findViewById(id) == null ? null
				: ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
