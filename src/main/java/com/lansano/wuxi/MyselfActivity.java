package com.lansano.wuxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

/**
 * The personal centre: this month's received and dispatched parcels, and the settings. Back and
 * a fling to the right return to the main screen.
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_setting);
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("个人中心");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {
			@Override
			public void onBack() {
				showPre();
			}
		});
		findViewById(R.id.rl_moon_addressee).setOnClickListener(this);
		findViewById(R.id.rl_moon_distribute_number).setOnClickListener(this);
		findViewById(R.id.rl_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_moon_addressee:
			startActivity(new Intent(this, Addressee2Activity.class).putExtra("boole", true));
			break;
		case R.id.rl_moon_distribute_number:
			startActivity(new Intent(this, Addressee2Activity.class).putExtra("boole", false));
			break;
		case R.id.rl_setting:
			startActivityAndFinishSelf(SystemSettingActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		showPre();
	}

	@Override
	public void showPre() {
		startActivityAndFinishSelf(MainActivity.class);
	}
}
