package com.smile.android.wristbanddemo.bmob.bean;

import cn.bmob.v3.BmobUser;

/**
 * 用户表: the Bmob user with the app's own columns, the nick name and the avatar image path.
 */
public class MyUser extends BmobUser {
    private String nickName;
    private String image;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
