package cn.briberia.common.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text, image and typeface hooks for the pull-to-refresh loading view. The pull, release and
 * refreshing labels each belong to one state.
 */
public interface ILoadingLayout {

	/**
	 * Set the pull label
	 * 
	 * @param label - CharSequence which will be set
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * Set the refreshing label
	 * 
	 * @param label - CharSequence which will be set
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * Set the release label
	 * 
	 * @param label - CharSequence which will be set
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * Set the text to display as the 'Last Updated Text'. This won't do anything by default,
	 * you need to implement your own {@link cn.briberia.common.pulltorefresh.library.PullToRefreshBase#setOnRefreshListener(cn.briberia.common.pulltorefresh.library.PullToRefreshBase.OnRefreshListener)}
	 * and update this value accordingly.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set custom Drawable, for the Loading Image
	 * 
	 * @param imageDrawable <var>Drawable</var> to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Set the {@link android.graphics.Typeface} for all of the labels
	 * 
	 * @param tf Typeface for all of the labels
	 */
	public void setTextTypeface(Typeface tf);

}
