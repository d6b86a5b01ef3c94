/*
 * Groups the num counters, the user's store summary in my, two single images and a list of index
 * images.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.List;

public class HomePageDataBean {

    public HomepageNumBean num;
    public HomepageUserBean my;
    public HomePageImgBean seat_img;
    public HomePageImgBean yez_img;
    public List<HomePageImgBean> index_img;

}
