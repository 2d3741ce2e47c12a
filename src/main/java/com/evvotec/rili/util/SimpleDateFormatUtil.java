/*
 * Caches one SimpleDateFormat per pattern string in a lazily created static map, so repeated
 * formatting or parsing with the same pattern reuses one instance instead of building a new one.
 * Each formatDate and parseDate helper goes through getSimpleDateFormat; normalFormatDate builds a
 * fresh instance each call, and main times the two approaches against each other.
 */
package com.evvotec.rili.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 给SimpleDateFormat类瘦身,减轻性能开销
 */

public class SimpleDateFormatUtil {
    /**
     * Created on the first getSimpleDateFormat call; entries are keyed by pattern and never
     * removed.
     */
    private static HashMap<String,SimpleDateFormat> dataFormatMap;

    //从池子中取SimpleDateFormat
    public static SimpleDateFormat getSimpleDateFormat(String parttern){
        SimpleDateFormat simpleDateFormat = null;
        if (dataFormatMap == null){
            dataFormatMap = new HashMap<>(10);
        }
        // The first call for a pattern creates and stores the formatter; later calls return that
        // same instance, so two calls with "HH:mm" share one object.
        if (dataFormatMap.containsKey(parttern)){
            simpleDateFormat = dataFormatMap.get(parttern);
        }else{
            simpleDateFormat = new SimpleDateFormat(parttern);
            dataFormatMap.put(parttern,simpleDateFormat);
        }
        return simpleDateFormat;
    }

    //日期String转Date
    public static Date parseDate(String parttern,String time){
        SimpleDateFormat dateFormat = getSimpleDateFormat(parttern);
        Date date;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure this returns the current time instead of null, so callers cannot
            // tell a failure from a value that is now.
            date = new Date();
        }
        return date;
    }

    //从池子中取SimpleDateFormat并且做格式化
    public static String formatDate(String parttern){
        return formatDate(parttern,new Date());
    }

    public static String formatDate(String parttern,Date date){
        //从池子中取SimpleDateFormat
        SimpleDateFormat dateFormat = getSimpleDateFormat(parttern);
        return dateFormat.format(date);
    }

    /**
     * The input must be in yyyy-MM-dd HH:mm:ss; it is parsed with that cached pattern and
     * reformatted, so "08:30:00" time parts become "08:30" for pattern HH:mm, and unparseable
     * input yields an empty string.
     */
    public static String formatDate(String parttern,String time){
        //从池子中取SimpleDateFormat
        SimpleDateFormat dateFormat = getSimpleDateFormat(parttern);
        String strDate;
        SimpleDateFormat sdf = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            strDate = dateFormat.format(sdf.parse(time));
        } catch (ParseException e) {
            strDate = "";
            e.printStackTrace();
        }
        return strDate;
    }

    //常规创建SimpleDateFormat做格式化
    public static String normalFormatDate(String parttern){
        SimpleDateFormat dateFormat = new SimpleDateFormat(parttern);
        return dateFormat.format(new Date());
    }

    /**
     * Runs 10 rounds of 100000 formats each, cached then fresh; cached timings go to stdout and
     * fresh ones to stderr.
     */
    public static void main(String[] args) {
        for (int j=0;j<10;j++){
            String parttern = "yyyyMMddHHmmss";
            //使用池子中
            long start = System.currentTimeMillis();
            for (int i=0;i<100000;i++){
                formatDate(parttern);
            }
            long time = System.currentTimeMillis()-start;
            System.out.println("用时" + time + "毫秒");

            //每次都new
            start = System.currentTimeMillis();
            for (int i=0;i<100000;i++){
                normalFormatDate(parttern);
            }
            time = System.currentTimeMillis()-start;
            System.err.println("用时" + time + "毫秒");
        }
    }
}
