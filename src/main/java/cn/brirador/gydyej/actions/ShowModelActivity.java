/*
 * Base activity that gives screens a shared title bar and a translucent, tinted status bar.
 * onCreate registers the activity with the ApplicationModel, takes its SharedPreferences and sets
 * up the status bar. Subclasses then call doSetTitleBar or the finer doSetTitleBar* methods after
 * setContentView, because each one looks up its views by id in the current layout. Clicks on the
 * return and setting areas go through one listener to goReturn and goSetting, which subclasses can
 * override.
 */
package cn.brirador.gydyej.actions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirador.gydyej.utils.StringUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 完成标题栏及沉浸式状态栏的设置
 */
public class ShowModelActivity extends FragmentActivity{

	// 全局app
	public ApplicationModel model;

	/**
	 * Same object as model.shared, copied in onCreate.
	 */
	public SharedPreferences shared;
	
	//time
	private long firstTime=0;
	
	//ToastUtil
	private Toast mToast;
	
	// 统一的点击触发事件
	private View.OnClickListener titleOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both title-bar areas by checking the clicked view's id; any
			// other id is ignored.
			if (v.getId() == R.id.show_return_layout) {
				goReturn();
			} else if (v.getId() == R.id.show_setting_layout) {
				// settingImageView is only assigned in doSetTitleBar, so goSetting receives null
				// if the listener was attached through doSetTitleBarSetting alone.
				goSetting(settingImageView);
			} 
		}
	};
	
	private View settingImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // 全局
		model = (ApplicationModel) getApplication();
		// The application object must be an ApplicationModel, or the cast above throws
		// ClassCastException.
		model.addActivity(this);
		shared = model.shared;
		
		//沉浸式状态栏的设置
		setTranslucentStatus(this);
	}
	
	/**
	 * 是否显示返回按钮,输出title
	 * @param isShowReturn
	 * @param titleName
	 * @param isShowSetting
	 */
	public void doSetTitleBar(boolean isShowReturn,String titleName,boolean isShowSetting){
		doSetTitleBarName(titleName);
		if(isShowReturn){
			findViewById(R.id.show_return_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.show_return_layout).setOnClickListener(titleOnclick);
		}else{
			// INVISIBLE rather than GONE keeps the area's layout space.
			findViewById(R.id.show_return_layout).setVisibility(View.INVISIBLE);
		}
		// Cached so the shared listener can pass this view to goSetting.
		settingImageView = findViewById(R.id.show_setting_layout);
		if(isShowSetting){
			settingImageView.setVisibility(View.VISIBLE);
			settingImageView.setOnClickListener(titleOnclick);
		}else{
			settingImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 输出title
	 * @param titleName
	 */
	public void doSetTitleBarName(String titleName){
		// Title text is only replaced for non-empty input, so null or "" leaves the layout's text
		// in place.
		if(StringUtils.notEmpty(titleName)){
			TextView titleNameTextView = (TextView)findViewById(R.id.show_title_name);
			titleNameTextView.setText(titleName);
		}
	}
	
	/**
	 * 关闭左上返回
	 */
	public void doSetTitleBarGoneReturn(){
		findViewById(R.id.show_return_layout).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 右上setting显示或关闭
	 */
	public void doSetTitleBarSetting(boolean isShowSetting){
		if(isShowSetting){
			findViewById(R.id.show_setting_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.show_setting_layout).setOnClickListener(titleOnclick);
		}else{
			findViewById(R.id.show_setting_layout).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 右上setting图片
	 */
	public void doSetTitleBarSettingImage(int resId){
		TextView imageView = (TextView)findViewById(R.id.show_setting);
		// -1 is a sentinel that clears every compound drawable; any other id is drawn on the right
		// side at its intrinsic size.
		if(resId==-1){
			imageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			Drawable drawable = getResources().getDrawable(resId); 
			imageView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
	}
	
	/**
	 * 左上返回图片
	 */
	public void doSetTitleBarReturnImage(int resId){
		ImageView imageView = (ImageView)findViewById(R.id.show_return);
		imageView.setImageResource(resId);
	}
	
	/**
	 * 预留点击设置
	 */
	public void goSetting(View view){
		
	}
	
	/**
	 * 结束当前Activity
	 */
	public void goReturn(){
		finish();
	}
	
	/**
	 * 预留点击返回
	 */
	protected void onPressClick(){
		
	}
	
	/**
	 * 页面跳转 class
	 * @param cla
	 */
	public void goActivity(Class<?>cla){
		Intent intent = new Intent(this,cla);
		startActivity(intent);
	}
	
	/**
	 * 页面跳转 intent
	 * @param intent
	 */
	public void goActivity(Intent intent){
		startActivity(intent);
	}

	/**
	 * 3s内再按一次退出系统
	 */
	public void doClickTwiceExit(){
		// Example: a first press at 10000 ms compares 0 + 3000 > 10000, shows the toast and stores
		// 10000; a press at 12000 gives 13000 > 12000 and calls model.exit(); a press at 14000
		// instead fails the test and restarts the window.
		if (firstTime + 3000 > System.currentTimeMillis()) {
			model.exit();
		} else {
			ShowToast("3秒内再按一次,即可退出程序");
		}
		// Set on every call, so each press opens a new 3-second window.
		firstTime = System.currentTimeMillis();
	}
	
	
	public void ShowToast(final String text) {
		if (!StringUtils.empty(text)) {
			// Posted to the UI thread so callers on background threads can use it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One Toast is reused, so a new message replaces the visible text instead of
					// queuing another toast; the application context keeps it from referencing
					// this activity.
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), text,
								Toast.LENGTH_LONG);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				}
			});
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Skips the call when the window's soft input mode is set to hidden.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// The window token comes from the focused view, so nothing happens when no view has
			// focus; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 显示软键盘
	 */
	public void showSoftInputView(View id) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(id, 0);  
	}
	
	/**
	 * 设置状态栏颜色
	 */
	public void setTranslucentStatus(Activity activity){
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		// The tint fills the status bar area with the title_bg_color resource.
		tintManager.setStatusBarTintEnabled(true);
		// 使用颜色资源
		tintManager.setStatusBarTintResource(R.color.title_bg_color);
	}	
	
	/**
	 * 设置沉浸式状态栏
	 * @param activity
	 * @param on
	 */
	@TargetApi(19)
	private void setTranslucentStatus(Activity activity,boolean on) {
	        Window win =  activity.getWindow();
	        WindowManager.LayoutParams winParams = win.getAttributes();
	        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	        if (on) {
	            winParams.flags |= bits;
	        } else {
	            winParams.flags &= ~bits;
	        }
	        // Editing winParams alone changes nothing on screen; setAttributes applies the new
	        // flags to the window.
	        win.setAttributes(winParams);
	}
}
