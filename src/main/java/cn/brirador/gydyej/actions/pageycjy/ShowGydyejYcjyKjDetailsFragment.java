/*
 * Resolves what to play, starts the video player and then closes its own host activity. A live
 * item asks the web service for a stream and takes the URL from a what 2 message; any other item
 * fetches video details by ID and plays their URL through what 0. Only a progress layout is shown
 * meanwhile.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;

import java.io.File;

/**
 * 课件详情页面
 * 
 */
public class ShowGydyejYcjyKjDetailsFragment extends Fragment {

	private Context context;
	private String videoId;
	private boolean isZBTag = false;
	private boolean isRecord = true;
	private ShowVideoEntry entry = null;

	/**
	 * 直播时传入是否需要记录，否则传入视频ID
	 * 
	 * @param isZBTag
	 * @param videoId
	 * @param isNeedRecord
	 * @return
	 */
	public static ShowGydyejYcjyKjDetailsFragment getInstall(boolean isZBTag,
			String videoId, boolean isNeedRecord) {
		// The arguments carry either the record flag (live) or the video ID (not live), never
		// both; onViewCreated reads them with the same branch.
		ShowGydyejYcjyKjDetailsFragment fragment = new ShowGydyejYcjyKjDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("FLAG_CHOICE_ISZBTAG", isZBTag);
		if (isZBTag) {
			bundle.putBoolean("FLAG_NEED_ISRECORD", isNeedRecord);
		} else {
			bundle.putString("NEWID", videoId);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_progress_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		isZBTag = getArguments().getBoolean("FLAG_CHOICE_ISZBTAG");
		if (isZBTag) {
			isRecord = getArguments().getBoolean("FLAG_NEED_ISRECORD");
		} else {
			videoId = getArguments().getString("NEWID");
		}
		// Makes sure the download folder exists on external storage.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/gydyej/download/");
		if (!file.exists()) {
			file.mkdirs();
		}

		// The handler field is set when the fragment is constructed, so it is ready before this
		// thread runs.
		new Thread() {
			@Override
			public void run() {
				if (isZBTag) {
					GydyejWebServiceHelpor.getInstall().getcntvLivePlayer(
							handler);
				} else {
					entry = GydyejWebServiceHelpor.getInstall().getVideoDetail(
							handler, videoId);
					if (entry != null) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();

	}

	@SuppressLint("NewApi")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 用户已返回、页面已离开时，不再处理请求结果
			if (!isAdded()) {
				return;
			}
			if (msg.what == 0) {
				// 获取到课件详情后直接播放
				String urlStr = entry.getVideourl();
				Intent intent = new Intent();
				intent.setClass(context, VideoPlayerActivity.class);
				intent.putExtra("URL",
						ShowFlagHelper.doEncoderUrlStr(urlStr));
				intent.putExtra("NEWID", entry.getNewid());
				intent.putExtra("PARTID", entry.getPartId());
				intent.putExtra("ISZB", isZBTag);
				intent.putExtra("ISJS", isRecord);
				startActivity(intent);
				// Finishing the host means Back from the player skips this loading screen.
				getActivity().finish();
			} else if (msg.what == 2) {
				// 代表接收到直播课件的视频播放地址
				Intent zbIntent = new Intent(context, VideoPlayerActivity.class);
				zbIntent.putExtra("URL", msg.obj.toString());
				// A live stream has no video or part ID, so empty strings are sent.
				zbIntent.putExtra("NEWID", "");
				zbIntent.putExtra("PARTID", "");
				zbIntent.putExtra("ISZB", isZBTag);
				zbIntent.putExtra("ISJS", isRecord);
				startActivity(zbIntent);
				getActivity().finish();
			} else if (msg.what == -1 || msg.what == -2) {
				// 获取失败，弹出提示
				ShowFlagHelper.doColsedDialog(getActivity(), "\u63d0\u793a", msg.obj.toString(),
						handler);
			} else if (msg.what == -200) {
				// 关闭页面
				getActivity().finish();
			}
		};
	};
}
