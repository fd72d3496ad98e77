/*
 * Holds the account fields handed to the game after login: name, phone number, whether a phone is
 * bound, uid and token. User.setQUser fills it from the server answer, setting bindPhoneNum true
 * exactly when the phone number is non-empty. The class itself only stores the values.
 */
package com.weltanor.libs.entity;

/**
 * 登录成功后交给游戏的用户信息
 */
public class QUser {

    private String userName;
    private String phoneNum;
    private boolean bindPhoneNum;
    private String uid;
    private String token;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isBindPhoneNum() {
        return bindPhoneNum;
    }

    public void setBindPhoneNum(boolean bindPhoneNum) {
        this.bindPhoneNum = bindPhoneNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
