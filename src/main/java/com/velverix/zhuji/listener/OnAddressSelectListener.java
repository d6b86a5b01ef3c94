/*
 * Callback that receives a chosen address as a key and value.
 */
package com.velverix.zhuji.listener;

public interface OnAddressSelectListener {

    public void accept(String key, String value);
}
