/*
 * ScrollView whose single child is a layout with header, content and footer areas, and setView
 * replaces the content. Pulling down while scrolled to the top moves the header by its top
 * padding. A release past the header height enters refreshing and calls onRefresh, and the view
 * stays there until stopRefresh. Scrolling down to the bottom or tapping the footer calls
 * onLoadMore once until stopLoadMore, but only after setPullLoadEnable(true).
 */
package cn.brirador.gydyej.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;

/**
 * 可下拉刷新、上拉加载更多的滚动布局，内容由 setView 放入。
 * 下拉松开后回调 onRefresh，滑到底部或点击footer时回调 onLoadMore。
 */
public class X2GridviewScrollLayout extends ScrollView {
	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 2;

	private ViewGroup contentLayout;
	private View headerContent;
	private TextView headerHintView;
	private TextView headerTimeView;
	private View headerArrow;
	private View headerProgressBar;
	/**
	 * Natural header height; setHeaderVisibleHeight maps 0 to hidden and this value to fully
	 * shown.
	 */
	private int headerHeight;

	private View footerView;
	private TextView footerHintView;
	private View footerProgressBar;

	private boolean isPullRefreshEnable = true;
	private boolean isPullLoadEnable = false;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private boolean isReadyRefresh = false;
	/**
	 * -1 means no touch sequence has started, so moves are ignored until an ACTION_DOWN arrives.
	 */
	private float lastY = -1;
	/**
	 * Pull measured from the ACTION_DOWN point and halved, not from the previous move.
	 */
	private int pullDistance = 0;

	private IXScrollViewListener scrollViewListener;

	public X2GridviewScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public X2GridviewScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.xscrollview_layout, this, false);
		// ScrollView accepts only one direct child, so this layout is that child, and content goes
		// in through setView.
		addView(layout);
		ViewGroup headLayout = (ViewGroup) layout.findViewById(R.id.sc_head);
		contentLayout = (ViewGroup) layout.findViewById(R.id.sc_layout);
		ViewGroup footLayout = (ViewGroup) layout.findViewById(R.id.sc_foot);

		View header = inflater.inflate(R.layout.xscrollview_header, headLayout, false);
		headLayout.addView(header);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerContent.getMeasuredHeight();
		setHeaderVisibleHeight(0);

		footerView = inflater.inflate(R.layout.xscrollview_footer, footLayout, false);
		footLayout.addView(footerView);
		footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hides the footer by default.
		setPullLoadEnable(false);
	}

	/**
	 * 放入内容
	 */
	public void setView(View view) {
		contentLayout.removeAllViews();
		// Removes any previous content first, so at most one content view is present.
		contentLayout.addView(view);
	}

	public void setPullRefreshEnable(boolean enable) {
		isPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		isPullLoadEnable = enable;
		// GONE takes the footer out of layout; startLoadMore also checks the flag.
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerHintView.setText(R.string.xlistview_footer_hint_normal);
			footerProgressBar.setVisibility(View.GONE);
		}
	}

	public void setIXScrollViewListener(IXScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setRefreshTime(String time) {
		headerTimeView.setText(time);
	}

	/**
	 * 刷新完成
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so an extra call changes nothing.
		if (isRefreshing) {
			isRefreshing = false;
			headerProgressBar.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void stopLoadMore() {
		if (isLoadingMore) {
			isLoadingMore = false;
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void setHeaderVisibleHeight(int height) {
		// Top padding is height minus headerHeight: with headerHeight 60, a height of 0 gives -60
		// (hidden), 30 gives -30, and 60 gives 0.
		headerContent.setPadding(0, height - headerHeight, 0, 0);
	}

	private void startLoadMore() {
		// Blocked while disabled, loading or refreshing, so a footer tap and a bottom scroll start
		// at most one load.
		if (isPullLoadEnable && !isLoadingMore && !isRefreshing) {
			isLoadingMore = true;
			footerHintView.setText(R.string.xlistview_footer_hint_loading);
			footerProgressBar.setVisibility(View.VISIBLE);
			if (scrollViewListener != null) {
				scrollViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulls count only at scroll position 0, with pull refresh enabled and no refresh
			// running.
			if (lastY >= 0 && isPullRefreshEnable && !isRefreshing && getScrollY() == 0) {
				// A down at y 100 and a move to y 260 give 80; with headerHeight 60 that is ready,
				// and the top padding becomes 20.
				pullDistance = (int) (ev.getY() - lastY) / RATIO;
				if (pullDistance > 0) {
					isReadyRefresh = pullDistance >= headerHeight;
					headerHintView.setText(isReadyRefresh ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
					setHeaderVisibleHeight(pullDistance);
					// Consumed so the ScrollView does not scroll while the header is being pulled.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullDistance > 0) {
				pullDistance = 0;
				// isReadyRefresh comes from the last move, so pulling back above the threshold
				// before lifting cancels the refresh.
				if (isReadyRefresh) {
					isReadyRefresh = false;
					isRefreshing = true;
					setHeaderVisibleHeight(headerHeight);
					headerHintView.setText(R.string.xlistview_header_hint_loading);
					headerProgressBar.setVisibility(View.VISIBLE);
					headerArrow.setVisibility(View.GONE);
					if (scrollViewListener != null) {
						scrollViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
				// Consumed so the ScrollView does not also handle the release.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滑到底部时加载更多
		if (t > oldt && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			// t > oldt limits this to downward scrolling; for example, content 2000 tall in an
			// 800-high view triggers at t 1200.
			startLoadMore();
		}
	}

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
