/*
 * Shows the login screen, with a username and password form and a drop-down of site names, and
 * sends the credentials to the server. onCreate binds the views and the site pop-up in initView,
 * then initData shows the first site and fills in the fields from AppCache. Tapping submit checks
 * that both fields are non-blank and calls submit. The submit callback caches the returned user
 * fields, sets the push alias and opens MainActivity. The loading dialog, toast helpers and the
 * HTTP_URL, sp, requestManager and inputMethodManager fields are inherited from BaseActivity.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.util.ValidateUtil;
import com.lansano.wuxi.widget.spiner.AbstractSpinerAdapter;
import com.lansano.wuxi.widget.spiner.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles clicks on submit and on the site label, and receives the position chosen in the site
 * pop-up.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,  AbstractSpinerAdapter.IOnItemSelectListener {
	private TextView submitView, changeView; // 登录，
	private EditText userEdit, passEdit; // 用户，密码
	//下拉框
	private String[] names; //定义下拉框数组的值
	private SpinerPopWindow mSpinerPopWindow;//下拉框类的布局
	private  ArrayList<String> nameList = new ArrayList<String>();
	private java.util.ArrayList<String> lists;
	/**
	 * Index into nameList of the chosen site, updated by onItemClick; its start value of 0 matches
	 * the label set in initData.
	 */
	private int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView(this);
		initData(this);
	}


	// 初始化页面布局
	protected void initView(Context context) {
		userEdit = (EditText) findViewById(R.id.user_id);
		userEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!userEdit.getText().toString().trim().equals("")
						&& !passEdit.getText().toString().trim().equals("")) {
					if (!changeView.getText().toString().trim().equals("")) {

					}

				}
			}
		});
		passEdit = (EditText) findViewById(R.id.password);
		passEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!userEdit.getText().toString().trim().equals("")
						&& !passEdit.getText().toString().trim().equals("")) {
					if (!changeView.getText().toString().trim().equals("")) {

					}

				}

			}
		});
		submitView = (TextView) findViewById(R.id.submit);
		submitView.setOnClickListener(this);
		changeView = (TextView) findViewById(R.id.spiner);
		changeView.setOnClickListener(this);

		// 下拉框，值
		mSpinerPopWindow = new SpinerPopWindow(this);
		// Site names come from the site string array resource and are copied into nameList, which
		// feeds both the pop-up and the label text.
		names = getResources().getStringArray(R.array.site);
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);

	}

	// 初始化页面内容
	protected void initData(Context context) {

		// Requires the site array to have at least one entry, because get(0) throws on an empty
		// list.
		changeView.setText(nameList.get(0));
		lists = new java.util.ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			lists.add(i + "");
		}
		// 如果设置了记住密码,就自动加载登录
		String userText = AppCache.getString("username", "");
		String pwdText = AppCache.getString("password", "");
		userEdit.setText(userText);
		passEdit.setText(pwdText);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down the soft keyboard is hidden when ValidateUtil.isShouldHideInput
		// returns true for the focused view and this event; the event then goes through normal
		// dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ValidateUtil.isShouldHideInput(v, ev)) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when nothing there
		// consumes them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:

				// The blank checks use trimmed text, so input of only spaces counts as empty, and
				// the trimmed values are what get sent.
				if(userEdit.getText().toString().trim().equals(""))
				{
					showStringToastMsg( "账号不能为空");
				}
				else if (passEdit.getText().toString().trim().equals(""))
				{
					showStringToastMsg( "密码不能为空");
				}else {
					String userText = userEdit.getText().toString().trim();
					String pwdText = passEdit.getText().toString().trim();
					submit(userText,pwdText);
				}
				break;
			case R.id.spiner:
				// The pop-up is sized to the label's current width so the list lines up beneath
				// it.
				mSpinerPopWindow.setWidth(changeView.getWidth());
				mSpinerPopWindow.showAsDropDown(changeView);
				break;
			default:
				break;
		}

	}

	private void submit(final String userText,final String pwdText) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userText);
		params.put("pwd",pwdText );
		// Only username and pwd are sent; the site chosen in changeView is not part of the
		// request.
		String url = new StringBuilder().append(HTTP_URL).append("/wuxi/login.do").toString();
		Request request = new Request(url, params);
		request.setTimeout(10000);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					JSONObject obj = result.optJSONObject("data");
					// uid is cached because LocationServer sends it as courierId in each location
					// upload.
					AppCache.putString("uid", ValidateUtil.isCacheNotEmpty(obj.optString("id")));
					// The push alias is the stored registerId followed by the user id; with no
					// stored registerId it is just the id.
					JPushInterface.setAlias(LoginActivity.this, sp.getString("registerId","")
							+ obj.optString("id"), new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
						}
					});

					AppCache.putString("classify",ValidateUtil.isCacheNotEmpty(obj.optString("classify")));
					AppCache.putString("phonenumber",ValidateUtil.isCacheNotEmpty(obj.optString("phonenumber")));
					AppCache.putString("username",ValidateUtil.isCacheNotEmpty(obj.optString("username")));
					AppCache.putString("courier",ValidateUtil.isCacheNotEmpty(
							 obj.optString(
									 "courier")));
					AppCache.putString("wangdian",ValidateUtil.isCacheNotEmpty(
							 obj.optString(
									 "wangdian")));
					// The typed password is stored as entered, so initData can fill it in on the
					// next launch.
					AppCache.putString("password",pwdText);
					AppCache.putString("plate",ValidateUtil.isCacheNotEmpty(
							obj.optString("plate")));

					showStringToastMsg("登录成功！");

					// intentToMain finishes this activity, so pressing back in MainActivity does
					// not return to login.
					intentToMain();
				} else if ((result.optInt("result_code") == 1)) {
					showStringToastMsg("用户名或密码不正确！");
				} else {
					showStringToastMsg("登录失败");
					System.out.println(result.optString("message"));
				}
			}

			@Override
			public void onFailure(AppException error) {
				super.onFailure(error);
				hideLoadingDialog();
				showToastMsg(R.string.error_network);
			}
		});
		requestManager.addRequest(request);
		// The dialog is shown after the request is queued, and both callbacks hide it.
		showLoadingDialog();
	}

	private void intentToMain() {
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);
		finish();
	}



	@Override
	public void onItemClick(int pos) {
		// Stores the chosen index and shows that site's name in the label.
		this.pos = pos;
		changeView.setText(nameList.get(pos));
		if (!userEdit.getText().toString().trim().equals("")
				&& !passEdit.getText().toString().trim().equals("")) {
			if (!changeView.getText().toString().trim().equals("")) {

			}

		}
	}
}
