/*
 * Lets the user reassign the order named by the "expressNo" extra to another courier. On create it
 * fetches every courier from the server, fills the spinner with one "courier/plate/phonenumber"
 * label per entry and shows the first courier's details. Picking a row updates the details and the
 * shared position index. Submit posts the order number with the chosen courier's fields, returns
 * result code 200 and closes. drivers, spinnerList and position are the state shared by the load
 * callback, the spinner listener and the submit request.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转件
 */
public class OrderChangeActivity extends BaseActivity {

	private TitleView titleView;
	private TextView courier;
	private TextView plate;
	private TextView phone;
	private Spinner spinner;
	/**
	 * Backing list of the spinner adapter; the load callback fills it in place and then notifies
	 * the adapter, so the list object must never be replaced.
	 */
	private List<String> spinnerList =  new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Button button;
	/**
	 * Null until the courier list request succeeds, then the server's "data" array as received;
	 * change() uses null here to mean "not loaded".
	 */
	private JSONArray drivers; //司机信息
	private String expressNo;//单号
	/**
	 * Index into drivers for the chosen courier. The spinner rows are added in drivers order, so a
	 * spinner index is also a drivers index. It starts at 0 to match the first row, which the details
	 * show by default.
	 */
	private int position = 0;//选择司机
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_change);
		initView(this);
		initData(this);
	}
	
	private void initView(Context context) {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("转件");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			
			@Override
			public void onBack() {
				finish();
			}
			
		});
		
		courier = (TextView) findViewById(R.id.change_info_courier);
		plate = (TextView) findViewById(R.id.change_info_plate);
		phone = (TextView) findViewById(R.id.change_info_phone);
		
		spinner = (Spinner) findViewById(R.id.change_info_drivers);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index,
                   long id) {
            	position = index;
            	
            	JSONObject json = drivers.optJSONObject(index);
            	
            	courier.setText(json.optString("courier"));
            	plate.setText(json.optString("plate"));
            	phone.setText(json.optString("phonenumber"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {          
            	
            }
 
        });
		
		
		button = (Button)findViewById(R.id.change_info_submit);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提交信息
				change();
			}
		});
		
	}

	private void initData(Context context) {
		
		// Read once; this same value is sent as "expressNo" on every submit.
		expressNo = getIntent().getStringExtra("expressNo");
		
		// The load callback calls adapter.notifyDataSetChanged(), so the adapter set up below must
		// exist before that callback runs; until then the spinner shows the empty spinnerList.
		getdriverList();
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);				
		
	}	

	private void getdriverList() {

		Map<String, String> params = new HashMap<String, String>();
		// The courier list request sends no parameters.
		String url = HTTP_URL + "/mantu2/allCouriers.do";
		Request request = new Request(url, params);
		request.setTimeout(10 * 1000);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				// A result_code of 0 means success; any other code only shows the server's
				// "message" and leaves drivers unchanged.
				if (result.optInt("result_code") == 0) {
					
						drivers = result.optJSONArray("data");
						
						// A missing or empty array leaves the spinner and details blank; drivers
						// may then be an empty array, and change() returns because there is no
						// object at position 0.
						if (drivers == null || drivers.length() <= 0){
							//没有信息
							
						}else{
							
							for (int i = 0; i < drivers.length(); i++) {
								
								JSONObject json = drivers.optJSONObject(i);
								// optString gives "" for a missing key, so courier "X", no plate
								// and phone "123" make the label "X//123".
								String label = json.optString("courier")+"/"+json.optString("plate")+"/"+json.optString("phonenumber");								
								spinnerList.add(label);
							}
							
							adapter.notifyDataSetChanged();
							
							// Shows the first courier's details here, the same as onItemSelected
							// would for row 0, matching position's starting value of 0.
							JSONObject json = drivers.optJSONObject(0);
			            	
							courier.setText(json.optString("courier"));
							plate.setText(json.optString("plate"));
							phone.setText(json.optString("phonenumber"));
						}			
				}else {
					showStringToastMsg(result.optString("message"));
				}
			}

			@Override
			public void onFailure(AppException exception) {
				super.onFailure(exception);			
				hideLoadingDialog();
				// On a network failure drivers stays null, so pressing submit later does nothing.
				showToastMsg(R.string.error_network);
			}
		});

		requestManager.addRequest(request);		
		showLoadingDialog();

	}

	private void change() {
		// No courier to hand the task to until the list has loaded.
		if (drivers == null || drivers.optJSONObject(position) == null) {
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("expressNo", expressNo);
		// The values sent are read from drivers at the selected index, not parsed back out of the
		// spinner label.
		params.put("plate", drivers.optJSONObject(position).optString("plate"));
		params.put("courier", drivers.optJSONObject(position).optString("courier"));
		params.put("phone", drivers.optJSONObject(position).optString("phonenumber"));
		
		String url = HTTP_URL + "/mantu2/changeOrder.do";
		Request request = new Request(url, params);
		request.setTimeout(10 * 1000);
		request.setCallback(new Callback() {
			@Override
			public void onSuccess(JSONObject result) {
				hideLoadingDialog();
				if (result.optInt("result_code") == 0) {
					
					//转让成功
					showStringToastMsg("转让成功!");
					
					Intent intent = new Intent();		
					// The caller receives 200 rather than RESULT_OK, so it must test for 200 to
					// detect a successful reassignment.
					setResult(200, intent);
					
					finish();
					
				}else {
					showStringToastMsg(result.optString("message"));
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

}
