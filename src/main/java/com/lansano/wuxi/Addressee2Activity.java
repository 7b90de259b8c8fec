/*
 * Lists the user's records for the month under two tabs, highlighting the chosen tab's layout and
 * requesting workdetails.do with type shou or pai. Each reply is deserialized row by row into
 * AddresseeData and handed to one shared adapter, which is created on first use and refreshed
 * after that. The way field holds the latest tab, so a late reply for an earlier tab is dropped.
 * onActivityResult handles screens that return to it: a scan opens the message screen for a row,
 * and a number from code 120 is checked with checkExpressExist.do before a new record is opened. A
 * record finished on the message screen is removed from the list.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.library.capture.ExpressDialog;
import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.adapter.AddresseeAdapter;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;
import com.lansano.wuxi.util.JsonParser;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Addressee2Activity extends BaseActivity implements
        AdapterView.OnItemClickListener, ExpressDialog.ExpressDialogListener {
    private TitleView titleView;
    /**
     * Index of the row a scan result is applied to and sent back as index; starts at -1.
     */
    private int selectedPosition = -1; // 当前被选中的项
    private ListView addresseesView;
    private TextView tv_uncollected;
    private TextView tv_Received;
    private RelativeLayout ad2_re1, ad2_re2;
    /**
     * Rows of the shown tab. Only formatData sets it, and formatData also creates the adapter, so
     * whenever this is non-null addAdapter is non-null too, which getdetails depends on.
     */
    private ArrayList<AddresseeData> addDatas;
    private AddresseeAdapter addAdapter;
    private ExpressDialog expressDialog = null;
    /**
     * Last scanned value; empty until a scan returns.
     */
    private String number = "";
    private String way; // the tab whose rows the list waits for

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressee2);
        initView(this);
        initShow(this);
    }

    private void initShow(Context context) {
        // The boole extra picks the start tab: true opens shou, and false or missing opens pai, so
        // launchActivity, which adds no extras, lands on pai.
        boolean boole = getIntent().getBooleanExtra("boole", false);
        if (boole) {
            // One layout gets the highlight color and the other white; the two tab click handlers
            // repeat this same pairing.
            ad2_re1.setBackgroundColor(Color.parseColor("#FB9114"));
            ad2_re2.setBackgroundColor(Color.WHITE);
            getdetails("shou");
        } else {
            ad2_re1.setBackgroundColor(Color.WHITE);
            ad2_re2.setBackgroundColor(Color.parseColor("#FB9114"));
            getdetails("pai");
        }
    }

    private void initView(Context context) {
        titleView = (TitleView) this.findViewById(R.id.titleview);
        titleView.setTitle("当月明细");
        titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

            @Override
            public void onBack() {
                Addressee2Activity.this.finish();
            }
        });
        // The function button gets its text but is hidden, and its listener does nothing.
        titleView.setFunctionText("收新件");
        titleView.getFunctionView().setVisibility(View.GONE);
        titleView.setOnFunctionListener(new TitleView.FunctionListener() {

            @Override
            public void onFunction() {
            }
        });

        addresseesView = (ListView) findViewById(R.id.listview);
        addresseesView.setOnItemClickListener(this);

        ad2_re1 = (RelativeLayout) findViewById(R.id.ad2_re1);
        ad2_re2 = (RelativeLayout) findViewById(R.id.ad2_re2);
        tv_uncollected = (TextView) findViewById(R.id.tv_uncollected);
        tv_uncollected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ad2_re1.setBackgroundColor(Color.parseColor("#FB9114"));
                ad2_re2.setBackgroundColor(Color.WHITE);
                getdetails("shou");
            }
        });
        tv_Received = (TextView) findViewById(R.id.tv_Received);
        tv_Received.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ad2_re1.setBackgroundColor(Color.WHITE);
                ad2_re2.setBackgroundColor(Color.parseColor("#FB9114"));
                getdetails("pai");
            }
        });
    }

    private void initData(Context context) {
        // Uses the same endpoint with type 0. Unlike getdetails it neither clears the list first
        // nor checks way, and it passes null to the adapter on every non-zero code.
        String URL = HTTP_URL + "/upwuxi/workdetails.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", AppCache.getString("phonenumber"));
        params.put("courier", AppCache.getString("courier"));
        params.put("type", "0");
        Request request = new Request(URL, params);
        request.setCallback(new Callback() {

            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                if (result.optInt("result_code") == 0) {
                    if (result.optJSONArray("data") != null
                            && result.optJSONArray("data").length() > 0) {
                        formatData(result.optJSONArray("data"));
                    }
                } else if (result.optInt("result_code") == 1) {
                    initAdapter(null);
                    showStringToastMsg("当前没有快件");
                } else {
                    initAdapter(null);
                    showStringToastMsg("资源获取失败");
                    System.out.println(result.optString("message"));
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


    private void formatData(JSONArray arr) {
        // Builds a fresh list on each call; each object becomes one AddresseeData through
        // JsonParser, keeping the reply's order.
        addDatas = new ArrayList<AddresseeData>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            AddresseeData addData = JsonParser.deserializeFromJson(
                    obj.toString(), AddresseeData.class);

            addDatas.add(addData);
        }

        initAdapter(addDatas);
    }

    private void initAdapter(ArrayList<AddresseeData> addDatas) {
        // The first call creates the adapter and attaches it. Later calls keep that adapter on the
        // ListView and hand it the new list through updateView before notifying.
        if (addAdapter == null) {
            addAdapter = new AddresseeAdapter(Addressee2Activity.this, addDatas);
            addresseesView.setAdapter(addAdapter);
        } else {
            addAdapter.updateView(addDatas);
            addAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 100 is a scan for an existing row, 120 brings a number to check, and 130
        // is the message screen returning.
        switch (requestCode) {

            case 100:// 扫描收件
                if (resultCode == RESULT_OK) {

                    // An empty or null scan shows a toast and returns early, which also skips the
                    // super call at the end.
                    number = data.getStringExtra("data");

                    if (number != null && !number.equals("")) {
                        Intent mIntent = new Intent(this,
                                AddresseeMsgActivity.class);
                        // The row at selectedPosition gets the scanned number and is sent with its
                        // index and type web under code 130, so that a RESULT_OK there removes it.
                        AddresseeData model = addDatas.get(selectedPosition);
                        model.setExpress(data.getStringExtra("data"));
                        mIntent.putExtra("data", model);
                        mIntent.putExtra("index", selectedPosition);
                        mIntent.putExtra("type", "web");
                        startActivityForResult(mIntent, 130);
                    } else {
                        showStringToastMsg("扫描出错,请重新扫描!");
                        return;
                    }
                }
                break;
            case 120:
                if (resultCode == RESULT_OK) {
                    checkAddressee(data.getStringExtra("data"));
                }
                break;
            case 130:
                if (resultCode == RESULT_OK) {
                    // getIntExtra yields an int, so remove picks the position overload; a missing
                    // index removes row 0 before the adapter refreshes.
                    addDatas.remove(data.getIntExtra("index", 0));
                    initAdapter(addDatas);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 扫描按钮后，检查快递是否已经收件
     */
    private void checkAddressee(final String number) {
        // The exist flag decides: true only shows a toast, and false opens the message screen with
        // a new model and type new. A non-zero code shows the server's message. startActivity
        // returns no result, so the list is not changed afterwards.
        String URL = HTTP_URL + "/wuxi/checkExpressExist.do";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("express", number);
        Request request = new Request(URL, map);
        request.setCallback(new Callback() {

            @Override
            public void onSuccess(JSONObject result) {
                hideLoadingDialog();
                if (result.optInt("result_code") == 0) {
                    if (result.optBoolean("exist")) {
                        showStringToastMsg("该快件已收件");
                    } else {
                        Intent mIntent = new Intent(Addressee2Activity.this,
                                AddresseeMsgActivity.class);
                        AddresseeData model = new AddresseeData();
                        model.setExpress(number);
                        mIntent.putExtra("data", model);
                        mIntent.putExtra("type", "new");
                        startActivity(mIntent);
                    }
                } else {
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

    private void showexpressDialog(int position) {
        // A new dialog is built on each call with this activity as its listener, and all three
        // listener callbacks are empty.
        expressDialog = new ExpressDialog(this);
        expressDialog.setOnExpressDialogListener(this);
        expressDialog.show();
    }

    @Override
    public void onConfirmClick(String expressNumber) {
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onScanClick() {
    }

    public static void launchActivity(Context context) {
        // No extras are added, so initShow opens the pai tab.
        Intent mIntent = new Intent(context, Addressee2Activity.class);
        context.startActivity(mIntent);

    }

    private void getdetails(final String way) {
        // Set before the request so each reply can test whether it is still current. For example,
        // tap shou, then pai: if the shou reply arrives second, the field holds pai and that reply
        // is dropped. Failure callbacks do not make this check.
        this.way = way;
        // The previous tab's rows are cleared at once so they don't show while the new request
        // waits.
        if (addDatas != null) {
            addDatas.clear();
            addAdapter.notifyDataSetChanged();
        }
        String URL = HTTP_URL + "/upwuxi/workdetails.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", AppCache.getString("phonenumber"));
        params.put("courier", AppCache.getString("courier"));
        params.put("type", way);
        Request request = new Request(URL, params);
        request.setCallback(new Callback() {

            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is hidden before the stale check, so a dropped reply still closes it.
                hideLoadingDialog();
                if (!way.equals(Addressee2Activity.this.way)) {
                    return; // another tab was chosen since
                }
                if (result.optInt("result_code") == 0) {
                    if (result.optJSONArray("data") != null
                            && result.optJSONArray("data").length() > 0) {
                        formatData(result.optJSONArray("data"));
                    }
                } else if (result.optInt("result_code") == 1) {
                    initAdapter(null);
                    showStringToastMsg("当前没有快件");
                } else {
                    showStringToastMsg("资源获取失败");
                    System.out.println(result.optString("message"));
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
