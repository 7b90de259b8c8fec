/*
 * Base for the app's screens. In onCreate it takes the shared RequestManager and the input-method
 * service and registers the screen with ActivityController. onDestroy hides the loading dialog and
 * unregisters the screen. Subclasses queue requests on requestManager and wrap them in
 * showLoadingDialog and hideLoadingDialog. They also use the toast helpers, the reused alert
 * dialogs, and a double-press exit.
 */
package com.lansano.wuxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lansano.library.http.RequestManager;
import com.lansano.wuxi.util.ActivityController;
import com.lansano.wuxi.widget.AlertDialog;
import com.lansano.wuxi.widget.QQDialog;

public class BaseActivity extends BaseSetUpActivity 
{
    protected RequestManager requestManager ;
    protected InputMethodManager inputMethodManager;
    /**
     * Starts at 0, so the first exitApp call always shows the toast, since the elapsed time is
     * larger than 2000.
     */
    private long          exitTime;
    private ProgressDialog progressDialg = null;
    protected AlertDialog iosDialog; 
    protected QQDialog qqdialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestManager = RequestManager.getInstance();
        inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        ActivityController.addActivity(this);
        ActivityController.setCurrentActivity(this);
    }

	/**
	 * Long toast for a string resource; showStringToastMsg below uses a short toast for literal
	 * text.
	 */
	public void showToastMsg(int stringId) {
        Toast.makeText(this, 
                this.getResources().getString(stringId), 
                Toast.LENGTH_LONG).show();
    }
    
    public void showStringToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void showPre() {
	}

	@Override
	public void showNext() {
	}

    protected void exitApp() 
    {
        // With a first press at t, a second press at t+1500 ms finishes the screen. A second press
        // at t+2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) 
        {
            showStringToastMsg("再按一次退出应用！");
            exitTime = System.currentTimeMillis();
        }
        else
        {
            finish();
        }
    }
	
    protected void showLoadingDialog(){
    	// The progress dialog is built once and reused; it cannot be cancelled by the user.
    	if(progressDialg == null) {
    		progressDialg = new ProgressDialog(this);
    		progressDialg.setCancelable(false);
    		progressDialg.setMessage("加载中...");
    	}
    	
    	progressDialg.show();
    }
    
    protected void hideLoadingDialog(){
    	// Safe to call before any loading dialog was shown.
    	if(progressDialg != null)
    		progressDialg.dismiss();
    }
    
    /**
     * QQ风格警告弹出框
    * @param button1   第一个按钮内容
    * @param button2   第二个按钮内容
    * @param listener1 第一个按钮单击事件监听
    * @param listener2 第二个按钮单击事件监听
     */
    protected void showQQdialog(String button1, String button2, QQDialog.Button1Listener listener1, QQDialog.Button2Listener listener2){
        // The dialog is built on the first call only; later calls just show it again and ignore
        // the new texts and listeners.
        if (qqdialog == null) {
            qqdialog = new QQDialog(this,button1,button2,listener1,listener2);
            qqdialog.show();
        } else{
            if(!qqdialog.isShowing())
                qqdialog.show();
        }
    }
    
    /**
     * IOS风格警告弹出框
     * @param title     标题
    * @param content   内容
    * @param button1   确定按钮内容
    * @param listener1 确定按钮单击事件监听
    * @param button2   取消按钮内容
    * @param listener2 取消按钮单击事件监听
     */
    protected void showIOSdialog(String title, String content, String button1, View.OnClickListener listener1, String button2, View.OnClickListener listener2){
        // As with the QQ dialog, the first call's title, message, and listeners are kept for every
        // later call.
        if (iosDialog == null) {
            iosDialog = new AlertDialog(this).builder()
                    .setTitle(title)
                    .setMsg(content)
                    .setPositiveButton(button1, listener1)
                    .setNegativeButton(button2, listener2);
            iosDialog.setCancelable(false);
        }
            iosDialog.show();
    }
    
    @Override
    protected void onDestroy() {
    	// The loading dialog is dismissed before the superclass tears the screen down.
    	hideLoadingDialog();
    	super.onDestroy();
    	ActivityController.removeActivity(this);
    }
    

}
