/*
 * Response envelope holding a status code, a message and a list of message entries.
 */
package com.velverix.zhuji.bean.message;

import java.util.List;

public class MessageBean {

    public int code;
    public String msg;
    public List<MessageListBean> data;

}
