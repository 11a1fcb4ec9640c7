/*
 * Static helpers shared by screens: key names for cached login records, string unescaping through
 * EscapeUnescape, centred toasts, and AlertDialogs that either act directly (placing a call,
 * exiting the app, filling a TextView with a picked date) or report which button was pressed by
 * sending a fixed negative message code to a caller's Handler. The dialog helpers build, show and
 * return at once, so callers learn the choice only through their Handler or the callback the
 * dialog runs. The last helper percent-encodes a URL's path and query while leaving its scheme and
 * host as they are.
 */
package cn.brirador.gydyej.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * declare: 通用工具类
 * */
public class ShowFlagHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 项目部分资源地址
	 */
	public static final String IMAGE_URL_HEADER = "http://www.portal.example";
	/**
	 * 缓存记录标识
	 */
	public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";// 用户名
	public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";// 密码
	public static final String LOGIN_IS_HAS_LOGIN = "LOGIN_IS_HAS_LOGIN";// 是否登录过
	public static final String LOGIN_KEEP_ACCOUNT = "LOGIN_KEEP_ACCOUNT";// 是否记住账号密码
	public static final String LOGIN_ORG_ID = "LOGIN_ORG_ID";// 所属单位id
	public static final String LOGIN_ORG_NAME = "LOGIN_ORG_NAME";// 所属单位name
	public static final String LOGIN_PM_ID = "LOGIN_PM_ID";// 人员id
	public static final String LOGIN_PM_NAME = "LOGIN_PM_NAME";// 人员name

	@SuppressWarnings("unused")
	public static String getObjectEscape(String str) {
		try {
			str = EscapeUnescape.unescape(str);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Returns "" when the key is missing or its value cannot be read as a string, and the
	 * unescaped value otherwise.
	 */
	public static String getJsonObjectStr(JSONObject obj, String str) {
		String objectStr = "";
		try {
			objectStr = EscapeUnescape.unescape(obj.getString(str));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objectStr;
	}

	/**
	 * short toast
	 * */
	public static void shortToast(Context context, String info) {
		Toast mQuitToast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		// Shown in the middle of the screen rather than at the toast's default position.
		mQuitToast.setGravity(Gravity.CENTER, 0, 0);
		mQuitToast.show();
	}

	/**
	 * 系统dialog
	 * */
	public static void doColsedDialog(Context context, String title,
			String info, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(info);
		builder.setPositiveButton(R.string.btn_closed,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (handler != null) {
							handler.sendEmptyMessage(-200);
						}
						dialog.cancel();
					}
				});

		AlertDialog dialogs = builder.create();
		// A touch outside the dialog closes it without sending -200, because only the button click
		// sends the message.
		dialogs.setCanceledOnTouchOutside(true);
		dialogs.show();
	}

	/**
	 * 系统dialog
	 * */
	public static void doSureDialog(Context context, String title,
			String info, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(info);
		builder.setPositiveButton(R.string.btn_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.sendEmptyMessage(-100);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.btn_resit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.sendEmptyMessage(-101);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * 系统dialog
	 * */
	public static void doSure300Dialog(Context context, String info,
			final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(info);
		builder.setPositiveButton(R.string.btn_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.sendEmptyMessage(-300);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.btn_resit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.sendEmptyMessage(-301);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * 打电话
	 * */
	public static void doCallPhoneDialogShow(final Context context,
			final String no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定拨打：" + no);
		builder.setPositiveButton("确   定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL places the call directly instead of opening the dialer, so
						// this dialog is the only confirmation step.
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + no);
						intent.setData(data);
						context.startActivity(intent);
					}

				});

		// A null listener means the negative button just dismisses the dialog.
		builder.setNegativeButton("取  消", null);
		builder.create().show();
	}

	/**
	 * 选择日期
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void doSetDateDialog(Context context, final TextView view) {

		final DatePicker mDatePicker = new DatePicker(context);

		AlertDialog.Builder timeDialog = new AlertDialog.Builder(context);
		timeDialog.setTitle("选择日期");
		timeDialog.setIcon(null);
		timeDialog.setCancelable(false);
		// Spinners replace the calendar view; these setters need API 11, which the TargetApi
		// annotation covers.
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.setSpinnersShown(true);

		timeDialog.setView(mDatePicker);

		timeDialog.setPositiveButton("确 定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int mYear = mDatePicker.getYear();
						int mMonth = mDatePicker.getMonth();
						int mDay = mDatePicker.getDayOfMonth();
						// DatePicker months are zero-based, so an index below 9 is shown month 1
						// to 9 and gets a leading zero; index 2 with day 5 yields "-03-05", and
						// index 10 with day 12 yields "-11-12".
						if (mMonth < 9 && mDay < 10) {
							view.setText(mYear + "-0" + (mMonth + 1) + "-0"
									+ mDay);
						} else if (mDay < 10) {
							view.setText(mYear + "-" + (mMonth + 1) + "-0"
									+ mDay);
						} else if (mMonth < 9) {
							view.setText(mYear + "-0" + (mMonth + 1) + "-"
									+ mDay);
						} else {
							view.setText(mYear + "-" + (mMonth + 1) + "-"
									+ mDay);
						}
					}
				}).create();

		timeDialog.show();
	}
	
	/**
	 * 退出提示dialog
	 */
	public static void doExitDialog(Context context,final ApplicationModel installs,String title,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.btn_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						installs.exit();
						dialog.cancel();
					}
				});

		AlertDialog dialogs = builder.create();
		dialogs.setCanceledOnTouchOutside(true);
		dialogs.show();
	}
	
	/**
	 * 链接中文地址转码方法
	 * */
	public static String doEncoderUrlStr(String urlStr){
		String[] urlStrs=urlStr.split("/");
		String encoderUrl=urlStr;
		// Fewer than four parts means no path after the host, so the URL is returned unchanged.
		if(urlStrs.length>3){
			String headStr=urlStrs[0]+"//"+urlStrs[1]+urlStrs[2]+"/";
			String fileStr=urlStr.replace(headStr,"");
			// 只转码中文等字符，路径的"/"与参数的"?"、"="、"&"保持原样，空格转为%20
			encoderUrl=headStr+URLEncoder.encode(fileStr).replace("+","%20").replace("%2F","/")
					.replace("%3F","?").replace("%3D","=").replace("%26","&");
		}
		return encoderUrl;
	}

}
