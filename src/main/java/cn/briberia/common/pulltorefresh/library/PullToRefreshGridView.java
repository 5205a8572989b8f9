/*
 * Puts an InternalGridView inside the pull-to-refresh frame and decides when the grid sits at its
 * top or bottom edge. Empty views go through the wrapper. setEmptyView, called on either the
 * wrapper or the inner grid, adds the view to the frame and then hands it to AdapterView through
 * setEmptyViewInternal. That way the grid's own show/hide of the empty view still works while the
 * view is laid out in the frame.
 */
package cn.briberia.common.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import cn.briberia.common.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的 GridView。布局里写在本控件上的 GridView 属性（numColumns 等）用于里面的 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing the wrapper's attrs lets layout attributes such as numColumns configure the
		// inner grid.
		GridView gridView = new InternalGridView(context, attrs);
		// 不沿用布局里外层控件的 id
		gridView.setId(View.NO_ID);
		return gridView;
	}

	/**
	 * 列表为空时在列表的位置显示 emptyView（放进列表所在的框里）。
	 */
	public void setEmptyView(View emptyView) {
		// This relies on the base constructor having put the grid in its own FrameLayout.
		FrameLayout frame = (FrameLayout) getRefreshableView().getParent();
		frame.addView(emptyView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// A missing or empty adapter counts as being at both edges, so pulls still work on an
		// empty grid.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = gridView.getChildAt(0);
		// The grid is at the top only if the first item is showing and its row is not scrolled
		// under the top padding.
		return gridView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= gridView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View last = gridView.getChildAt(gridView.getChildCount() - 1);
		// This mirrors the top check: the last item must be visible and the last child's bottom
		// must lie within the padded height.
		return gridView.getLastVisiblePosition() == adapter.getCount() - 1
				&& (last == null || last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom());
	}

	/**
	 * 里面的 GridView：它自己的 setEmptyView 也经由外层放进框里；setEmptyViewInternal 只交给 AdapterView。
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirecting here stops a caller that sets the empty view on the inner grid from
			// bypassing the frame.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// This calls GridView's own setEmptyView, skipping the override above, so the two
			// methods do not call each other endlessly.
			super.setEmptyView(emptyView);
		}

	}

}
