/*
 * Wraps one string given at construction and exposes it only through a getter.
 */
package com.velverix.zhuji.event;

public class NameHolder {

    private String value;

    public NameHolder(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }
}
