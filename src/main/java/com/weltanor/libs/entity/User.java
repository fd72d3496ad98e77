/*
 * Carries one account through the SDK. DBManager stores and reloads its fields, Parcelable lets
 * screens pass it in an Intent, and two helpers read the data object of a server answer.
 * setUserContent writes the answer's uid, token, phone and, when present, name into a given User.
 * setQUser builds the QUser for the game from the same fields, falling back to this instance's
 * name.
 */
package com.weltanor.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltanor.libs.net.URLCons;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK内部的账号：保存在本地数据库，并在界面之间以 "bind_user" 传递
 */
public class User implements Parcelable {

    private String userName;
    private String password;
    private String uid;
    private String token;
    private String phone;
    private String mobile;
    private int type;
    private int regisgerMode;

    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMoblie(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRegisgerMode() {
        return regisgerMode;
    }

    public void setRegisgerMode(int regisgerMode) {
        this.regisgerMode = regisgerMode;
    }

    /**
     * Throws JSONException when the answer is not a JSON object or lacks a data object. The
     * optString reads that follow never throw.
     */
    private static JSONObject getData(String response) throws JSONException {
        return new JSONObject(response).getJSONObject("data");
    }

    /**
     * 用服务器应答的 data 填写 user 的 uid、token、手机号（有 account 时也填账号），返回 user
     */
    public User setUserContent(User user, String response) {
        try {
            JSONObject data = getData(response);
            // Fields are written into the user argument, not into this instance. A missing name
            // keeps the user's current one, while a missing uid, token or phone becomes an empty
            // string rather than null.
            user.setUserName(data.optString(URLCons.USER_NAME, user.getUserName()));
            user.setUid(data.optString(URLCons.GID));
            user.setToken(data.optString(URLCons.TOKEN));
            user.setPhone(data.optString(URLCons.PHONE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 用服务器应答的 data 生成交给游戏的 QUser
     */
    public QUser setQUser(String response) {
        QUser qUser = new QUser();
        try {
            JSONObject data = getData(response);
            String phoneNum = data.optString(URLCons.PHONE);
            // The fallback is this instance's own name, so setQUser belongs on the User whose
            // login produced the answer.
            qUser.setUserName(data.optString(URLCons.USER_NAME, userName));
            qUser.setPhoneNum(phoneNum);
            // Example: phone "" gives false, and any non-empty phone gives true.
            qUser.setBindPhoneNum(!TextUtils.isEmpty(phoneNum));
            qUser.setUid(data.optString(URLCons.GID));
            qUser.setToken(data.optString(URLCons.TOKEN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly. A Parcel carries no field
        // names, so a swapped pair would load values into the wrong fields.
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(phone);
        dest.writeString(mobile);
        dest.writeInt(type);
        dest.writeInt(regisgerMode);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            user.setUserName(source.readString());
            user.setPassword(source.readString());
            user.setUid(source.readString());
            user.setToken(source.readString());
            user.setPhone(source.readString());
            user.setMoblie(source.readString());
            user.setType(source.readInt());
            user.setRegisgerMode(source.readInt());
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
