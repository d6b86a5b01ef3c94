/*
 * Holds four values named ai, potential, extension and swap, each as a String rather than a
 * number.
 */
package com.velverix.zhuji.bean.homepage;

public class HomepageNumBean {

    public String ai;
    public String potential;
    public String extension;
    public String swap;

}
