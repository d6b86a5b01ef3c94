/*
 * Builds a new file name from the current time, a random number and the extension of a given name.
 */
package com.velverix.zhuji.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileNameUtil {

    /**
     * 根据原始文件名的扩展名自动生成文件名
     * @return     yyyyMMddHHmmss + 6位随机数 + 扩展名，出错时返回空串
     * @param name xxx.jpg
     */
    public static String generateFileName(String name){


        String result = "";

        try{

            // The extension keeps its dot; a name with no dot makes lastIndexOf return -1,
            // substring throws and the empty result is returned.
            String extend = name.substring(name.lastIndexOf("."), name.length());

            Random r = new Random();
            Date date = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            DecimalFormat df = new DecimalFormat("000000");


            // nextInt yields 0 to 999998, padded to six digits, e.g. 42 becomes 000042.
            result = sdf.format(date)+ df.format(r.nextInt(999999)) + extend;
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
