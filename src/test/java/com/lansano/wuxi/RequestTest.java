/*
 * Checks how the request library reports each outcome. Each test sends a Request through the
 * RequestManager singleton, and the callback records what it heard in heard. A success is recorded
 * as the length of the "data" array, a failure as its status, a retry as "retry n" and a cancel as
 * "cancel". Each test compares the whole heard list, so an extra or reordered callback fails it.
 * The targets are the backend at wuxi.server, a second service at wuxi.e8 and a local socket that
 * never answers.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.RequestManager;
import com.lansano.library.http.callback.Callback;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request library's rules, through RequestManager as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	/**
	 * JUnit makes a new instance for every test, so heard always starts empty.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void startBackend() {
		Screens.backend(); // starts it and sets the two settings
	}

	private Request request(String url) {
		// The params map is empty, so only the url and the callback vary between tests.
		Request request = new Request(url, new HashMap<String, String>());
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				// The backend's queryPot answer carries two items in "data", which is recorded as
				// "2 pots".
				heard.add(result.optJSONArray("data").length() + " pots");
			}

			@Override
			public void onFailure(AppException e) {
				heard.add(e.getStatus());
			}

			@Override
			public void onRetry(int retryCount) {
				heard.add("retry " + retryCount);
			}

			@Override
			public void onCancel() {
				heard.add("cancel");
			}
		});
		return request;
	}

	private void send(Request request, Object... expected) throws InterruptedException {
		RequestManager.getInstance().addRequest(request);
		// The wait ends once at least as many callbacks as expected have arrived. Any that arrive
		// later are not compared.
		Screens.waitFor(() -> heard.size() >= expected.length);
		assertEquals(List.of(expected), heard);
	}

	private String server() {
		return System.getProperty("wuxi.server");
	}

	@Test
	public void goodAnswerReachesOnSuccess() throws Exception {
		send(request(server() + "/wuxi/queryPot.do"), "2 pots");
	}

	@Test
	public void unknownPathFailsWithServerException() throws Exception {
		send(request(server() + "/wuxi/nothing.do"), AppException.ExceptionStatus.ServerException);
	}

	@Test
	public void bareTextFailsWithParseJsonException() throws Exception {
		send(request(System.getProperty("wuxi.e8") + "/e8Service.asmx/RobExpress"),
				AppException.ExceptionStatus.ParseJsonException);
	}

	@Test
	public void silentServerIsRetriedThenTimesOut() throws Exception {
		// The system accepts connections to the socket; nobody ever answers them.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Port 0 lets the system pick a free port, and the backlog of 5 lets connections queue
			// unanswered. With a 300 ms timeout and two retries, the test expects onRetry with 1
			// and 2 and then a TimeoutException failure.
			Request request = request("http://127.0.0.1:" + silent.getLocalPort() + "/").setTimeout(300).setRetryTimes(2);
			send(request, "retry 1", "retry 2", AppException.ExceptionStatus.TimeoutException);
		}
	}

	@Test
	public void cancelledRequestReachesOnCancelOnly() throws Exception {
		Request request = request(server() + "/wuxi/queryPot.do");
		RequestManager.getInstance().addRequest(request);
		// A cancel straight after queueing must produce only onCancel, with no success or failure.
		request.cancel();
		Screens.waitFor(() -> !heard.isEmpty());
		assertEquals(List.of("cancel"), heard);
	}
}
