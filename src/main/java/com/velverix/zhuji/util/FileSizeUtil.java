/*
 * Measures a file, or a directory tree recursively, and converts the byte total to B, KB, MB or GB
 * rounded to two decimals. getFileSize chooses the directory or file path, getDirectoryLength sums
 * getFileLength over every entry, and formatSize divides by 1024 once per unit step. An exception
 * anywhere while measuring is logged and the total stays zero.
 */
package com.velverix.zhuji.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

    private final static int TYPE_BYTE = 1;
    private final static int TYPE_KILO = 2;
    private final static int TYPE_MEGA = 3;
    private final static int TYPE_GIGA = 4;

    private static double formatSize(long size, int type){

        // Locale.ROOT keeps the decimal separator a dot so Double.valueOf can parse the text; e.g.
        // 1536 bytes as KB formats to "1.50", giving 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double result = 0;
        switch (type){
            case TYPE_BYTE:
                result = Double.valueOf(df.format((double) size));
                break;
            case TYPE_KILO:
                result = Double.valueOf(df.format((double) size / 1024));
                break;
            case TYPE_MEGA:
                result = Double.valueOf(df.format((double) size /1024 / 1024));
                break;
            case TYPE_GIGA:
                result = Double.valueOf(df.format((double) size /1024/1024 / 1024));
                break;

        }

        // A type matching no case returns 0.
        return result;
    }

    /**
     * 计算指定文件或文件夹的大小，按type换算为B、KB、MB、GB
     */
    public static double getFileSize(String filePath, int type) {
        long blockSize = 0;
        File file = new File(filePath);
        try {
            if (file.isDirectory()) {
                blockSize = getDirectoryLength(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatSize(blockSize, type);
    }

    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        else {
            // A missing file is created empty and counted as zero bytes.
            file.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }

    private static long getDirectoryLength(File file) throws Exception {
        long size = 0;
        // listFiles returns null for a directory that cannot be listed; the exception this causes
        // reaches getFileSize's catch.
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectoryLength(flist[i]);
            } else{
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }


}
