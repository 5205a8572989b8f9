/*
 * Wraps a scrollable view between a header and a footer LoadingLayout and turns vertical drags
 * past an edge into refresh callbacks. Subclasses supply the view and two edge tests.
 * onInterceptTouchEvent takes a gesture only after checkStartPull sees a mostly vertical move past
 * the touch slop toward an edge the view has reached. From then on, onTouchEvent stretches the
 * header or footer with the finger through onPull, and onRelease decides what happens on lift.
 * mRefreshing blocks new pulls until onRefreshComplete hides both layouts.
 */
package cn.briberia.common.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.briberia.common.pulltorefresh.library.internal.LoadingLayout;

/**
 * 包住一个可刷新的 View：它滚到顶再往下拉够距离松手，上方显示“正在刷新…”并回调 onPullDownToRefresh；
 * 滚到底再往上拉够距离松手，下方显示并回调 onPullUpToRefresh。距离不够则收回，什么也不调。
 * 刷新中不再回调，直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 松手即刷新所需的拉动距离（dp） */
	private static final int PULL_THRESHOLD_DP = 60;

	public interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

	}

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener2<T> mOnRefreshListener;

	private int mTouchSlop;
	private int mThreshold;

	private float mDownX;
	private float mDownY;
	/** 正在拉动（本次手势已归本控件处理） */
	private boolean mBeingDragged;
	/** true 为下拉，false 为上拉 */
	private boolean mPullDown;
	/** 已拉够距离，松手即刷新 */
	private boolean mReadyToRefresh;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts the 60 dp threshold to pixels; at density 2.0 a pull must reach 120 px.
		mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);

		mHeaderLayout = new LoadingLayout(context);
		mHeaderLayout.setPullLabel("下拉刷新");
		mFooterLayout = new LoadingLayout(context);
		mFooterLayout.setPullLabel("上拉刷新");

		// 可刷新的 View 放在一个 FrameLayout 里，子类可在同一框里放别的 View（如空列表时的提示）
		mRefreshableView = createRefreshableView(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the frame fill whatever the header and footer leave, so a
		// growing header pushes the content down.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 建出被包住的 View，attrs 是本控件在布局里的属性 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 被包住的 View 已滚到顶 */
	protected abstract boolean isReadyForPullDown();

	/** 被包住的 View 已滚到底 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 结束刷新，收起文字 */
	public void onRefreshComplete() {
		// Both layouts are hidden because the direction of the finished refresh is not needed
		// here.
		mRefreshing = false;
		mHeaderLayout.setVisibility(GONE);
		mFooterLayout.setVisibility(GONE);
	}

	/**
	 * 只有在边缘朝拉动方向竖直移动超过 touch slop 时才截下手势，其余（点击、滚动、里面的按钮）照常交给子 View。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts undecided, and the down point becomes the origin for all
				// later dx and dy.
				mBeingDragged = false;
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkStartPull(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// Once mBeingDragged is set, returning true sends the children a cancel and routes the
		// rest of the gesture to onTouchEvent.
		return mBeingDragged;
	}

	/**
	 * 截下后的手势，以及没有子 View 接下的手势（如空列表时的提示文字上）。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mBeingDragged = false;
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mBeingDragged) {
					// dy is measured from the original down point, so the layout height follows
					// the finger's full travel, including the slop already passed.
					onPull(ev.getY() - mDownY);
				} else {
					checkStartPull(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mBeingDragged) {
					mBeingDragged = false;
					onRelease();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					// A cancelled gesture never refreshes: clearing the flag makes onRelease just
					// hide the layout.
					mReadyToRefresh = false;
					onRelease();
				}
				break;
		}
		// Claiming every event keeps the moves coming for touches no child consumed, such as
		// touches on an empty-view text.
		return true;
	}

	private void checkStartPull(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Gestures are ignored while refreshing, within the slop, or when more horizontal than
		// vertical; for example, dx 30 with dy 20 is left to the children.
		if (mRefreshing || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		// The direction is fixed here for the whole drag, so pulling down and then back up only
		// shrinks the header to zero and never switches to the footer.
		if ((dy > 0 && isReadyForPullDown()) || (dy < 0 && isReadyForPullUp())) {
			mPullDown = dy > 0;
			mBeingDragged = true;
			onPull(dy);
		}
	}

	/** 文字区随手指拉开，dy 为手指从按下处起的竖直移动 */
	private void onPull(float dy) {
		LoadingLayout layout = mPullDown ? mHeaderLayout : mFooterLayout;
		// Movement against the pull direction is clamped to 0 instead of giving a negative height.
		int distance = (int) Math.max(0, mPullDown ? dy : -dy);
		layout.setVisibility(VISIBLE);
		layout.getLayoutParams().height = distance;
		layout.requestLayout();
		// With a 120 px threshold, 119 px shows the pull label and 120 px shows the release label.
		mReadyToRefresh = distance >= mThreshold;
		if (mReadyToRefresh) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
	}

	/** 松手：拉够了就进入刷新并回调，否则收回 */
	private void onRelease() {
		LoadingLayout layout = mPullDown ? mHeaderLayout : mFooterLayout;
		if (!mReadyToRefresh) {
			layout.setVisibility(GONE);
			return;
		}
		// 先置刷新状态，回调里可直接 onRefreshComplete()
		mRefreshing = true;
		// The height returns to wrap-content, so the refreshing label shows at its natural size
		// instead of the last drag height.
		layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		layout.requestLayout();
		layout.refreshing();
		// With no listener, the layout stays in the refreshing state until onRefreshComplete is
		// called.
		if (mOnRefreshListener != null) {
			if (mPullDown) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

}
