/*
 * A single centred TextView that serves as the header or footer of PullToRefreshBase and stays
 * hidden until a pull starts. The three state methods only choose which stored label to show. The
 * owner supplies the pull label, as PullToRefreshBase does for both layouts. The release and
 * refreshing labels have defaults that the ILoadingLayout setters can replace.
 */
package cn.briberia.common.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import cn.briberia.common.pulltorefresh.library.ILoadingLayout;

/**
 * 拉动时内容上方或下方显示的一行文字：拉动中、松开即刷新、正在刷新三种状态各一条文字。
 */
public class LoadingLayout extends TextView implements ILoadingLayout {

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新…";

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// The layout starts hidden, and PullToRefreshBase shows it on the first pull.
		setVisibility(GONE);
	}

	/** 拉动距离还不够 */
	public void pullToRefresh() {
		setText(mPullLabel);
	}

	/** 拉动距离已够，松手即刷新 */
	public void releaseToRefresh() {
		setText(mReleaseLabel);
	}

	/** 刷新中 */
	public void refreshing() {
		setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// 不显示更新时间
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		// The drawable is drawn to the left of the text at its intrinsic size.
		setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		setTypeface(tf);
	}

}
