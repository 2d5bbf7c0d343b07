// Stand-in for MobTech ShareSDK (cn.sharesdk.framework.PlatformDb): the signed-in identity of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String userName;
    String userIcon;
    String token;
    Long expiresIn;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }
}
