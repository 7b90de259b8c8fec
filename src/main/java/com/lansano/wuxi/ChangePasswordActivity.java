/*
 * A change-password form with old, new, and repeated new password fields. Submitting checks that
 * all three trimmed fields are filled and that the two new values match. It then posts the old and
 * new passwords with the cached username, and finishes the screen when the server reports success.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
	private TitleView titleView;
	private EditText oldView;
	private EditText newView;
	private EditText newagainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		initView();
	}

	/**
	 * Wires the back button to finish and the submit button to post.
	 */
	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("修改密码");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				ChangePasswordActivity.this.finish();
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				post();			
			}
		});
		oldView=(EditText) findViewById(R.id.old);
		newView=(EditText) findViewById(R.id.newpass);
		newagainView=(EditText) findViewById(R.id.newagain);
	}


	/**
	 * Runs on each submit tap and validates the fields before any request is sent.
	 */
	protected void post() {
		// Whitespace-only input counts as empty.
		if(oldView.getText().toString().trim().equals("")||newView.getText().toString().trim().equals("")||newagainView.getText().toString().trim().equals("")){
			showStringToastMsg("请检查是否填写完整！");
			
		}else if(!newView.getText().toString().trim().equals(newagainView.getText().toString().trim())){
			showStringToastMsg("两次新密码不一致!");
			
		}else{
			String URL = HTTP_URL + "/wuxi/updatePwd.do";
			HashMap<String, String> map = new HashMap<String, String>();
			// The account comes from AppCache, not from a field on this screen.
			map.put("username", AppCache.getString("username"));
			map.put("pwd_old", oldView.getText().toString().trim());
			map.put("pwd_new", newView.getText().toString().trim());
			Request request = new Request(URL, map);
			request.setCallback(new Callback() {
				
				@Override
				public void onSuccess(JSONObject result) {
					hideLoadingDialog();
					// Code 0 closes the screen and code 1 shows a failure toast. Any other code
					// only hides the loading dialog.
					if (result.optInt("result_code") == 0) {
						showStringToastMsg("修改成功!");
						ChangePasswordActivity.this.finish();
						
					} else if(result.optInt("result_code") == 1){
						showStringToastMsg("修改失败!");
					}
				};
	
				@Override
				public void onFailure(AppException exception) {
					super.onFailure(exception);
					hideLoadingDialog();
					showToastMsg(R.string.error_network);
				}});
			
			requestManager.addRequest(request);
			// Shown after queueing; both callbacks hide it.
			showLoadingDialog();
		}
		
	}
	
	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, ChangePasswordActivity.class);
		context.startActivity(mIntent);
	}
}
