/*
 * Adapts a list of video series to grid cells that show a thumbnail, the series name and the
 * publication day. Each inflated cell stores a HoldView in its tag, so recycled cells reuse their
 * child views. Thumbnails load asynchronously through the shared Universal Image Loader instance.
 * setList swaps the backing list without notifying the view, so notifyDataSetChanged is needed
 * afterwards for a refresh.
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
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowGydyejGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<ShowVideoEntry> list = null;
	/**
	 * Scratch reference reassigned on every getView call; it carries no state from one call to the
	 * next.
	 */
	private HoldView holdView;
	private ImageLoader imageLoader;

	public ShowGydyejGridViewAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	 public ShowGydyejGridViewAdapter(Context context, List<ShowVideoEntry> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	public void setList(List<ShowVideoEntry> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can be bound before any data is set.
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
					R.layout.show_gydyej_gridview_items, null);
			holdView = new HoldView();
			holdView.imageView = (ImageView) convertView
					.findViewById(R.id.gydyej_gridview_items_image);
			holdView.nameTextView = (TextView) convertView
					.findViewById(R.id.gydyej_gridview_items_name);
			holdView.dateTextView = (TextView) convertView
					.findViewById(R.id.gydyej_gridview_items_date);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ShowVideoEntry item = list.get(position);
		holdView.nameTextView.setText(item.getSeriesName());
		// Only the text before the first space is kept, e.g. a date of "D T" shows as "发布时间: D".
		holdView.dateTextView.setText("发布时间: " + item.getPublishedDate().split(" ")[0]);
		String downLoadUrl = item.getImgurl();
		if (StringUtils.empty(downLoadUrl)) {
			// This image must be reset here, and the previous item's pending load cancelled, or a
			// recycled cell would keep or later get the previous item's picture.
			imageLoader.cancelDisplayTask(holdView.imageView);
			holdView.imageView.setImageResource(R.drawable.default_home_kj_img);
		} else {
			// Stored paths are relative, so the portal host is prefixed before loading.
			downLoadUrl = "http://www.learning-portal.example" + downLoadUrl;
			holdView.imageView.setTag(downLoadUrl);
			// The default picture covers the empty, loading and failure states, and caching in
			// memory and on disc lets cells scrolled back into view reuse the bitmap.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_home_kj_img)
					.showImageOnFail(R.drawable.default_home_kj_img)
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnLoading(R.drawable.default_home_kj_img).build();
			imageLoader.displayImage(downLoadUrl, holdView.imageView, options);
		}
		return convertView;
	}

	/**
	 * Keeps the three child views found once per inflated cell, so a recycled cell skips
	 * findViewById.
	 */
	private class HoldView {
		ImageView imageView;
		TextView nameTextView;
		TextView dateTextView;
	}

}
