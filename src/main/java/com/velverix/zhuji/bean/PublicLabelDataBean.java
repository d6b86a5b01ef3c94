/*
 * One payload holding the service, tag, industry and city lists, each with its own last-time
 * string except the service list.
 */
package com.velverix.zhuji.bean;

import java.util.List;

public class PublicLabelDataBean {

    public String industry_last_time;
    public String tag_last_time;
    public String city_last_time;
    public List<PublicLabelServiceBean> service;
    public List<LabelBean> tag;
    public List<IndustryBean> industry;
    public List<AddressBean> city;


}
