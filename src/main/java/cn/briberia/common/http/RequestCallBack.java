/*
 * Callback base for HttpUtils_2.send. onStart and onLoading are optional hooks, while subclasses
 * must handle onSuccess with the response body and onFailure with the error.
 */
package cn.briberia.common.http;

/**
 * HttpUtils_2 的请求回调，都在 UI 线程上调用
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current) {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable error, String msg);
}
