// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.PlatformActionListener): told when a platform
// action (here the sign-in of showUser) is done.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
