/*
 * Holds an image's picture and url values as Strings.
 */
package com.velverix.zhuji.bean.homepage;

public class HomePageImgBean {

    public String url;
    public String picture;

}
