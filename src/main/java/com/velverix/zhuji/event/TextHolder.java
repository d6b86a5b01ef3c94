/*
 * Wraps one string set in the constructor; it has a getter and no setter.
 */
package com.velverix.zhuji.event;

public class TextHolder {
    private String value;

    public TextHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
