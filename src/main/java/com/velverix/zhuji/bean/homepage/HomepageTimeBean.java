/*
 * Holds a start and end time as Strings, with no parsing or ordering check.
 */
package com.velverix.zhuji.bean.homepage;

public class HomepageTimeBean {

    public String endtime;
    public String starttime;

}
