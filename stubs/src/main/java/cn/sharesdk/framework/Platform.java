// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.Platform), a third-party sign-in service
// (WeChat, QQ, Weibo, ...): there is no client app here, so showUser signs in a local identity of the
// platform ("local-<platform>", a new token valid 7200 s) and reports it to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        db.userId = "local-" + name.toLowerCase();
        db.userName = name + " user";
        db.userIcon = "";
        db.token = UUID.randomUUID().toString();
        db.expiresIn = 7200L;
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}
