/*
 * Summarises the user's store: name, industry, nickname, logo and my_user_sum, all kept as
 * Strings.
 */
package com.velverix.zhuji.bean.homepage;

public class HomepageUserBean {

    public String store_name;
    public String industry;
    public String nickname;
    public String my_user_sum;
    public String store_logo;

}
