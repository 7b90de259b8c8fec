/*
 * Settings screen with two linked toggles stored in shared preferences, plus entries to change the
 * password, clear the cache and view an about dialog. sound gates pushed: turning sound off also
 * unchecks and disables pushed. The back key, the title back button and showPre all open
 * MyselfActivity and finish this screen. Cache clearing looks up
 * PackageManager.freeStorageAndNotify by reflection and asks it to free Long.MAX_VALUE bytes.
 */
package com.lansano.wuxi;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.widget.TitleView;

import java.lang.reflect.Method;

public class SystemSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ToggleButton sound;
	private ToggleButton pushed;
	private TitleView titleView;
	private long exitTime;
	private PackageManager pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		pm = getPackageManager();
		initView();
	}
	

	private void initView() {
		sound = (ToggleButton) findViewById(R.id.img_sound);
		pushed = (ToggleButton) findViewById(R.id.img_pushed);
		titleView = (TitleView) findViewById(R.id.titleview);
		// With both stored values true, both toggles are checked. With only one true, only sound
		// is set checked, and pushed keeps its layout state. With neither, both are unchecked and
		// pushed is disabled. Listeners are attached afterwards, so these calls do not write
		// preferences.
		if (sp.getBoolean("pushed", false) && sp.getBoolean("sound", false)) {
			sound.setChecked(true);
			pushed.setChecked(true);
		}
		if (sp.getBoolean("pushed", false) || sp.getBoolean("sound", false)) {
			sound.setChecked(true);
		} else {
			sound.setChecked(false);
			pushed.setChecked(false);
			pushed.setEnabled(false);

		}
		findViewById(R.id.rl_unpdata).setOnClickListener(this);
		findViewById(R.id.rl_cached).setOnClickListener(this);
		findViewById(R.id.rl_yican_about).setOnClickListener(this);
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sound.setChecked(true);
					pushed.setEnabled(true);
				} else {
					sound.setChecked(false);
					// Unchecking a checked pushed toggle fires its own listener, which stores
					// pushed as false alongside sound.
					pushed.setChecked(false);
					pushed.setEnabled(false);
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("sound", isChecked);
				editor.commit();
			}

		});
		pushed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pushed.setChecked(true);
				} else {
					pushed.setChecked(false);
				}
				Log.i("tag", "isChecked-------->" + isChecked);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("pushed", isChecked);
				editor.commit();
				// The read-back uses true as its default, unlike initView, which defaults to
				// false.
				Log.i("tag", "从存储中取出-->" + sp.getBoolean("pushed", true));
			}

		});
		titleView.setTitle("功能设置");
		titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

			@Override
			public void onBack() {
				startActivityAndFinishSelf(MyselfActivity.class);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_unpdata: //修改密码
			ChangePasswordActivity.launchActivity(this);
			break;
		case R.id.rl_cached:
			cleanAll();
			Toast.makeText(this, "缓存清理完成！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_yican_about:
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_item,
					(ViewGroup) findViewById(R.id.dialog));		
			new AlertDialog.Builder(this).setTitle("关于蚁蚕")
					.setMessage(R.string.about).setView(layout)
					.setPositiveButton("确定", null).show();
			break;
		}
	}

	@Override
	public void showPre() {
		startActivityAndFinishSelf(MyselfActivity.class);
		super.showPre();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press, with repeat count 0, is handled here; held
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override   
	protected void exitApp() {
			// exitTime starts at 0, so the first press always navigates. A second press within
			// 2000 ms of the last navigation does nothing.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				startActivityAndFinishSelf(MyselfActivity.class);
				exitTime = System.currentTimeMillis();
			} 
	}
	
	/**
	 * 通过反射调用 PackageManager 的方法清理缓存
	 */
	private void cleanAll() {
		Class<?> classType = PackageManager.class;
		for (Method m : classType.getMethods()) {
			// Invokes the first public method with this name and two parameters. Any invoke error
			// is printed and ignored, and onClick shows its toast regardless.
			if ("freeStorageAndNotify".equals(m.getName()) && m.getParameterTypes().length == 2) {
				try {
					m.invoke(pm, Long.MAX_VALUE, new ClearCacheObserver());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * The callback is empty, so the outcome of the clearing is never reported.
	 */
	class ClearCacheObserver extends IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
		}
	}
}
