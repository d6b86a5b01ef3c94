/*
 * Second-level industry category with the same fields as IndustryBean but no children, so it ends
 * the industry tree.
 */
package com.velverix.zhuji.bean;

public class IndustryTwoBean {
    public String addtime;
    public String industry_id;
    public String parent_id;
    public String industry_name;
    public String order;
    public String status;
    public String is_show;
}
