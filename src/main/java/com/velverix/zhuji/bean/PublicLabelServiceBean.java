/*
 * Service entry holding only an id and a display name.
 */
package com.velverix.zhuji.bean;

public class PublicLabelServiceBean {
    public String service_id;
    public String service_name;
}
