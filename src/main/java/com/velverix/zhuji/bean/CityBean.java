/*
 * Wraps a list of top-level areas under a single city field.
 */
package com.velverix.zhuji.bean;

import java.util.List;

public class CityBean {

    public List<AddressBean> city;

}
