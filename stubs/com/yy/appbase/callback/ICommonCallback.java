// Stands in for the app's generic result callback.
package com.yy.appbase.callback;

public interface ICommonCallback<T> {
    void onSuccess(T data, Object... ext);

    void onFail(int errCode, String msg, Object... ext);
}
