/*
 * Third-level area record, the lowest level in the area tree, with the same fields as the upper
 * levels but no child list.
 */
package com.velverix.zhuji.bean;

public class AddressBean3{
    public String depth;
    public String area_code;
    public String area_id;
    public String parent_id;
    public String area_name;
    public String addtime;
    public String amap_code;
    public String baidu_code;
    public String full_id;


}
