/*
 * Decodes percent-encoded text as UTF-8, also turning '+' into a space; an unsupported charset
 * yields an empty string.
 */
package com.velverix.zhuji.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlDecoder {

    public static String decode(String url){

        String result = "";
        try {
            result = URLDecoder.decode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
