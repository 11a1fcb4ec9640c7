/*
 * Personal-center screen that shows a logged-in or logged-out header and routes taps on its menu
 * rows. Most rows need a login: each checks the stored login flag from shared preferences and
 * either opens the details activity with a title and choice tag or shows a dialog that can lead to
 * the login screen. Cache clearing, update checks and password changes run on worker threads and
 * report back through the handler. The handler dismisses the shared progress dialog and shows the
 * outcome.
 */
package cn.brirador.gydyej.actions.pagegrzx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.update.UpdateAPPHelpor;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;

import java.io.File;

/**
 * 个人中心
 */
public class ShowGydyejGrzxMainFragment extends Fragment {

	/**
	 * Process-wide preferences from ApplicationModel, holding the login flag, user name and user
	 * id that this screen reads and, on logout, clears.
	 */
	private SharedPreferences shared;

	private boolean isLoginTag = false;

	private View unLoginView;
	private TextView loginView;
	private View tcdlView;

	/**
	 * One slot shared by the cache, update and password operations. Each assigns its own dialog
	 * here, and the handler dismisses whichever was stored last.
	 */
	private ProgressDialog pDialog;
	private UpdateAPPHelpor updateAPPHelpor;
	private String userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_grzx_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		shared = ApplicationModel.getInstalls().shared;

		unLoginView = view.findViewById(R.id.gydyej_grzx_un_login_view);
		loginView = (TextView) view.findViewById(R.id.gydyej_grzx_login_view);

		view.findViewById(R.id.gydyej_grzx_login_btn).setOnClickListener(
				listener);

		view.findViewById(R.id.gydyej_grzx_xxjl).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_xftj).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_zxph).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_bqxkj).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_xgmm).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_qchc).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_jcgx).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_grzx_gywm).setOnClickListener(listener);

		tcdlView = view.findViewById(R.id.gydyej_grzx_tczh);
		tcdlView.setOnClickListener(listener);

		// The flag defaults to false when absent. The user name is read only when logged in, so it
		// stays null otherwise, which doShowLoginView ignores in that branch.
		isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
		if (isLoginTag) {
			userName = shared.getString(ShowFlagHelper.LOGIN_PM_NAME, "");
		}

		doShowLoginView(isLoginTag, userName);
	}

	/**
	 * Switches between the two header views. When logged in, the welcome text is rebuilt from the
	 * given name, so an empty stored name still shows the greeting alone.
	 */
	private void doShowLoginView(boolean isShowing, String userName) {
		if (isShowing) {
			unLoginView.setVisibility(View.GONE);
			loginView.setVisibility(View.VISIBLE);
			loginView.setText("欢迎您！" + userName);
		} else {
			unLoginView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
		}
	}

	/**
	 * Row handler shared by every clickable view. The login-gated rows reread the flag from
	 * preferences instead of trusting isLoginTag, so a logout or login done elsewhere takes effect
	 * on the next tap.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gydyej_grzx_login_btn:
				Intent intent = new Intent(getActivity(),
						ShowGydyejLoginActivity.class);
				// Request code 0 is what onActivityResult matches to refresh the header after
				// login.
				startActivityForResult(intent, 0);
				break;
			case R.id.gydyej_grzx_xxjl:
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					Intent xxjlIntent = new Intent(getActivity(),
							ShowGydyejDetailsFragmentActivity.class);
					xxjlIntent.putExtra("FLAG_TITLE_NAME",
							getString(R.string.gydyej_grzx_xxjl));
					xxjlIntent.putExtra("FLAG_CHOICE_TAG", 21);
					startActivity(xxjlIntent);
				} else {
					// The handler is handed to the confirm dialog so its answer comes back as a
					// message; the -100 branch opens login with the same request code.
					ShowFlagHelper.doSureDialog(getActivity(), "提示",
							"目前您暂未登录，是否需要跳转到登录界面？", handler);
				}
				break;
			case R.id.gydyej_grzx_xftj:
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					Intent xftjIntent = new Intent(getActivity(),
							ShowGydyejDetailsFragmentActivity.class);
					xftjIntent.putExtra("FLAG_TITLE_NAME",
							getString(R.string.gydyej_grzx_xftj));
					xftjIntent.putExtra("FLAG_CHOICE_TAG", 22);
					startActivity(xftjIntent);
				} else {
					ShowFlagHelper.doSureDialog(getActivity(), "提示",
							"目前您暂未登录，是否需要跳转到登录界面？", handler);
				}
				break;
			case R.id.gydyej_grzx_zxph:
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					Intent zxphIntent = new Intent(getActivity(),
							ShowGydyejDetailsFragmentActivity.class);
					zxphIntent.putExtra("FLAG_TITLE_NAME",
							getString(R.string.gydyej_grzx_zxph));
					zxphIntent.putExtra("FLAG_CHOICE_TAG", 23);
					startActivity(zxphIntent);
				} else {
					ShowFlagHelper.doSureDialog(getActivity(), "提示",
							"目前您暂未登录，是否需要跳转到登录界面？", handler);
				}
				break;
			case R.id.gydyej_grzx_bqxkj:
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					Intent bqxkjIntent = new Intent(getActivity(),
							ShowGydyejDetailsFragmentActivity.class);
					bqxkjIntent.putExtra("FLAG_TITLE_NAME", "本区县课件");
					// Unlike the other details rows, this one passes tag 0 together with a fixed
					// organisation id string.
					bqxkjIntent.putExtra("FLAG_CHOICE_TAG", 0);
					bqxkjIntent.putExtra("FLAG_CHOICE_ORG_ID", "1235");
					startActivity(bqxkjIntent);
				} else {
					ShowFlagHelper.doSureDialog(getActivity(), "提示",
							"目前您暂未登录，是否需要跳转到登录界面？", handler);
				}
				break;
			case R.id.gydyej_grzx_xgmm:
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					doRemendingPassword();
				} else {
					ShowFlagHelper.doSureDialog(getActivity(), "提示",
							"目前您暂未登录，是否需要跳转到登录界面？", handler);
				}
				break;
			case R.id.gydyej_grzx_qchc:
				doClearCache();
				break;
			case R.id.gydyej_grzx_jcgx:
				doReflushApply();
				break;
			case R.id.gydyej_grzx_gywm:
				Intent aboutIntent = new Intent(getActivity(),
						ShowGydyejDetailsFragmentActivity.class);
				aboutIntent.putExtra("FLAG_TITLE_NAME", "关于我们");
				aboutIntent.putExtra("FLAG_CHOICE_TAG", 20);
				startActivity(aboutIntent);
				break;
			case R.id.gydyej_grzx_tczh:
				// The confirm dialog gets the handler; the -300 branch is the one that clears the
				// login flag and resets the header.
				ShowFlagHelper.doSure300Dialog(getActivity(), "是否确定退出该登录用户？",
						handler);
				break;
			}
		}
	};

	/**
	 * Shows a progress dialog, then asks UpdateAPPHelpor off the main thread whether an update
	 * exists. The answer is mapped to -200 (update available) or -201 (already current), and the
	 * handler dismisses the dialog in both cases.
	 */
	private void doReflushApply() {
		pDialog = ProgressDialog.show(getActivity(), "", "检测更新中，请等待...");
		updateAPPHelpor = new UpdateAPPHelpor(getActivity(), handler);
		new Thread() {
			public void run() {
				boolean flags = updateAPPHelpor.isUpdateApp();
				if (flags) {
					handler.sendEmptyMessage(-200);
				} else {
					handler.sendEmptyMessage(-201);
				}
			};
		}.start();
	}

	/**
	 * The cutoff is the time the thread starts, so every file under the gydyej folder on external
	 * storage that was modified before that moment is eligible. Completion is posted with a 1500
	 * ms delay, which keeps the progress dialog on screen at least that long.
	 */
	private void doClearCache() {
		pDialog = ProgressDialog.show(getActivity(), "", "清理缓存中，请等待...");
		new Thread() {
			public void run() {
				long timeStamp = System.currentTimeMillis();
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/gydyej/");
				clearCacheFolder(dir, timeStamp);
				handler.sendEmptyMessageDelayed(1, 1500);
			};
		}.start();
	}

	/**
	 * Despite its name, numDays is compared as an absolute millisecond timestamp against
	 * lastModified. Subfolders are cleared first so that a folder whose children were all removed
	 * can then delete itself. For example, a folder holding two old files returns 3: two files
	 * plus the folder. Any exception stops the walk and returns the count reached so far.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir == null || !dir.isDirectory()) {
			return deletedFiles;
		}
		try {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, numDays);
				}
				if (child.lastModified() < numDays) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedFiles;
	}

	/**
	 * handleMessage runs on the looper of the thread that created this handler, so worker threads
	 * use it to touch views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

			} else if (msg.what == 1) {
				// Message 1 is the delayed completion posted by doClearCache.
				pDialog.dismiss();
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", "系统缓存文件已经清理完成！",
						null);
			} else if (msg.what == -1) {
				pDialog.dismiss();
				// For -1 the message text is taken from msg.obj, so a sender must attach a
				// non-null object.
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", msg.obj
						.toString(), null);
			} else if (msg.what == -300) {
				// commit writes synchronously, so the flag is already false when the gated rows
				// next read it.
				shared.edit().putBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false).commit();
				doShowLoginView(false, null);
			} else if (msg.what == -11) {
				pDialog.dismiss();
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", "密码修改成功！",
						null);
			} else if (msg.what == -200) {
				pDialog.cancel();
				// The update flow itself is delegated to UpdateAPPHelpor, which was built with
				// this same handler.
				updateAPPHelpor.updateOldApp();
			} else if (msg.what == -201) {
				pDialog.cancel();
				ShowFlagHelper.doColsedDialog(getActivity(), "更新提示",
						"该版本已经为最新版本", null);
			} else if (msg.what == -88) {
				ShowFlagHelper.doColsedDialog(getActivity(), "提示",
						"下载出错，请卸载旧版本，重新下载新版本", null);
			} else if (msg.what == -100) {
				Intent intent = new Intent(getActivity(),
						ShowGydyejLoginActivity.class);
				startActivityForResult(intent, 0);
			} else if (msg.what == -101) {

			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 with result code 1 counts as a successful login. The name is reread from
		// preferences, so the login screen is expected to have stored it before returning.
		if (requestCode == 0 && resultCode == 1) {
			userName = shared.getString(ShowFlagHelper.LOGIN_PM_NAME, "");
			doShowLoginView(true, userName);
		}
	}

	/**
	 * Builds the change-password dialog. The user id is captured once when the dialog is built.
	 */
	private void doRemendingPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("修改密码");
		// 把布局文件渲染成View对象
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.show_gydyej_remend_password, null);
		builder.setView(view);
		final EditText oldpsdEditText = (EditText) view
				.findViewById(R.id.gydyej_password_old);
		final EditText newpsdEditText = (EditText) view
				.findViewById(R.id.gydyej_password_new);
		final EditText surepsdEditText = (EditText) view
				.findViewById(R.id.gydyej_password_sure);

		final String PmId = shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");

		builder.setNegativeButton(R.string.btn_resit, null);
		builder.setPositiveButton(R.string.btn_submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before validation, so a failed check shows a toast and
						// the user must reopen the dialog to retry.
						dialog.dismiss();
						final String oldPsd = getEditTextStr(oldpsdEditText);
						if (StringUtils.empty(oldPsd)) {
							ShowFlagHelper.shortToast(getActivity(),
									"请输入您账号的原密码！");
							return;
						}
						final String newPsd = getEditTextStr(newpsdEditText);
						if (StringUtils.empty(newPsd)) {
							ShowFlagHelper.shortToast(getActivity(),
									"请输入您账号的新密码！");
							return;
						}
						String surePsd = getEditTextStr(surepsdEditText);
						// Confirmation is compared after spaces are stripped, so "ab c" and "abc"
						// match.
						if (!newPsd.equals(surePsd)) {
							ShowFlagHelper.shortToast(getActivity(),
									"您输入的新密码与确定密码不匹配！");
							return;
						}
						pDialog = ProgressDialog.show(getActivity(), "",
								"数据正在提交中，请等待...");
						new Thread() {
							public void run() {
								// Runs off the main thread. The handler and preferences are passed
								// along, so the outcome is delivered back to this handler as a
								// message.
								GydyejWebServiceHelpor.getInstall()
										.doRemendPassword(handler, PmId, oldPsd,
												newPsd, shared);
							};
						}.start();
					}
				});
		builder.create().show();
	}

	/**
	 * Removes every space, not just leading and trailing ones: " a b " becomes "ab".
	 */
	private String getEditTextStr(EditText editText) {
		return editText.getText().toString().replace(" ", "");
	}
}
