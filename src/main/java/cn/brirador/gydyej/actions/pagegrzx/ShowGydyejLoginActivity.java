/*
 * Runs the sign-in screen. It restores the saved account name from shared preferences, and the
 * saved password only when keep-account is checked. It checks the typed input and then calls the
 * web-service login on a background thread. That helper gets this activity's handler and reports
 * back with message codes: 1 means success, -1 means failure with the text in msg.obj, and -200
 * sets result 1 and closes the screen. The keep-account checkbox writes its state at once and
 * removes the stored password when it is unchecked.
 */
package cn.brirador.gydyej.actions.pagegrzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowModelActivity;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 登录界面
 * 
 * @ClassName: ShowGydyejLoginActivity
 */
public class ShowGydyejLoginActivity extends ShowModelActivity{

	/**页面Context**/
	private Context context = this;
	/**账号**/
	private EditText accountEditText;
	/**密码**/
	private EditText passwordEditText;
	/**是否保持登录账号复选框**/
	private CheckBox checkBox;
	/**密码是否显示明文**/
	private CheckBox loginPwdCheckBox;
	/**账号文本**/
	private String userName;
	/**密码文本**/
	private String passWord;
	
	/**加载窗体**/
	private ProgressDialog pDialog;
	
	/**
	 * initView must run before addEvent, because addEvent attaches listeners to checkBox, which is
	 * only assigned in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		/**设置系统栏**/
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		setContentView(R.layout.show_gydyej_grzx_login);
		initView();
		addEvent();
	}
	
	/**
	 * 加载页面视图与数据
	 * 
	 * @Title: initView
	 * @return: void
	 */
	private void initView(){
		model = (ApplicationModel) getApplication();
		model.addActivity(this);
		accountEditText = (EditText) findViewById(R.id.gydyej_grzx_login_account);
		passwordEditText = (EditText) findViewById(R.id.gydyej_grzx_login_password);
		checkBox = (CheckBox) findViewById(R.id.gydyej_grzx_login_checkbox);
		// The default is false, so on a first run the box is unchecked and no password is filled
		// in.
		boolean isKeepAccount = shared.getBoolean(ShowFlagHelper.LOGIN_KEEP_ACCOUNT, false);
		// This runs before addEvent attaches the checkbox listener, so restoring the saved state
		// does not fire a preference write.
		checkBox.setChecked(isKeepAccount);
		userName = shared.getString(ShowFlagHelper.LOGIN_ACCOUNT, "");
		// A password is saved only while keep-account is checked, and it is shown only then;
		// the account name is restored either way.
		passWord = shared.getString(ShowFlagHelper.LOGIN_PASSWORD, "");
		// If no account is saved, both fields stay blank and the soft keyboard is left as it is.
		if (StringUtils.notEmpty(userName)){
			accountEditText.setText(userName);
			/**设置焦点在尾端**/
			accountEditText.setSelection(userName.length());
			// For example, with account "abc", a saved password and keep-account false, only "abc"
			// is filled in and the password field stays empty.
			if (isKeepAccount){
				passwordEditText.setText(passWord);
			}
			hideSoftInputView();
		}
	}
	
	/**
	 * 加载事件
	 * 
	 * @Title: addEvent
	 * @return: void
	 */
	private void addEvent(){
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// The keep flag and the password removal go into one editor, so a single commit
				// writes both together.
				SharedPreferences.Editor editor = shared.edit().putBoolean(ShowFlagHelper.LOGIN_KEEP_ACCOUNT, isChecked);
				// 取消记住时删除已保存的密码
				if (!isChecked){
					editor.remove(ShowFlagHelper.LOGIN_PASSWORD);
				}
				editor.commit();
				
			}
		});
		// The keyboard is hidden before validation, so a toast or the progress dialog is not
		// covered by it.
		findViewById(R.id.gydyej_grzx_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputView();
				doLoginEvent();
			}
		});
		loginPwdCheckBox = (CheckBox) findViewById(R.id.loginPwdCheckBox);
		loginPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doShowHitPassWord(isChecked);
			}
		});
		// A tap on the top area only dismisses the keyboard.
		findViewById(R.id.gydyej_login_top_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputView();
			}
		});
	}
	
	/**
	 * 登陆事件
	 * 
	 * @Title: doLoginEvent
	 * @return: void
	 */
	@SuppressWarnings("static-access")
	private void doLoginEvent(){
		// Every ASCII space is stripped, so "ab c" becomes "abc"; tabs and other whitespace are
		// kept. The stripped values are stored in fields that the worker thread reads.
		userName = accountEditText.getText().toString().replace(" ", "");
		passWord = passwordEditText.getText().toString().replace(" ", "");
		if (StringUtils.empty(userName)){
			ShowFlagHelper.shortToast(context, "请输入您的党员账号！");
		} else if (StringUtils.empty(passWord)){
			ShowFlagHelper.shortToast(context, "请输入与账号相应的密码！");
		} else{
			// The dialog is shown on the UI thread before the thread starts, and the handler
			// dismisses it on code 1 or -1.
			pDialog = ProgressDialog.show(context, "", "数据正在提交中，请等待...");
			new Thread(){

				public void run() {
					// The network call runs off the main thread and reports only through handler
					// messages, never by touching views directly.
					GydyejWebServiceHelpor.getInstall().doPmLogin(handler, userName, passWord, shared);
				};
			}.start();
		}
	}
	
	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			String showInfor = "";
			if (msg.what == 1){
				pDialog.dismiss();
				showInfor = "欢迎您，登录成功！";
				// On success the handler is passed to the closing dialog; on failure null is
				// passed, so that dialog posts nothing back.
				ShowFlagHelper.doColsedDialog(context, "提示", showInfor, handler);
			} else if (msg.what == -1){
				pDialog.dismiss();
				showInfor = msg.obj.toString();
				ShowFlagHelper.doColsedDialog(context, "提示", showInfor, null);
			} else if (msg.what == -200){
				// Result 1 is what the home fragment's onActivityResult checks, under request code
				// 0, to refresh its login flag.
				ShowGydyejLoginActivity.this.setResult(1);
				ShowGydyejLoginActivity.this.finish();
			}
		}
	};
	
	/**
	 * 显示密码明文事件
	 * 
	 * @Title: doShowHitPassWord
	 * @return: void
	 */
	private void doShowHitPassWord(boolean isShowing){
		// The same EditText toggles between plain text and masked dots.
		if (isShowing){
			passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else{
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		passwordEditText.postInvalidate();
		// Changing the transformation method can move the caret, so it is placed back at the end;
		// for example, with "abcd" it goes to index 4.
		CharSequence charSequence = passwordEditText.getText();
		if (charSequence instanceof Spannable){
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
}
