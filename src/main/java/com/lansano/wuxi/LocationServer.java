/*
 * Runs as a started Android service that polls the Baidu location SDK, stores the latest
 * coordinates and city in shared preferences, and uploads them to the server. onCreate registers a
 * receive listener and calls openLocationTask, which starts the SDK client and schedules a Timer
 * whose task posts to a Handler. The handler then calls getLocationInfo to request a fix. The SDK
 * delivers JSON to the listener, and handleLocation parses it, saves it through setLocalJingweidu,
 * then calls uploadlbs. The flags isOpenLocation and isOpenLocationTask make repeated open and
 * close calls do nothing, so a task must be closed before a new one can be opened.
 */
package com.lansano.wuxi;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.RequestManager;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationServer extends Service {
	/**
	 * Timer period in milliseconds: it starts at 1000 so the first fix is requested within a
	 * second, and uploadlbs raises it to 300000 after the first upload. Being static, the raised
	 * value carries over to later instances of this service in the same process.
	 */
	private static int myTime = 1000;
	private String mData;
	/**
	 * Used only in uploadlbs, where Getpost() supplies the start of the upload URL.
	 */
	private GetPost getPost = new GetPost();
	// 定位客户端
	private LocationClient mLocationClient = null;
	private static String TAG = "locationApplicationBeanError";
	// 定位请求间隔为五分钟
	private int myLocationTime = 300000;

	// 开启了定位任务线程。
	private boolean isOpenLocation = false;
	/**
	 * Guards openLocationTask and closeLocationTask, so the timer is scheduled at most once per
	 * open and cancelled only while it is running.
	 */
	private boolean isOpenLocationTask = false;
	private String city;


	// 经纬度存放地址
	private  double[]  jingweidu= new double[2];

	// 定位Handler
	private Handler handler = new Handler() {
		// Runs on the thread that created the service, whose Looper the Handler captured, so the
		// SDK request happens there and not on the Timer's background thread.
		@Override
		public void handleMessage(Message msg) {
			// handler 接受消息调用./获取当前位置
			getLocationInfo();

			super.handleMessage(msg);
		}
	};




	// 定位定时器
	private Timer myLocationTimer = null;
	// 定时任务
	private TimerTask myLocationTimerTask = null;



	@Override
	public void onCreate() {

		// The client and its listener are set up before openLocationTask, because startLocation
		// configures and starts this same instance.
		mLocationClient = new LocationClient(LocationServer.this);
		mLocationClient.addRecerveListener(new MyReceiveListenner());  //添加获取地址信息回调接口

		openLocationTask();

	}

	public void openLocationTask() {
		try {
			if (!this.isOpenLocationTask) {
				startLocation();
				initLocationTimeAndTimeTask();
				// A delay of 0 fires the first request at once. The period is read from myTime
				// when scheduling, so a later change to myTime only applies after the task is
				// closed and reopened.
				myLocationTimer.schedule(myLocationTimerTask, 0, myTime);
				Log.i(TAG, " 打开了定位定时器线程 ");
				isOpenLocationTask = true;
			} else {
				Log.i(TAG, " 已经开启了定位定时器线程 ");
			}
		} catch (Exception e) {
			Log.i(TAG, "打开定位定时器线程 异常" + e.toString());
		}

	}

	private void startLocation() {
		try {
			if (!this.isOpenLocation) {
				// 设置定位SDK参数
				mLocationClient.setCoorType("bd09ll"); //返回信息类型
				// The SDK's own request span is fixed at five minutes, separately from the Timer
				// period held in myTime.
				mLocationClient.setTimeSpan(myLocationTime);//设置请求时间间隔
				mLocationClient.setAddrType("city");//返回地址信息， 设置返回的该地址信息为城市信息
				mLocationClient.setServiceMode(LocServiceMode.Immediat);//设置定位模式
				mLocationClient.start();  //开始定位
				this.isOpenLocation = true;//表示已经定位
				Log.i("tag", "定位已经打开");
			}
		} catch (Exception e) {
			Log.i(TAG, "打开定位异常" + e.toString());
		}

	}

	private void initLocationTimeAndTimeTask() {
		// 定位定时器初始化
		initLocationTime();
		// 定位定时器任务初始化
		initLocationTimeTask();
	}

	private void initLocationTime() {
		if (this.myLocationTimer == null) {
			Log.i(TAG, "myLocationTimer 已经被清空了");
			// A cancelled Timer cannot be scheduled again, so closeLocationTask sets this field to
			// null and a fresh Timer is built here on the next open.
			this.myLocationTimer = new Timer();
		} else {
			Log.i(TAG, "myLocationTimer 已经存在");
		}
	}

	private void initLocationTimeTask() {
		// A new TimerTask is built for every open, because a task that was already scheduled or
		// cancelled cannot be scheduled a second time.
		myLocationTimerTask = new TimerTask() {

			@Override
			public void run() {

				// Only posts a message; the SDK call itself is made by the handler on its own
				// thread.
				handler.sendEmptyMessage(1);

			}
		};
	}

	public void getLocationInfo() {
		// 调用 当前位置
		int result = mLocationClient.getLocation();

		switch (result) {
			case 0:

				break;
			case -1:

				break;
			case -2:

				break;
			case -3:

				break;
			case -5:
				break;
		}

	}


	private class MyReceiveListenner implements ReceiveListener {
		@Override
		public void onReceive(String strData) {

			handleLocation(strData);
		}
	}





	private class MyLocationChangedListener implements LocationChangedListener {
		@Override
		public void onLocationChanged() {







		}
	}

	private void handleLocation(String data) {

		try {
			// Any failure below, such as a null string, invalid JSON or a missing key, is caught
			// by the outer catch, so nothing is saved or uploaded for that reading.
			mData = data.trim();
			Log.i(TAG, "进入了定位 定时器 更新了经纬度方法  -- 信息：" + mData);
			/**
			 * 定位回调信息
			 */



			JSONObject jsonObject=new JSONObject(mData);
			//解析经纬度
			JSONObject jsonjingweidu=jsonObject.getJSONObject("content").getJSONObject("point");
			// The point's y is taken as longitude and x as latitude. jingweidu[0] holds longitude
			// and jingweidu[1] holds latitude, the order setLocalJingweidu writes them in.
			String longitude =jsonjingweidu.getString("y");
			String latitude =jsonjingweidu.getString("x");
			jingweidu[0]=	stringToDouble(longitude);

			jingweidu[1]=	stringToDouble(latitude);

			Log.i(TAG,"longitude :"+jingweidu[0]+"latitude : "+jingweidu[1]);
			//解析城市
			city = jsonObject.getJSONObject("content").optJSONObject("addr").getString("city");

			// Saving comes before uploadlbs because the upload reads the coordinates back through
			// AppCache, not from jingweidu.
			int lp = setLocalJingweidu();
			if(lp == 1)
				Log.i(TAG, "保存经纬度到本地成功");
			else
				Log.i(TAG, "保存经纬度到本地失败");
			uploadlbs();

		} catch (Exception e) {
			Log.i(TAG, "解析定位信息异常" + e.toString());
		}
	}

	/**
	 * Returns 0.0 for null, blank or unparsable text. For example, " 31.5 " is trimmed and parsed
	 * to 31.5, while "abc" is logged and gives 0.0.
	 */
	private double stringToDouble(String data) {
		double result = 0.0d;
		try {
			if (data != null) {
				if (!data.trim().equals("")) {
					result = Double.parseDouble(data.trim());
				}
			}
		} catch (NumberFormatException e) {
			Log.i(TAG, "string转换成double 失败 ");
		}
		return result;
	}

	private void closeLocation() {
		try {
			// Resetting the flag lets a later startLocation configure and start the client again.
			mLocationClient.stop();
			isOpenLocation = false;
		} catch (Exception e) {
			Log.i(TAG, "结束定位异常" + e.toString());
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the SDK client and cancels the timer, so no task keeps posting to the handler
		// after the service ends.
		closeLocationTask();
		super.onDestroy();
	}

	private void destroyLocationTimeAndTimeTask() {
		myLocationTimer = null;
		myLocationTimerTask = null;
	}



	public void closeLocationTask() {
		try {
			if (isOpenLocationTask) {
				closeLocation();
				// The client is stopped before the timer is cancelled. Setting both timer fields
				// to null afterwards lets openLocationTask build fresh ones.
				myLocationTimer.cancel();
				destroyLocationTimeAndTimeTask();
				Log.i(TAG, " 关闭了定位定时器线程 ");
				isOpenLocationTask = false;
			} else {
				Log.i(TAG, " 已经关闭了定位定时器线程 ");
			}
		} catch (Exception e) {
			Log.i(TAG, "关闭定位定时器线程异常: " + e.toString());
		}
	}

	/**
	 *
	 *
	 * @desc:将坐标存放到本地
	 *
	 * @return int
	 */
	private int setLocalJingweidu() {
		// Returns 1 once commit has run without throwing and 0 if any step threw. Values are
		// stored as strings, so 120.3 becomes "120.3".
		int result = 0;
		try {
			// Longitude longitude 经度
			// latitude 纬度
			SharedPreferences usersetting = getApplicationContext()
					.getSharedPreferences(AppCache.PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor userinfoeditor = usersetting.edit();
			userinfoeditor.putString("Location_longitude", jingweidu[0] + "");
			userinfoeditor.putString("Location_latitude", jingweidu[1] + "");
			userinfoeditor.putString("city",city);
			userinfoeditor.commit();
			result = 1;
		} catch (Exception e) {
			Log.i(TAG, "  保存经纬度，到本地失败" + e.toString());
		}
		return result;
	}



	/**
	 * 打回所有值，上传服务器。
	 */
	public void uploadlbs(){
		RequestManager requestManager = RequestManager.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// lng and lat come from the keys setLocalJingweidu writes, and courierId from the uid that
		// LoginActivity caches at login.
		params.put("lng",AppCache.getString("Location_longitude"));
		params.put("lat",AppCache.getString("Location_latitude"));
		params.put("courierId",AppCache.getString("uid"));
		String url = new StringBuilder().append(getPost.Getpost()).append("/upwuxi/uploadlbs.do").toString();
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				// Only result_code 0 is logged as success; other codes and network failures lead
				// to no further action here.
				if (result.optInt("result_code") == 0) {
					Log.i(TAG,"上传经纬度成功了" );

				}
			}

			@Override
			public void onFailure(AppException error) {
				super.onFailure(error);
			}
		});
		requestManager.addRequest(request);
		// 首次上传后，改为五分钟一次的定时任务
		if(myTime == 1000){
			closeLocationTask();
			myTime=300000;
			openLocationTask();
		}
	}


}
