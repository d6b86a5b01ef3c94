/*
 * One authentication record: name, state, id number, add time, and user_img as a list of Strings.
 */
package com.velverix.zhuji.bean.me;

import java.util.List;

/**
 * 认证状态
 */

public class AuthenticationDataBean {

    public String username;
    public String state;
    public String real_id;
    public String id_number;
    public String user_id;
    public String addtime;
    public List<String> user_img;

}
