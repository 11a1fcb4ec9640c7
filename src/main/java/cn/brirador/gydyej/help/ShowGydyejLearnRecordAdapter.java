/*
 * Adapts learning-record entries to list rows with columns for date, type, section plus title, and
 * the LongTime value, with alternating row backgrounds. A null list shows no rows, and setList
 * replaces the data without notifying the view. Each inflated row stores a HoldView in its tag so
 * recycled rows skip the view lookups.
 */
package cn.brirador.gydyej.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowLearnRecordEntry;

import java.util.List;

public class ShowGydyejLearnRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ShowLearnRecordEntry> list = null;
	private HoldView holdView;

	public ShowGydyejLearnRecordAdapter(Context context) {
		this.context = context;
	}

	public ShowGydyejLearnRecordAdapter(Context context,
			List<ShowLearnRecordEntry> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ShowLearnRecordEntry> list) {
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
					R.layout.show_gydyej_grzx_xxjl_list_item, null);
			holdView = new HoldView();
			holdView.dateTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xxjl_sj);
			holdView.typeTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xxjl_sjlx);
			holdView.classTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xxjl_xxlx);
			holdView.scoreTextView = (TextView) convertView
					.findViewById(R.id.gydyej_grzx_xxjl_xs);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ShowLearnRecordEntry item = list.get(position);
		// DTime is cut at its first space and a break is inserted after 年, so the year sits on its
		// own line; a null DTime throws here.
		holdView.dateTextView.setText((item.getDTime().split(" ")[0]).replace(
				"年", "年\n"));
		holdView.typeTextView.setText(item.getLtType());
		// Section name and news title share one cell on two lines.
		holdView.classTextView.setText(item.getPartName() + "\n"
				+ item.getNewsTitle());
		holdView.scoreTextView.setText(item.getLongTime());
		// Odd positions get the platform list selector and even ones the app's selector, giving
		// striped rows; both branches set a background because a recycled row keeps its last one.
		if (position % 2 == 1) {
			convertView
					.setBackgroundResource(android.R.drawable.list_selector_background);
		} else {
			convertView.setBackgroundResource(R.drawable.tj_item_bg_selector);
		}
		return convertView;
	}

	/**
	 * Keeps the four column views found once per inflated row.
	 */
	private class HoldView {
		TextView dateTextView;
		TextView typeTextView;
		TextView classTextView;
		TextView scoreTextView;
	}

}
