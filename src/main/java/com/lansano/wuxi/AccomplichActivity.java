/*
 * Shows a paged list of completed records (state "2") for the plate and courier held in AppCache,
 * fetched from FinishList.do. Every load goes through getreceiveList, which sends the page in num
 * and appends the returned rows to the list shared with the adapter. Pulling down resets num to 0
 * and clears the list first; pulling up increments num, so the next page is appended below the
 * rows already shown. Tapping a row opens AccomplishedInfoActivity, and a result of 200 or 201
 * from it triggers the same full reload as a pull down.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.Callback;
import com.lansano.wuxi.Dialog.PullToRefreshView;
import com.lansano.wuxi.adapter.CustomAdapter;
import com.lansano.wuxi.application.AppCache;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccomplichActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final int oneLoadCount = 8;
    public static int REFRESH = 1;
    private CustomAdapter customAdapter;
    private ListView listView;
    TextView mText;
    PullToRefreshView main_pull_refresh_view;
    /**
     * Zero-based page index sent as "page"; only onFooterRefresh increments it, a failed load
     * steps it back.
     */
    int num = 0;
    int currentModel = REFRESH;
    private boolean isPullDownRefresh = true;
    private int mCurrentIndex = 0;
    /**
     * Rows keyed by originexpress, time, tihuo and cangku. The list is only cleared by a header
     * refresh or a 200/201 result, so it keeps growing as pages arrive.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accomplich);
        initView(this);
        initData(this);
    }

    private void initView(Context context) {
        this.main_pull_refresh_view = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        this.main_pull_refresh_view.setOnHeaderRefreshListener(this);
        this.main_pull_refresh_view.setOnFooterRefreshListener(this);
        this.main_pull_refresh_view.headerRefreshing();
        this.mText = (TextView) findViewById(R.id.img_system);
        this.titleView = (TitleView) findViewById(R.id.titleview);
        this.titleView.setTitle("已完成");
        this.titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

            @Override
            public void onBack() {
                AccomplichActivity.this.finish();
            }
        });
        this.listView = (ListView) findViewById(R.id.accomplish_listview);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as the index into list, so it picks the
                // same row the adapter built for that position. The express number goes out as the
                // "expressNo" extra, with request code 1.
                String expressNo = AccomplichActivity.this.list.get(position).get("originexpress");
                Intent intent = new Intent();
                intent.setClass(AccomplichActivity.this, AccomplishedInfoActivity.class);
                intent.putExtra("expressNo", expressNo);
                AccomplichActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    private void initData(Context context) {
        getreceiveList();
        // The keys and view ids pair up by position: originexpress fills orderNo, time fills time,
        // tihuo fills palce and cangku fills cangku.
        this.customAdapter = new CustomAdapter(this, this.list, R.layout.list_accomplished, new String[]{"originexpress", "time", "tihuo", "cangku"}, new int[]{R.id.list_accomplish_orderNo, R.id.list_accomplish_time, R.id.list_accomplish_palce, R.id.list_accomplish_cangku});
        this.listView.setAdapter(this.customAdapter);
    }

    /**
     * Never clears the list itself; callers reset num and clear rows before asking for page 0. The
     * timeout is given as 10000, that is ten seconds if the unit is milliseconds.
     */
    private void getreceiveList() {
        Map<String, String> params = new HashMap<>();
        params.put("plate", AppCache.getString("plate"));
        params.put("courier", AppCache.getString("courier"));
        params.put("state", "2");
        params.put("page", String.valueOf(this.num));
        Request request = new Request(HTTP_URL + "/mantu2/FinishList.do", params);
        request.setTimeout(10000);
        request.setCallback(new Callback() {

            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("result" + result);
                // Called before result_code is checked, so both the header and footer indicators
                // stop even when the server reports an error.
                AccomplichActivity.this.updataui();
                // Any non-zero result_code leaves the list untouched.
                if (result.optInt("result_code") == 0) {
                    JSONArray data = result.optJSONArray("data");
                    // Empty or missing data with no rows loaded shows the mText placeholder and hides
                    // the list; a page past the end keeps the rows.
                    if (data == null || data.length() <= 0) {
                        AccomplichActivity.this.mText.setVisibility(AccomplichActivity.this.list.isEmpty() ? View.VISIBLE : View.GONE);
                        AccomplichActivity.this.listView.setVisibility(AccomplichActivity.this.list.isEmpty() ? View.GONE : View.VISIBLE);
                        AccomplichActivity.this.main_pull_refresh_view.onHeaderRefreshComplete();
                    } else {
                        AccomplichActivity.this.main_pull_refresh_view.onHeaderRefreshComplete();
                        AccomplichActivity.this.listView.setVisibility(View.VISIBLE);
                        // optString gives an empty string for a missing key, so a row with a field
                        // absent still shows, with that cell blank.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.optJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("originexpress", json.optString("originexpress"));
                            map.put("cangku", json.optString("cangku"));
                            map.put("tihuo", json.optString("tihuo"));
                            map.put("time", json.optString("time"));
                            AccomplichActivity.this.list.add(map);
                        }
                    }
                    // Runs after both branches, so an emptied list or newly appended rows reach
                    // the view in either case.
                    AccomplichActivity.this.customAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(AppException e) {
                super.onFailure(e);
                AccomplichActivity.this.updataui();
                // The page that failed is asked for again on the next pull up.
                AccomplichActivity.this.num = Math.max(AccomplichActivity.this.num - 1, 0);
                // Example: a failed pull up from page 3 leaves num at 2, so the next pull up asks
                // for page 3 again. At page 0, Math.max keeps num at 0.
                AccomplichActivity.this.showToastMsg(R.string.error_network);
            }
        });
        this.requestManager.addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 200 and 201 both reload from page 0. Any other code, such as a plain back press,
        // leaves the list and num as they were.
        if (resultCode == 200) {
            this.num = 0;
            this.list.clear();
            this.customAdapter.notifyDataSetChanged();
            getreceiveList();
        } else if (resultCode == 201) {
            this.num = 0;
            this.list.clear();
            this.customAdapter.notifyDataSetChanged();
            getreceiveList();
        }
    }

    /**
     * Static entry point that starts the screen with no extras.
     */
    public static void launchActivity(Context context) {
        context.startActivity(new Intent(context, AccomplichActivity.class));
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example: with page 0 loaded, num becomes 1 and page 1's rows are appended after the
        // first page's rows.
        this.num++;
        getreceiveList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The list is cleared before the request so that an empty reply sees list.isEmpty() as
        // true and shows the mText placeholder instead of old rows.
        this.num = 0;
        this.list.clear();
        this.customAdapter.notifyDataSetChanged();
        getreceiveList();
        this.currentModel = REFRESH;
    }

    public void updataui() {
        // Both completion calls are made whichever gesture started the load, so neither indicator
        // is left spinning.
        this.main_pull_refresh_view.onHeaderRefreshComplete();
        this.main_pull_refresh_view.onFooterRefreshComplete();
    }
}
