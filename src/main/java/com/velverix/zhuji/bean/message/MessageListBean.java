/*
 * Data holder for one message entry, with every field kept as a string.
 */
package com.velverix.zhuji.bean.message;

public class MessageListBean {

    public String sl_id;
    public String addtime;
    public String user_id;
    public String system_info;
    public String system_title;
    public String system_type;
}
