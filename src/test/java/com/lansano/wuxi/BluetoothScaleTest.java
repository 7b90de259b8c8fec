/*
 * Drives the receive form's Bluetooth scale feature under Robolectric. Before each case it logs
 * in, registers one bonded device and opens ExpressDetailActivity with an order carrying waybill
 * WX20001. Tapping the title view's function button checks the adapter; when Bluetooth is on, the
 * form asks for BlueToothService, which the case then starts by hand, and the service's dialog
 * lists the devices. What the scale sends is written into the shared shadow socket before a device
 * is picked, so it is waiting when the connection reads. The cases then check the weight field,
 * the toasts, the list rows, and whether the service stopped itself. stopService destroys any
 * service still running.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.service.BlueToothService;
import com.lansano.wuxi.widget.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth scale: 连接蓝牙 in the receive form, the service's device list and the weights. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScaleTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice scale;
	private ActivityController<ExpressDetailActivity> form;
	private ServiceController<BlueToothService> service;

	@Before
	public void openForm() throws Exception {
		Screens.loginAs("zhangsan", "123456");
		scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scale).setName("电子秤");
		// The single bonded device is what openList expects to find as the list's one row.
		shadowOf(adapter).setBondedDevices(Collections.singleton(scale));
		AddresseeData data = new AddresseeData();
		data.setExpress("WX20001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressDetailActivity.class).putExtra("data", data);
		form = Robolectric.buildActivity(ExpressDetailActivity.class, intent).setup();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private View connectButton() {
		return ((TitleView) form.get().findViewById(R.id.titleview)).getFunctionView();
	}

	/** The socket the Connector opens (Robolectric's devices share one). */
	private BluetoothSocket socket() throws IOException {
		return scale.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	private void scaleSends(String text) throws IOException {
		shadowOf(socket()).getInputStreamFeeder().write(text.getBytes());
	}

	private static boolean serviceStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> BlueToothService.class.getName().equals(i.getComponent().getClassName()));
	}

	/** Taps 连接蓝牙 and starts the service it asked for, which lists the bonded scale. */
	private ListView openList() {
		shadowOf(adapter).setEnabled(true);
		connectButton().performClick();
		assertTrue(serviceStarted());
		// Robolectric only records startService without running the service, so the service is
		// built here and given onStartCommand with flags 0 and start id 1.
		service = Robolectric.buildService(BlueToothService.class).create().startCommand(0, 1);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		return list;
	}

	private ListView pickScale() {
		ListView list = openList();
		list.performItemClick(null, 0, 0);
		return list;
	}

	private String weight() {
		return ((TextView) form.get().findViewById(R.id.goodsWeight)).getText().toString();
	}

	@Test
	public void weightFromTheScaleFillsTheForm() throws Exception {
		// The bytes are sent before the scale is picked: the socket's feeder holds them until the
		// service connects and reads. The form should then show 1.25, with the unit and the line
		// ending removed.
		scaleSends("1.25kg\r\n");
		ListView list = pickScale();
		Screens.waitFor(() -> "1.25".equals(weight()));
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("电子秤", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
		assertEquals("已连接", ((TextView) row.findViewById(R.id.state)).getText().toString());
		// After a pause and resume the form is expected to hide the connect button, since the
		// scale is still connected.
		form.pause().resume();
		assertEquals(View.GONE, connectButton().getVisibility());
	}

	@Test
	public void discoveredDevicesAreListedOnce() {
		ListView list = openList();
		int toasts = ShadowToast.shownToastCount();
		// The first address is the same as the bonded scale's and the second is new, so two rows
		// are expected rather than three, with one toast for each broadcast.
		for (String address : new String[] { "00:11:22:33:44:55", "00:11:22:33:44:66" }) {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			RuntimeEnvironment.getApplication().sendBroadcast(found.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(address)));
		}
		// Broadcasts are delivered on the main looper, so it is run until idle before the rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void lineWithoutNumberStopsTheService() throws Exception {
		// A line with no number in it should stop the service and leave the weight field empty.
		scaleSends("ERR\n");
		pickScale();
		Screens.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("", weight());
	}

	@Test
	public void refusedConnectionStopsTheServiceAndClosesTheList() throws Exception {
		shadowOf(socket()).setConnectException(new IOException("refused"));
		socket().close(); // a closed socket throws that exception on connect
		pickScale();
		Screens.waitForToast("连接失败");
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		service = null;
		// Once the connection fails, the device list dialog should be closed as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adapterOffAsksToSwitchItOn() {
		shadowOf(adapter).setEnabled(false);
		connectButton().performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先开启蓝牙功能", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the alert asks the system to turn Bluetooth on; the service must not be
		// started while the adapter is off.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(form.get()).getNextStartedActivity().getAction());
		assertFalse(serviceStarted());
	}
}
