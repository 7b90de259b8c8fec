/*
 * Shows the RunningRecord entries passed in the "list" extra through NodeAdapter, or a not-found
 * message when the extra is missing or empty. launchActivity adds no extra, so a screen opened
 * that way always shows the not-found message; callers that need results must put the list into
 * the Intent themselves.
 */
package com.lansano.wuxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lansano.wuxi.adapter.NodeAdapter;
import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.RunningRecord;
import com.lansano.wuxi.widget.TitleView;

import java.util.List;

/**
 * 查询
 */
public class QueryActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private ListView listview = null;
	private NodeAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		initView();
	}

	private void initView() {

		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("查询");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {

				finish();
			}
		});

		// The title's function button gets empty text and a listener that does nothing.
		titleView.setFunctionText("");
		titleView.setOnFunctionListener(new TitleView.FunctionListener() {

			@Override
			public void onFunction() {

			}
		});

		listview = (ListView) findViewById(R.id.listview);
		
		// Unchecked cast; the extra must hold a serialized list of RunningRecord for the adapter
		// to work.
		List<RunningRecord> list = (List<RunningRecord>) getIntent().getSerializableExtra("list");
		// Null and empty are handled alike: only the not-found text is shown, and the header text
		// and the list are hidden.
		if(list == null || list.size()<=0){
			findViewById(R.id.tv_no_find).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_quer_text).setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}else{
			findViewById(R.id.tv_no_find).setVisibility(View.GONE);
			findViewById(R.id.tv_quer_text).setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			adapter = new NodeAdapter(this, list);			
			listview.setAdapter(adapter);
		}
	}

	

	public static void launchActivity(Context context) {
		Intent mIntent = new Intent(context, QueryActivity.class);
		context.startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

}
