/*
 * Checks an 18-character ID number in stages: the length, 17 leading digits, a real birth date not
 * in the future taken from characters 7 to 14, and finally the weighted check character. It
 * returns an empty string when all pass, or else the message for the first stage that fails.
 */
package com.velverix.zhuji.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdCardUtil {

    //前17位的加权因子（ISO 7064 MOD 11-2）
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //余数0-10对应的校验码
    private static final String CHECK_CODES = "10x98765432";

    /**
     * 校验18位身份证号码
     * @param idNumber 身份证号码（末位X已转为小写x）
     * @return 有效时返回""，否则返回错误信息
     */
    public static String validate(String idNumber) throws ParseException {
        if (idNumber.length() != 18) {
            return "身份证号码长度应该为18位。";
        }
        String body = idNumber.substring(0, 17);
        if (!body.matches("\\d{17}")) {
            return "身份证号码除最后一位外，都应为数字。";
        }
        //出生日期
        String birthday = idNumber.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // After the digit check this parse always succeeds; formatting the date back and comparing
        // catches dates that lenient parsing rolls over, such as 20230230 becoming March 2.
        Date date = format.parse(birthday);
        if (!format.format(date).equals(birthday) || date.after(new Date())) {
            return "身份证生日无效。";
        }
        //校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODES, so remainder 0 needs '1' and remainder 2
        // needs lowercase 'x'; an uppercase X never matches.
        if (CHECK_CODES.charAt(sum % 11) != idNumber.charAt(17)) {
            return "身份证无效，不是合法的身份证号码。";
        }
        return "";
    }
}
