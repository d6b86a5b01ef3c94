/*
 * Holds five image Strings and a slogan for the user's advertisement.
 */
package com.velverix.zhuji.bean.me;

public class MyAdvBean {

    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public String slogan;

}
