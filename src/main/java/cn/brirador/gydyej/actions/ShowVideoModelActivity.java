/*
 * Base activity with the same title bar, navigation, toast, exit and keyboard helpers as
 * ShowModelActivity. Its status bar is translucent with a transparent tint instead of the title
 * color. onCreate registers the activity with the ApplicationModel and sets up the status bar.
 * Subclasses call the doSetTitleBar* methods after setContentView, and clicks on the return or
 * setting areas reach goReturn or goSetting.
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
public class ShowVideoModelActivity extends FragmentActivity{

	// 全局app
	public ApplicationModel model;

	public SharedPreferences shared;
	
	/**
	 * Time of the last doClickTwiceExit call in milliseconds; 0 means none yet.
	 */
	private long firstTime=0;
	
	//ToastUtil
	private Toast mToast;
	
	// 统一的点击触发事件
	private View.OnClickListener titleOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Chooses the action by view id; clicks from other views do nothing.
			if (v.getId() == R.id.show_return_layout) {
				goReturn();
			} else if (v.getId() == R.id.show_setting_layout) {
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
		// getApplication must return an ApplicationModel, or the cast above throws
		// ClassCastException.
		model.addActivity(this);
		shared = model.shared;
		// Runs after super.onCreate, so the window already exists when its flags change.
		setTranslucentStatus(this);
	}
	
	public void doSetTitleBar(boolean isShowReturn,String titleName,boolean isShowSetting){
		doSetTitleBarName(titleName);
		if(isShowReturn){
			findViewById(R.id.show_return_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.show_return_layout).setOnClickListener(titleOnclick);
		}else{
			findViewById(R.id.show_return_layout).setVisibility(View.INVISIBLE);
		}
		// Stored so the click listener can hand it to goSetting; it stays null until this method
		// runs.
		settingImageView = findViewById(R.id.show_setting_layout);
		if(isShowSetting){
			settingImageView.setVisibility(View.VISIBLE);
			settingImageView.setOnClickListener(titleOnclick);
		}else{
			settingImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void doSetTitleBarName(String titleName){
		// Empty or null titles are ignored and the current text is kept.
		if(StringUtils.notEmpty(titleName)){
			TextView titleNameTextView = (TextView)findViewById(R.id.show_title_name);
			titleNameTextView.setText(titleName);
		}
	}
	
	public void doSetTitleBarGoneReturn(){
		findViewById(R.id.show_return_layout).setVisibility(View.INVISIBLE);
	}
	
	public void doSetTitleBarSetting(boolean isShowSetting){
		if(isShowSetting){
			findViewById(R.id.show_setting_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.show_setting_layout).setOnClickListener(titleOnclick);
		}else{
			findViewById(R.id.show_setting_layout).setVisibility(View.INVISIBLE);
		}
	}
	
	public void doSetTitleBarSettingImage(int resId){
		TextView imageView = (TextView)findViewById(R.id.show_setting);
		// Passing -1 removes the drawable; other ids are placed on the right at intrinsic size.
		if(resId==-1){
			imageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			Drawable drawable  = getResources().getDrawable(resId); 
			imageView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
	}
	
	public void doSetTitleBarReturnImage(int resId){
		ImageView imageView = (ImageView)findViewById(R.id.show_return);
		imageView.setImageResource(resId);
	}
	
	/**
	 * Does nothing here; subclasses override it to react to the setting area.
	 */
	public void goSetting(View view){
		
	}
	
	public void goReturn(){
		finish();
	}
	
	protected void onPressClick(){
		
	}
	
	public void goActivity(Class<?>cla){
		Intent intent = new Intent(this,cla);
		startActivity(intent);
	}
	
	public void goActivity(Intent intent){
		startActivity(intent);
	}

	public void doClickTwiceExit(){
		// Exits only if the previous call was less than 3000 ms ago; e.g. calls at 5000 and 7500
		// exit, while 5000 and 9000 show the toast twice.
		if (firstTime + 3000 > System.currentTimeMillis()) {
			model.exit();
		} else {
			ShowToast("3秒内再按一次,即可退出程序");
		}
		// Stored even after exit is requested, so the next press is timed from this one.
		firstTime = System.currentTimeMillis();
	}
	
	
	public void ShowToast(final String text) {
		if (!StringUtils.empty(text)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first call creates the toast and later calls only swap its text, so
					// rapid messages do not stack.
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
		// Nothing is hidden when the window's soft input mode is already hidden or no view holds
		// focus.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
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
		// Flag 0 requests an ordinary, non-forced show for the given view.
		imm.showSoftInput(id, 0);  
	}
	
	/**
	 * 修改沉浸式状态栏
	 */
	public void setTranslucentStatus(Activity activity){
		// The translucent flag is set only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		// 使用颜色资源
		tintManager.setStatusBarTintResource(android.R.color.transparent);
	}	
	
	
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
	        // The modified copy of the attributes only takes effect once it is passed back to the
	        // window.
	        win.setAttributes(winParams);
	}
}
