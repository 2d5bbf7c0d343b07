// Stand-in for the Bmob cloud SDK (cn.bmob.v3.listener.QueryListener): the callback of a cloud call, run on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
