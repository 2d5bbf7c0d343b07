// Stand-in for the Bmob cloud SDK (cn.bmob.v3.listener.CloudCodeListener): the callback of a cloud call, run on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CloudCodeListener {
    public abstract void done(Object result, BmobException e);
}
