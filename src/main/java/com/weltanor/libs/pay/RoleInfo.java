/*
 * Holds a game character's profile and moves it across Android Parcels. The profile is twenty
 * string fields covering role, server, party, profession and ranking details. writeToParcel and
 * CREATOR walk the fields in one fixed order, so adding, removing or moving a field means changing
 * both in step. Nothing here validates values or builds a JSON form, and every field starts null
 * and can stay null through a parcel round trip.
 */
package com.weltanor.libs.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mutable holder that neither checks nor converts values, so fields such as grade or balance
 * stay as whatever text the caller set.
 */
public class RoleInfo implements Parcelable {
    /**
     * Every field is a String, even the ones holding numbers, and any of them can be null because
     * Parcel's writeString and readString both carry null.
     */
    private String role_id;
    private String role_name;
    private String role_grade;
    private String server_id;
    private String server_name;
    private String role_balance;
    private String role_vip;
    private String role_userparty;
    private String role_userpartyid;
    private String role_userparty_roleid;
    private String role_userparty_rolename;
    private String role_info;
    private String role_profession_id;
    private String role_profession_name;
    private String role_sex;
    private String role_profession_roleid;
    private String role_profession_rolename;
    private String role_power;
    private String role_frient_list;
    private String role_ranking;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_grade() {
        return role_grade;
    }

    public void setRole_grade(String role_grade) {
        this.role_grade = role_grade;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_balance() {
        return role_balance;
    }

    public void setRole_balance(String role_balance) {
        this.role_balance = role_balance;
    }

    public String getRole_vip() {
        return role_vip;
    }

    public void setRole_vip(String role_vip) {
        this.role_vip = role_vip;
    }

    public String getRole_userparty() {
        return role_userparty;
    }

    public void setRole_userparty(String role_userparty) {
        this.role_userparty = role_userparty;
    }

    public String getRole_userpartyid() {
        return role_userpartyid;
    }

    public void setRole_userpartyid(String role_userpartyid) {
        this.role_userpartyid = role_userpartyid;
    }

    public String getRole_userparty_roleid() {
        return role_userparty_roleid;
    }

    public void setRole_userparty_roleid(String role_userparty_roleid) {
        this.role_userparty_roleid = role_userparty_roleid;
    }

    public String getRole_userparty_rolename() {
        return role_userparty_rolename;
    }

    public void setRole_userparty_rolename(String role_userparty_rolename) {
        this.role_userparty_rolename = role_userparty_rolename;
    }

    public String getRole_info() {
        return role_info;
    }

    public void setRole_info(String role_info) {
        this.role_info = role_info;
    }

    public String getRole_profession_id() {
        return role_profession_id;
    }

    public void setRole_profession_id(String role_profession_id) {
        this.role_profession_id = role_profession_id;
    }

    public String getRole_profession_name() {
        return role_profession_name;
    }

    public void setRole_profession_name(String role_profession_name) {
        this.role_profession_name = role_profession_name;
    }

    public String getRole_sex() {
        return role_sex;
    }

    public void setRole_sex(String role_sex) {
        this.role_sex = role_sex;
    }

    public String getRole_profession_roleid() {
        return role_profession_roleid;
    }

    public void setRole_profession_roleid(String role_profession_roleid) {
        this.role_profession_roleid = role_profession_roleid;
    }

    public String getRole_profession_rolename() {
        return role_profession_rolename;
    }

    public void setRole_profession_rolename(String role_profession_rolename) {
        this.role_profession_rolename = role_profession_rolename;
    }

    public String getRole_power() {
        return role_power;
    }

    public void setRole_power(String role_power) {
        this.role_power = role_power;
    }

    public String getRole_frient_list() {
        return role_frient_list;
    }

    public void setRole_frient_list(String role_frient_list) {
        this.role_frient_list = role_frient_list;
    }

    public String getRole_ranking() {
        return role_ranking;
    }

    public void setRole_ranking(String role_ranking) {
        this.role_ranking = role_ranking;
    }

    /**
     * A static accessor for CREATOR. CREATOR is assigned during class initialization, so outside
     * callers always receive the initialized instance.
     */
    public static Parcelable.Creator<RoleInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twenty strings in a fixed order, role_id first and role_ranking last. The flags
        // argument is not used.
        dest.writeString(role_id);
        dest.writeString(role_name);
        dest.writeString(role_grade);
        dest.writeString(server_id);
        dest.writeString(server_name);
        dest.writeString(role_balance);
        dest.writeString(role_vip);
        dest.writeString(role_userparty);
        dest.writeString(role_userpartyid);
        dest.writeString(role_userparty_roleid);
        dest.writeString(role_userparty_rolename);
        dest.writeString(role_info);
        dest.writeString(role_profession_id);
        dest.writeString(role_profession_name);
        dest.writeString(role_sex);
        dest.writeString(role_profession_roleid);
        dest.writeString(role_profession_rolename);
        dest.writeString(role_power);
        dest.writeString(role_frient_list);
        // This is the last value written. A field appended after it must also be read last in
        // createFromParcel.
        dest.writeString(role_ranking);
    }
    /**
     * The Parcel framework looks this up by the name CREATOR, so it has to stay a public static
     * field of this exact name.
     */
    public static final Parcelable.Creator<RoleInfo> CREATOR = new Parcelable.Creator<RoleInfo>(){
        @Override
        public RoleInfo createFromParcel(Parcel source)
        {
            // Starts from a fresh object whose fields are all null, then fills them in write
            // order.
            RoleInfo payInfo = new RoleInfo();

            // Each readString consumes the next value, so the order of these calls is the data
            // layout. For example, reading server_id before role_grade would put the grade text
            // into server_id.
            payInfo.setRole_id(source.readString());
            payInfo.setRole_name(source.readString());
            payInfo.setRole_grade(source.readString());
            payInfo.setServer_id(source.readString());
            payInfo.setServer_name(source.readString());
            payInfo.setRole_balance(source.readString());
            payInfo.setRole_vip(source.readString());
            payInfo.setRole_userparty(source.readString());
            payInfo.setRole_userpartyid(source.readString());
            payInfo.setRole_userparty_roleid(source.readString());
            payInfo.setRole_userparty_rolename(source.readString());
            payInfo.setRole_info(source.readString());
            payInfo.setRole_profession_id(source.readString());
            payInfo.setRole_profession_name(source.readString());
            payInfo.setRole_sex(source.readString());
            payInfo.setRole_profession_roleid(source.readString());
            payInfo.setRole_profession_rolename(source.readString());
            payInfo.setRole_power(source.readString());
            payInfo.setRole_frient_list(source.readString());
            // The twentieth read, matching the twentieth write of role_ranking.
            payInfo.setRole_ranking(source.readString());

            // A parcel written with a different layout is not detected, and its values land in
            // whichever field is read at that position.
            return payInfo;
        }

        @Override
        public RoleInfo[] newArray(int size)
        {
            // Returns an array of nulls sized for the framework to fill.
            return new RoleInfo[size];
        }
    };
}
