/*
 * Fragment for the about page. It inflates a fixed layout and, once the view exists, reads the
 * installed package's versionName and shows it through a formatted string resource.
 */
package cn.brirador.gydyej.actions.pagegrzx;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;

/**
 * 个人中心-关于我们
 */
public class ShowGydyejGrzxSetGyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.show_gydyej_grzx_set_gy, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stays empty if the package lookup fails, so the label still renders with an empty
		// version.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView versionView = (TextView) view.findViewById(R.id.gydyej_grzx_gy_version_name);
		versionView.setText(getString(R.string.gydyej_grzx_gy_version_name, versionName));
	}
}
