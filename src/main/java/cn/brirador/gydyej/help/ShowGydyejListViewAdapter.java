/*
 * Adapter for news titles. setList swaps in the data, and getView writes each title and picks its
 * text colour from the entry's ncolor string, falling back to the normal text colour.
 */
package cn.brirador.gydyej.help;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.utils.StringUtils;

import java.util.List;

/**
 * 新闻列表：每行显示标题，有 ncolor 时用该颜色
 */
public class ShowGydyejListViewAdapter extends BaseAdapter {

	private Context context;
	private List<ShowNewsEntry> list = null;

	public ShowGydyejListViewAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<ShowNewsEntry> list) {
		// Only stores the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.show_gydyej_list_items, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.gydyej_list_items_view);
		ShowNewsEntry item = list.get(position);
		titleView.setText(item.getTitle());
		// The default is set on every call so that a recycled row never keeps the colour of a
		// previous item.
		int color = context.getResources().getColor(R.color.text_normal_color);
		if (StringUtils.notEmpty(item.getNcolor())) {
			try {
				// Accepts forms such as "#RRGGBB" or "#AARRGGBB"; an unparseable value throws, and
				// the default colour stays.
				color = Color.parseColor(item.getNcolor());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		titleView.setTextColor(color);
		return convertView;
	}
}
