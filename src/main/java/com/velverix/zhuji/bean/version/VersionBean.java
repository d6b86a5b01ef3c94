/*
 * Holds a version name and number, plus a flag that defaults to false.
 */
package com.velverix.zhuji.bean.version;

public class VersionBean {

    public String version;
    public int versionCode;
    public boolean isNetDown = false;

}
