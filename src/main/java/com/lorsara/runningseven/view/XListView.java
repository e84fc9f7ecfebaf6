/*
 * Extends ListView with a pull-down header and a "load more" footer, and reports both to an
 * IXListViewListener. While the list is at its top, touch moves grow the header's inner content.
 * Releasing past a 60dp threshold holds the header open and calls onRefresh; the caller then calls
 * stopRefresh to collapse it. The footer calls onLoadMore when it is tapped, or when a scroll
 * stops with the last row visible, but only after setPullLoadEnable(true). stopLoadMore resets the
 * footer's text. A listener must be set before either callback can fire.
 */
package com.lorsara.runningseven.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsara.runningseven.R;

/** ListView with one pull-to-refresh header row and a "load more" footer. */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final View mHeader;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooterHint;
	/**
	 * Threshold in pixels: 60dp scaled by screen density, e.g. 120px at density 2.
	 */
	private final int mRefreshHeight;
	private int mHeaderHeight;
	private float mLastY;
	private boolean mLoadEnable;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeader = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Added as a non-selectable header; only its inner content view changes height.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
		// The list listens to its own scrolls, so a caller that replaces this listener turns off
		// loading at the bottom.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped, so an upward drag closes the header but never shrinks it
		// below zero.
		mHeaderHeight = Math.max(0, height);
		mHeader.getLayoutParams().height = mHeaderHeight;
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Drags count only at the top of the list, and upward moves count only while the
			// header is open. Movement is damped: a 90px drag adds 50px, so at density 2 a fresh
			// pull passes the 120px threshold after about 216px.
			if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (dy / 1.8f));
				mHeaderHint.setText(mHeaderHeight > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold, the header snaps to exactly the threshold height and
			// stays there until stopRefresh.
			if (mHeaderHeight > mRefreshHeight) {
				setHeaderHeight(mRefreshHeight);
				mHeaderHint.setText("正在刷新...");
				mListener.onRefresh();
			} else if (mHeaderHeight > 0) {
				setHeaderHeight(0);
			}
		}
		// The event is always passed on, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this holds when the footer is on
		// screen; it fires again on every scroll that stops there.
		if (scrollState == SCROLL_STATE_IDLE && mLoadEnable && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
