/*
 * ListView with a pull-to-refresh header and a load-more footer, driven by the states DONE, PULL,
 * RELEASE and REFRESHING. onTouchEvent records where a pull starts and moves the header by
 * changing its top padding. On release it either starts a refresh or hides the header, and
 * onRefreshComplete returns the list to DONE. The footer is added only by setLoadMoreView.
 * startLoadMore, reached by a footer tap or by stopping at the last row, stays blocked while
 * loading or refreshing until onLoadMoreComplete.
 */
package cn.brirador.gydyej.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 第一个header是自己的下拉刷新头（调用者点击位置需减1）；
 * 下拉松开后回调 onRefresh，滑到或点击加载更多的footer时回调 onLoadMore。
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {
	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 2;

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View headView;
	private View headContentLayout;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private View headProgressBar;
	private View headArrowImageView;
	/**
	 * Natural height of the header content; a top padding of minus this value hides the header
	 * fully.
	 */
	private int headContentHeight;

	private View footerView;
	private TextView loadMoreTextView;
	private View loadingLayout;
	private boolean isFooterAdded = false;
	private boolean isLoadingMore = false;

	private int state = STATE_DONE;
	/**
	 * True from a qualifying ACTION_DOWN until the finger lifts, and only while it is true do
	 * moves change the header.
	 */
	private boolean isRecording = false;
	private float startY;

	private OnRefreshLoadingMoreListener onRefreshListener;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		headContentLayout = headView.findViewById(R.id.head_contentLayout);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headProgressBar = headView.findViewById(R.id.head_progressBar);
		headArrowImageView = headView.findViewById(R.id.head_arrowImageView);
		// Measured with UNSPECIFIED specs because the view has no layout yet, which gives its
		// natural height.
		headContentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headContentLayout.getMeasuredHeight();
		setHeadPadding(-headContentHeight);
		// Not selectable, and it takes position 0, so adapter positions are shifted by one.
		addHeaderView(headView, null, false);

		footerView = LayoutInflater.from(context).inflate(R.layout.footer, null);
		loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadingLayout = footerView.findViewById(R.id.loading_layout);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	private void setHeadPadding(int top) {
		headContentLayout.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有设置刷新监听的列表不响应下拉；高度为0的下拉头在数据变化后可能不在子视图中，
			// 第一行贴顶时也算到顶，并把下拉头放回列表顶部
			if (onRefreshListener != null && getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0
					&& state != STATE_REFRESHING) {
				// Scrolls so the header is the first child again before the pull begins.
				setSelection(0);
				isRecording = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecording && state != STATE_REFRESHING) {
				// The header moves half the finger travel. 200 px down gives 100, which with a
				// header height of 80 means RELEASE and top padding 20; 60 px gives 30, which
				// means PULL and padding -50.
				int distance = (int) (event.getY() - startY) / RATIO;
				// Upward moves leave the state and the padding unchanged.
				if (distance > 0) {
					state = distance >= headContentHeight ? STATE_RELEASE : STATE_PULL;
					tipsTextView.setText(state == STATE_RELEASE ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
					setHeadPadding(distance - headContentHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			// Only a pull past the full header height refreshes; a shorter pull snaps the header
			// back.
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				setHeadPadding(0);
				tipsTextView.setText(R.string.xlistview_header_hint_loading);
				headProgressBar.setVisibility(View.VISIBLE);
				headArrowImageView.setVisibility(View.GONE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == STATE_PULL) {
				state = STATE_DONE;
				setHeadPadding(-headContentHeight);
			}
			break;
		}
		// The list still handles the event, so it keeps scrolling normally.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新完成，收起下拉头
	 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		setHeadPadding(-headContentHeight);
		headProgressBar.setVisibility(View.GONE);
		headArrowImageView.setVisibility(View.VISIBLE);
		tipsTextView.setText(R.string.xlistview_header_hint_normal);
		// Stamps the label with the current local time in the yyyy-MM-dd HH:mm:ss format.
		lastUpdatedTextView.setText(getContext().getString(R.string.xlistview_header_last_time)
				+ DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
	}

	/**
	 * 加载更多完成
	 * 
	 * @param isNoMore
	 *            true:已没有更多数据
	 */
	public void onLoadMoreComplete(boolean isNoMore) {
		// Clears the loading flag either way; isNoMore only chooses the footer text.
		isLoadingMore = false;
		loadingLayout.setVisibility(View.GONE);
		loadMoreTextView.setVisibility(View.VISIBLE);
		loadMoreTextView.setText(isNoMore ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 添加加载更多
	 */
	public void setLoadMoreView(Context context) {
		if (!isFooterAdded) {
			// Guarded so the footer is never added twice; the call below resets its text.
			addFooterView(footerView, null, false);
			isFooterAdded = true;
		}
		onLoadMoreComplete(false);
	}

	/**
	 * 删除加载更多
	 */
	public void setremoveLoadMoreView() {
		if (isFooterAdded) {
			removeFooterView(footerView);
			isFooterAdded = false;
		}
	}

	private void startLoadMore() {
		// A tap and an idle scroll can both arrive, and this guard lets only one load run at a
		// time.
		if (isFooterAdded && !isLoadingMore && state != STATE_REFRESHING) {
			isLoadingMore = true;
			loadMoreTextView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动时已到达最后一行（加载更多）
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so this runs when the last adapter
			// position, normally the footer, is on screen as scrolling stops.
			startLoadMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing needs doing per frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}
}
