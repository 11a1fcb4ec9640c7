/*
 * Fetches one news or video entry by id on a background thread, then shows its title, date, source
 * and HTML body. When recording is requested, it also submits a learning-time entry using the
 * stored login ids. Results reach the handler as message codes: an error shows a dialog, and the
 * success or record-outcome codes render the content. The -200 code closes the activity.
 */
package cn.brirador.gydyej.actions.pagezxxx;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.URLImageParser;

public class ShowGydyejZxxxDetailsFragment extends Fragment {

	/**
	 * Filled from shared preferences only when a learning record is submitted.
	 */
	private String pmId;
	private String orgId;
	private String newsId;
	private SharedPreferences shared;

	// 是否需要记录用户学习情况
	private boolean isNeedRecord = false;

	// 是否是新闻点击查询详情的
	private boolean isFromZxxx = true;

	// 数据
	private ShowNewsEntry entry = null;

	// 控件
	private View progressView;
	/**
	 * Hidden together with the other fields while the progress view is visible.
	 */
	private View contentView;
	private TextView titleTextView;
	private TextView dateTextView;
	private TextView inforsourceTextView;
	private TextView contentTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_zxxx_d_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressView = view.findViewById(R.id.show_progress_view);
		contentView = view.findViewById(R.id.gydyej_zxxx_d_view);

		// 获取新闻id
		newsId = getArguments().getString("FLAG_CHOICE_NEWSID");
		isNeedRecord = getArguments().getBoolean("FLAG_CHOICE_NEWS_NEED_RECORD", false);

		// A missing argument defaults to false, which selects the video detail call.
		isFromZxxx = getArguments().getBoolean("FLAG_CHOICE_NEWS_FROM_ZXXX", false);

		shared = ApplicationModel.getInstalls().shared;

		titleTextView = (TextView) view.findViewById(R.id.gydyej_zxxx_d_title);
		dateTextView = (TextView) view.findViewById(R.id.gydyej_zxxx_d_date);
		inforsourceTextView = (TextView) view.findViewById(R.id.gydyej_zxxx_d_inforsource);
		contentTextView = (TextView) view.findViewById(R.id.gydyej_zxxx_d_content);

		// 加载数据
		doLoadDataEvent();
	}

	private void doLoadDataEvent() {
		doShowLoadingProgress(true);
		new Thread() {
			public void run() {

				if (!isFromZxxx) {
					entry = GydyejWebServiceHelpor.getInstall().getVideoInfoDetail(handler, newsId);

				} else {
					entry = GydyejWebServiceHelpor.getInstall().getNewsDetail(handler, newsId);
				}
				// A null entry posts nothing from this thread, so the spinner stays until the
				// handler gets another message.
				if (entry != null) {
					// 需要记录时，提交本次学习记录
					if (isNeedRecord) {
						pmId = shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
						orgId = shared.getString(ShowFlagHelper.LOGIN_ORG_ID, "");

						// No what 0 is posted on this path. The content appears only when the
						// handler receives 3 or -3, and both render the entry.
						GydyejWebServiceHelpor.getInstall().addLearningTime(handler, pmId, orgId, newsId, entry.getPartId(), "NW_News");

					} else {
						// Without recording, the content is shown directly once the entry has
						// loaded.
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	/**
	 * 处理加载状态
	 * 
	 * @param isShowing
	 */
	private void doShowLoadingProgress(boolean isShowing) {
		if (isShowing) {
			progressView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The error dialog receives the handler, which also handles -200 by finishing the
			// activity.
			if (msg.what == -1) {
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", msg.obj.toString(), handler);

				doShowLoadingProgress(false);

			} else if (msg.what == 0) {

				// 显示数据
				doSetContentShow();

				doShowLoadingProgress(false);

			} else if (msg.what == -3) {
				// A failed learning record still shows the content after the warning dialog.
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", "未能成功提交您的学习记录！" + msg.obj.toString(), null);

				// 显示数据
				doSetContentShow();

				doShowLoadingProgress(false);
			} else if (msg.what == 3) {

				// 显示数据
				doSetContentShow();

				doShowLoadingProgress(false);

			} else if (msg.what == -200) {
				// 关闭
				getActivity().finish();
			}
		};
	};

	/**
	 * Reads entry, so it is only called from handler cases that follow a successful load.
	 */
	private void doSetContentShow() {
		titleTextView.setText(entry.getTitle());
		dateTextView.setText(entry.getPublisheddate());
		inforsourceTextView.setText(entry.getInfoSource());

		// Passed as the image getter so that img tags inside the HTML body are loaded into this
		// TextView.
		URLImageParser p = new URLImageParser(contentTextView);

		contentTextView.setText(Html.fromHtml(entry.getContents(), p, null));

		// Prints the raw HTML body to standard output.
		System.out.println("-----------2016-03-15---------->>>" + entry.getContents());

	}

}
