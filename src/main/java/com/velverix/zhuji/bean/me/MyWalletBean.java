/*
 * Holds the balance as a String and wx_bind as a boolean, the only boolean field among these
 * beans.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我的数据
 */

public class MyWalletBean {

    public String balance;
    public boolean wx_bind;

}
