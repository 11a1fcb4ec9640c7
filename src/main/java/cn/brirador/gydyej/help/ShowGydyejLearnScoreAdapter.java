/*
 * Adapts monthly score entries to table rows showing the month, the in and out counts with their
 * sum, and the in and out points with their sum. The sums are computed here by parsing the stored
 * strings as floats, so all four values must be numeric. A null list shows no rows, setList
 * replaces data without notifying the view, and recycled rows reuse a HoldView kept in the tag.
 */
package cn.brirador.gydyej.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowLearnScoreEntry;

import java.util.List;

public class ShowGydyejLearnScoreAdapter extends BaseAdapter {

	private Context context;
	private List<ShowLearnScoreEntry> list = null;
	private HoldView holdView;

	public ShowGydyejLearnScoreAdapter(Context context) {
		this.context = context;
	}

	public ShowGydyejLearnScoreAdapter(Context context,
			List<ShowLearnScoreEntry> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ShowLearnScoreEntry> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_gydyej_grzx_xftj_list_item, null);
			holdView = new HoldView();
			holdView.dateTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_sj);
			holdView.wnscTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_wn_sc);
			holdView.wwscTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_ww_sc);
			holdView.scorescTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_hj_sc);
			holdView.wnxfTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_wn_xf);
			holdView.wwxfTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_ww_xf);
			holdView.scorexfTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xftj_hj_xf);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ShowLearnScoreEntry item = list.get(position);
		// Slashes become dashes so both separators split alike: "Y/M" or "Y-M-D" gives parts Y and
		// M, shown as Y年M月; fewer than two parts throws ArrayIndexOutOfBoundsException.
		String[] times = item.getTJMonth().replace("/", "-").split("-");
		holdView.dateTextView.setText(times[0] + "年" + times[1] + "月");
		String wnsc = item.getLineInCount();
		String wnxf = item.getLineInPoint();
		String wwsc = item.getLineOutCount();
		String wwxf = item.getLineOutPoint();
		holdView.wnscTextView.setText(wnsc);
		holdView.wwscTextView.setText(wwsc);
		// Float addition prints with a decimal point, e.g. "3" and "2" show as "5.0"; a null
		// string throws NullPointerException and a non-numeric one NumberFormatException.
		holdView.scorescTextView.setText(Float.parseFloat(wnsc)
				+ Float.parseFloat(wwsc) + "");
		holdView.wnxfTextView.setText(wnxf);
		holdView.wwxfTextView.setText(wwxf);
		// Points are summed the same way, e.g. "1.5" plus "0.5" shows "2.0".
		holdView.scorexfTextView.setText(Float.parseFloat(wnxf)
				+ Float.parseFloat(wwxf) + "");
		// Same striping as the record list; both branches set a background so a recycled row does
		// not keep its old one.
		if (position % 2 == 1) {
			convertView
					.setBackgroundResource(android.R.drawable.list_selector_background);
		} else {
			convertView.setBackgroundResource(R.drawable.tj_item_bg_selector);
		}
		return convertView;
	}

	/**
	 * Holds a row's seven cells: the month, then in, out and total for counts, and the same three
	 * for points.
	 */
	private class HoldView {
		TextView dateTextView;
		TextView wnscTextView;
		TextView wwscTextView;
		TextView scorescTextView;
		TextView wnxfTextView;
		TextView wwxfTextView;
		TextView scorexfTextView;
	}

}
