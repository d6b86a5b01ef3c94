/*
 * Logged-in user data with public string fields. toString prints the id, phone, nickname, avatar
 * and store but leaves out imtoken.
 */
package com.velverix.zhuji.bean;

public class LoginUserBean {

    public String user_id;
    public String phone_num;
    public String nickname;
    public String avatar_head;
    public String store_id;
    public String imtoken;

    @Override
    public String toString() {
        return "LoginUserBean{" +
                "user_id='" + user_id + '\'' +
                ", phone_num='" + phone_num + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar_head='" + avatar_head + '\'' +
                ", store_id='" + store_id + '\'' +
                '}';
    }
}
