/*
 * Carries a single string value, fixed at construction and read back through its getter.
 */
package com.velverix.zhuji.event;

public class TokenHolder {
    private String value;

    public TokenHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
