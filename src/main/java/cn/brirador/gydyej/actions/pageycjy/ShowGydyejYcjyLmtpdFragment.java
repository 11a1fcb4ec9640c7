/*
 * Fragment for the streaming channel page that only inflates its layout and attaches no listeners
 * or data.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brirador.gydyej.actions.R;

/**
 * 远程教育-流媒体频道（点击该频道直接进入直播）
 */
public class ShowGydyejYcjyLmtpdFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the view.
		return inflater.inflate(R.layout.show_gydyej_ycjy_lmtpd_fragment, container, false);
	}
}
