/*
 * Robolectric tests of the two background services: LocationServer reporting a position to the
 * server and the main screen, and CaptureService powering the scan head. Each test resets the
 * backend and logs in first. courierOnServer reads back, through RequestManager, the first courier
 * listed by the server's allCouriers, so tests can check what was reported. The position is faked
 * with the shadow LocationManager, and the city with the shadow Geocoder reached by reflection
 * inside the service's mLocationClient.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.lansano.library.http.Request;
import com.lansano.library.http.RequestManager;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.baida.R;
import com.mivevio.service.CaptureService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {
	private Application app;

	@Before
	public void logIn() throws Exception {
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	/** The courier row as the server's allCouriers lists it. */
	private JSONObject courierOnServer() throws Exception {
		// A one-element array lets the callback hand its row to the waiting lambda.
		JSONObject[] courier = new JSONObject[1];
		RequestManager.getInstance().addRequest(new Request(BaseSetUpActivity.HTTP_URL + "/mantu2/allCouriers.do",
				new HashMap<String, String>()).setCallback(new Callback() {
					@Override
					public void onSuccess(JSONObject result) {
						// Only index 0 of data is read, so the checks assume the logged-in courier
						// is listed first.
						courier[0] = result.optJSONArray("data").optJSONObject(0);
					}
				}));
		Screens.waitFor(() -> courier[0] != null);
		return courier[0];
	}

	@Test
	public void theAppStartsTheLocationAndScanHeadServices() {
		// getNextStartedService returns services in the order they were started, so LocationServer
		// must come before CaptureService.
		assertEquals(LocationServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aPositionReachesTheServerAndTheMainScreen() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.49);
		here.setLongitude(120.31);
		here.setTime(System.currentTimeMillis());
		// The last known location is set before the service is created, so it is there when the
		// service looks for it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ServiceController<LocationServer> server = Robolectric.buildService(LocationServer.class);
		Address wuxi = new Address(Locale.CHINA);
		wuxi.setLocality("无锡市");
		// The geocoder is read from the created service's mLocationClient, so create must come
		// before the shadow is patched.
		server.create();
		shadowOf((Geocoder) ReflectionHelpers.getField(
				ReflectionHelpers.getField(server.get(), "mLocationClient"), "geocoder"))
				.setFromLocation(Collections.singletonList(wuxi));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = (TextView) main.findViewById(R.id.tv_location);
		Screens.waitFor(() -> "无锡市".equals(city.getText().toString()));
		JSONObject courier = courierOnServer();
		assertEquals("31.49", courier.optString("lat"));
		assertEquals("120.31", courier.optString("lng"));
		// Closing the location task stops the service's reporting before the next test begins.
		server.get().closeLocationTask();
	}

	@Test
	public void withoutAPositionNothingIsReported() throws Exception {
		LocationServer server = Robolectric.buildService(LocationServer.class).create().get();
		// The sleep gives the service's task time to run and the idle drains whatever it posted,
		// yet with no last known location no city is stored and no lat reaches the server.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		server.closeLocationTask();
		assertNull(app.getSharedPreferences("wuxi", 0).getString("city", null));
		assertFalse(courierOnServer().has("lat"));
	}

	@Test
	public void aStoppedServiceReportsNoMore() throws Exception {
		// The service is destroyed before any position exists, so any report after this could only
		// come from a stopped service.
		Robolectric.buildService(LocationServer.class).create().destroy();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Thread.sleep(1200); // past the first report's one second
		ShadowLooper.idleMainLooper();
		assertNull(app.getSharedPreferences("wuxi", 0).getString("city", null));
	}

	@Test
	public void theShutdownBroadcastPowersTheScanHeadOff() {
		Robolectric.buildService(CaptureService.class).create();
		assertTrue(CaptureService.scanGpio.isPowerOn());
		// The system shutdown broadcast is expected to switch scanGpio's power off.
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ShadowLooper.idleMainLooper();
		assertFalse(CaptureService.scanGpio.isPowerOn());
	}
}
