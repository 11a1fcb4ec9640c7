/*
 * BaseAdapter over a list of ShowFunctionEntry set once in the constructor. Each row shows the
 * entry's image resource and name, and row ids are simply the positions.
 */
package cn.brirador.gydyej.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowFunctionEntry;

import java.util.List;

/**
 * 频道列表：每行显示图片和名称
 */
public class ShowGydyejFunctionAdapter extends BaseAdapter {

	private Context context;
	private List<ShowFunctionEntry> list;

	public ShowGydyejFunctionAdapter(Context context, List<ShowFunctionEntry> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		// A recycled row is reused as is; both of its fields are rebound below, so it never shows
		// the previous item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.show_gydyej_function_items, null);
		}
		ShowFunctionEntry item = list.get(position);
		((ImageView) convertView.findViewById(R.id.gydyej_function_items_image)).setImageResource(item.getImage());
		((TextView) convertView.findViewById(R.id.gydyej_function_items_name)).setText(item.getFunName());
		return convertView;
	}
}
