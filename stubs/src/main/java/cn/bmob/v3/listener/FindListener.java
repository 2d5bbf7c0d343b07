// Stand-in for the Bmob cloud SDK (cn.bmob.v3.listener.FindListener): the callback of a cloud call, run on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {
    public abstract void done(java.util.List<T> list, BmobException e);
}
