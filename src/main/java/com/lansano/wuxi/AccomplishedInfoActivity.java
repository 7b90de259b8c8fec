/*
 * Shows the details of one express item fetched from the server and lets the user attach up to two
 * pictures and post them. On creation the views are bound, then the item number from the launching
 * intent is sent to the server. The reply fills the text views and seeds mSelectPath with the
 * picture links already stored, and records their count in num. A grid tap opens either a preview
 * or the multi-image picker, and both return through onActivityResult, which replaces mSelectPath.
 * The post button sends the cached user fields plus whichever paths num marks as new.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;
import com.garrivan.adapter.ImageSelectedAdapter;
import com.garrivan.model.ImageDetail;
import com.garrivan.multiimageselector.MultiImageSelectorActivity;
import com.garrivan.multiimageselector.PreviewImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccomplishedInfoActivity extends BaseActivity {

	private final String TAG = "UnReceiveInfoActivity";
	private TitleView titleView;
	private ImageSelectedAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Count of pictures from the last server reply; postdata uses it to skip the stored links at
	 * the front of mSelectPath.
	 */
	private int num = 0;
	/**
	 * Caps the picker's selection and the adapter, and decides when a grid tap previews instead of
	 * picking.
	 */
	private int maxNum = 2;
	private String data;
	/**
	 * Shared by the preview and the picker, so onActivityResult handles both results in one
	 * branch.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Holds server links and local paths together; onActivityResult swaps in a different list
	 * object, so no other code should keep a reference to an old one.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private ArrayList<String> mSelectPath2 = new ArrayList<String>();

	private String expressNo;
	private TextView originexpress;
	private TextView sender;
	private TextView receiver;
	private TextView tihuo;
	private TextView name;
	private TextView phone;
	private TextView address;
	private TextView cangku;
	private TextView name1;
	private TextView phone1;
	private TextView address1;
	private TextView remark;
	private TextView note;
	private TextView jianshu;
	private TextView xiangshu;
	private Button post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_accomplished_info);
		// initView must run first, because the fetch started by initData writes into the views and
		// the grid bound there.
		initView(this);
		initData(this);
	}

	private void initView(Context context) {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("快件详情");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				AccomplishedInfoActivity.this.finish();
			}

		});
		originexpress = (TextView) findViewById(R.id.accomplish_info_originexpress);
		sender = (TextView) findViewById(R.id.accomplish_info_sender);
		receiver = (TextView) findViewById(R.id.accomplish_info_receiver);
		tihuo = (TextView) findViewById(R.id.accomplish_info_tihuo);
		name = (TextView) findViewById(R.id.accomplish_info_name);
		phone = (TextView) findViewById(R.id.accomplish_info_phone);
		address = (TextView) findViewById(R.id.accomplish_info_address);
		cangku = (TextView) findViewById(R.id.accomplish_info_cangku);
		name1 = (TextView) findViewById(R.id.accomplish_info_name1);
		phone1 = (TextView) findViewById(R.id.accomplish_info_phone1);
		address1 = (TextView) findViewById(R.id.accomplish_info_address1);
		remark = (TextView) findViewById(R.id.accomplish_info_remark);
		note = (TextView) findViewById(R.id.accomplish_info_note);
		jianshu = (TextView) findViewById(R.id.accomplish_info_jianshu);
		xiangshu = (TextView) findViewById(R.id.accomplish_info_xiangshu);
		post = (Button) findViewById(R.id.post);

		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postdata();
			}
		});

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Chooses preview or picker. With maxNum 2: with no pictures any tap opens the
				// picker, and with two pictures any tap previews. With one picture, position 0
				// previews and position 1, which equals the count, opens the picker.
				boolean isPreView = false;
				if (mSelectPath == null || mSelectPath.size() == 0) {
					isPreView = false;
				} else if (mSelectPath.size() >= maxNum) {
					isPreView = true;
				} else if (position == mSelectPath.size()) {
					isPreView = false;
				} else {
					isPreView = true;
				}
				if (isPreView) {
					// Wraps each path in an ImageDetail so the preview screen gets the whole set
					// along with the tapped position.
					List<ImageDetail> mGralleryList = new ArrayList<ImageDetail>();
					ImageDetail mGralleryDetailModel = null;
					int mSize = mSelectPath.size();
					for (int i = 0; i < mSize; i++) {
						mGralleryDetailModel = new ImageDetail(
								mSelectPath.get(i));
						mGralleryList.add(mGralleryDetailModel);
					}
					Intent intent = new Intent();
					intent.putExtra("poisition", position);
					intent.putExtra("from", 0);
					intent.putExtra("list",
							(Serializable) mGralleryList);
					intent.setClass(AccomplishedInfoActivity.this,
							PreviewImageActivity.class);
					// Uses the picker's request code, so a RESULT_OK from the preview is also read
					// through select_result in onActivityResult.
					startActivityForResult(intent, REQUEST_IMAGE);
				} else {
					gotoSelect();
				}
			}
		});
	}

	private void gotoSelect() {
		// The picker receives the camera flag, the cap maxNum and this mode value as extras.
		int selectedMode = 1;
		boolean showCamera = true;
		Intent intent = new Intent(AccomplishedInfoActivity.this,
				MultiImageSelectorActivity.class);
		intent.putExtra("show_camera",
				showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode",
				selectedMode);
		// Current paths, server links included, go in as default_list only when at least one
		// exists.
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list",
					mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	private void initData(Context context) {
		// Sent as-is in every fetch; it is also the express field of the upload.
		expressNo = getIntent().getStringExtra("expressNo");
		getUnreceiveInfo();
	}

	/**
	 * 获取快件详情及已上传的图片
	 */
	private void getUnreceiveInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("expressNo", expressNo);

		// Posts expressNo with a 10-second timeout; the loading dialog appears after queuing and
		// both callbacks hide it.
		String url = HTTP_URL + "/mantu2/FinishInfo.do";
		Request request = new Request(url, params);
		request.setTimeout(10 * 1000);
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				System.out.println("result" + result);
				JSONArray jarr;
				try {
					// Only result_code 0 updates anything; any other code leaves the views and
					// grid as they were.
					if (result.optInt("result_code") == 0) {
						jarr = result.getJSONArray("data");
						if (jarr.length() != 0 && jarr != null) {
							// Only the first element of data is shown.
							JSONObject jobj = jarr.getJSONObject(0);
							Log.i(TAG, "data:" + jobj);

							// optString returns an empty string for a missing key, so a missing
							// field blanks its view instead of failing, and the jianshu and
							// xiangshu checks below always pass.
							originexpress.setText(jobj
									.optString("originexpress"));
							sender.setText(jobj.optString("sender"));
							receiver.setText(jobj.optString("receiver"));
							tihuo.setText(jobj.optString("tihuo"));
							name.setText(jobj.optString("name"));
							phone.setText(jobj.optString("phone"));
							Log.i(TAG, "phone:" + jobj.optString("phone"));
							address.setText(jobj.optString("address"));
							cangku.setText(jobj.optString("cangku"));
							name1.setText(jobj.optString("name1"));
							phone1.setText(jobj.optString("phone1"));
							address1.setText(jobj.optString("address1"));
							remark.setText(jobj.optString("remark"));

							if (jobj.optString("jianshu") != null) {
								jianshu.setText(jobj.optString("jianshu"));
							}
							if (jobj.optString("xiangshu") != null) {
								xiangshu.setText(jobj.optString("xiangshu"));
							}

							note.setText(jobj.optString("note"));
						}
						JSONArray jarr2;
						// getJSONArray throws when pictures is absent; the catch below then only
						// logs, and the grid keeps whatever adapter it had.
						jarr2 = result.getJSONArray("pictures");
						mSelectPath.clear();
						for (int i = 0; i < jarr2.length(); i++) {
							JSONObject jobj2 = jarr2.getJSONObject(i);
							String pic = jobj2.getString("picturelink");
							// num is set inside the loop, so after a non-empty array it equals the
							// array length, and after an empty one it keeps its earlier value.
							num = jarr2.length();
							mSelectPath.add(pic);
						}
						// A new adapter is built on mSelectPath itself each time, capped at
						// maxNum.
						mAdapter = new ImageSelectedAdapter(
								AccomplishedInfoActivity.this, mSelectPath,
								maxNum);
						mGridView.setAdapter(mAdapter);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("UnReceiveInfoActivity", "ERROR:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);

				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		showLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE:
			if (resultCode == RESULT_OK) {
				// The field then points to the list the picker or preview returned. num is left
				// alone, so postdata still treats the first num entries as server links.
				mSelectPath.clear();
				mSelectPath = data
						.getStringArrayListExtra("select_result");

				mAdapter = new ImageSelectedAdapter(this, mSelectPath, maxNum);
				mGridView.setAdapter(mAdapter);
			}
			break;
		// Stores the returned string and reruns initData, which rereads expressNo and fetches the
		// item again.
		case 610:
			if (resultCode == RESULT_OK) {
				this.data = data.getStringExtra("data");
				initData(this);
			}
			break;
		}
	}

	private void postdata() {
		String URL = HTTP_URL + "/wuxi/FileUpload.do";
		System.out.println("num2" + num);
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> params2 = new HashMap<String, String>();
		// The form fields come from AppCache, and the phone field is read from the key
		// phonenumber.
		params.put("courier", AppCache.getString("courier"));
		params.put("express", expressNo);
		params.put("wangdian", AppCache.getString("wangdian"));
		params.put("classify", AppCache.getString("classify"));
		params.put("plate", AppCache.getString("plate"));
		params.put("phone", AppCache.getString("phonenumber"));
		// num 为服务器上已有的图片数，只上传新加的图片
		Request request = null;
		// num is the count of pictures the server already has. mSelectPath holds those links first
		// and local picks after them. With num 0, every path is sent as file0, file1 and so on.
		// With num 1, only index 1 is sent, as file0. With num 2 or more, no file is attached and
		// only the form fields go. The branches rely on the stored links staying at the front of
		// mSelectPath.
		if (num == 0) {
			if (mSelectPath != null && mSelectPath.size() > 0) {
				for (int mi = 0; mi < mSelectPath.size(); mi++) {
					params2.put("file" + mi, mSelectPath.get(mi));
					System.out.println("file1" + mSelectPath.get(mi));
				}
				request = new Request(URL, params, params2);
			} else {
				request = new Request(URL, params);
			}
		} else if (num == 1) {
			if (mSelectPath != null && mSelectPath.size() > 1) {
				params2.put("file0", mSelectPath.get(1));
				request = new Request(URL, params, params2);
				System.out.println("mSelectPath.get(1)" + mSelectPath.get(1));
				System.out.println("num==1 youzhaopian");
			} else {
				request = new Request(URL, params);
			}
		} else {
			request = new Request(URL, params);

		}

		// Only result_code 0 shows the success toast; other codes just close the dialog.
		request.setCallback(new Callback() {

			@Override
			public void onSuccess(JSONObject result) {

				hideLoadingDialog();
				System.out.println("result" + result);
				if (result.optInt("result_code") == 0) {
					showStringToastMsg("上传成功");

				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);

				hideLoadingDialog();
				showStringToastMsg("上传失败");
			}
		});
		// The dialog is shown after the request is queued, and each callback hides it.
		requestManager.addRequest(request);
		showLoadingDialog();

	}

}
