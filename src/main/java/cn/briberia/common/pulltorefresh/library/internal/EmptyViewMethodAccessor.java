/*
 * Interface declaring two methods, setEmptyView and setEmptyViewInternal, each taking a View.
 */
package cn.briberia.common.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
