/*
 * User record with private fields behind getters and setters, adding GPS coordinates to the login
 * fields. getImtoken never returns null, but every other getter returns null for a field that was
 * never set.
 */
package com.velverix.zhuji.bean;

public class UserBean {

    private String user_id;
    private String phone_num;
    private String nickname;
    private String avatar_head;
    private String store_id;
    private String gps_lng;
    private String gps_lat;
    private String imtoken;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar_head(String avatar_head) {
        this.avatar_head = avatar_head;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setGps_lng(String gps_lng) {
        this.gps_lng = gps_lng;
    }

    public void setGps_lat(String gps_lat) {
        this.gps_lat = gps_lat;
    }

    public String getImtoken() {
        // A null token is replaced with an empty string and stored, so after the first call the
        // field itself holds "" rather than null.
        return imtoken == null ? (imtoken = "") : imtoken;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_head() {
        return avatar_head;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getGps_lng() {
        return gps_lng;
    }

    public String getGps_lat() {
        return gps_lat;
    }

    @Override
    public String toString() {
        // imtoken is left out of this text, while both GPS coordinates are included.
        return "UserBean{" +
                "user_id='" + user_id + '\'' +
                ", phone_num='" + phone_num + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar_head='" + avatar_head + '\'' +
                ", store_id='" + store_id + '\'' +
                ", gps_lng='" + gps_lng + '\'' +
                ", gps_lat='" + gps_lat + '\'' +
                '}';
    }
}
