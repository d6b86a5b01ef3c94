package com.velverix.zhuji.b;

public interface StringCallback2 {

    public void accept(String key, String value);
}
