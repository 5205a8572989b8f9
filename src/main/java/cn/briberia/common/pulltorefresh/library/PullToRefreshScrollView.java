/*
 * Wraps a plain ScrollView. After inflation, the layout's content child is moved into it, and the
 * edge tests compare the scroll position with that child's height.
 */
package cn.briberia.common.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉、上拉刷新的 ScrollView。布局里写在本控件下的内容（一个子 View）放进里面的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 构造时已有上方文字、ScrollView 所在的框、下方文字三个子 View，其后的来自布局，移进 ScrollView
		while (getChildCount() > 3) {
			// The index is always 3 because each removal shifts the next layout child into that
			// slot.
			View child = getChildAt(3);
			removeViewAt(3);
			getRefreshableView().addView(child);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// Example: scrollY 400 plus a height of 800 reaches a 1200 px child, so that counts as the
		// bottom; having no child also counts as the bottom.
		return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
	}

}
