/*
 * Tag record holding its id, type, name and add time.
 */
package com.velverix.zhuji.bean;

public class LabelBean {
    public String addtime;
    public String tag_id;
    public String tag_type;
    public String tag_name;
}
