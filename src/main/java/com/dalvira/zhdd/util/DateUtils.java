/*
 * Formats and parses date strings with SimpleDateFormat and tests whether two message times are
 * less than five minutes apart. Also turns second, day and byte counts into display text, and
 * sorts lists of maps by an integer-valued key. Every method is static and builds its own
 * formatter, so calls share no state.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * 时间转换
 */
public class DateUtils {
    public static CharSequence getTimestampString(Date appDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MMMdd日 HH:mm");

        // 进行转换
        return formatter.format(appDate);
    }

    public static String toTimeBySecond (int length) {
        return null;
    }

    /* 显示时间格式化 */
    public static String convert2ShortFormat(String sDate) {
        // Parses the full pattern with seconds and reformats it without them; text that does not
        // match prints a stack trace and yields null.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sf.parse(sDate);
            SimpleDateFormat sfToShort = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sfToShort.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNowDateString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        return df.format(java.util.Calendar.getInstance().getTime());
    }

    public static Date toDate(String sDate) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sf.parse(sDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否相差5分钟以内
     * @param currentMsgDateTime
     * @param lastMsgDateTime
     * @return
     */
    public static boolean isCloseEnough(long currentMsgDateTime, long lastMsgDateTime) {
        // Integer division truncates, so 299999 ms gives 4 minutes and true, while 300000 ms gives
        // 5 and false. A negative difference, where the last time is later, also gives true.
        long diff = currentMsgDateTime - lastMsgDateTime;
        long diffMinutes = diff / (60 * 1000);
        if(diffMinutes < 5) {
            return true;
        }
        return false;
    }
    
    /**
     * 是否相差5分钟以内，时间格式为yyyy-MM-dd HH:mm:ss
     * @param currentMsgTime
     * @param lastMsgTime
     * @return
     */
    public static boolean isCloseEnough(String currentMsgTime, String lastMsgTime) {
    	
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        try {
        	
        	// If either string fails to parse, the method returns false rather than throwing.
        	Date curTime = sf.parse(currentMsgTime);
        	Date lastTime = sf.parse(lastMsgTime);
        	
        	long diffTime = curTime.getTime() - lastTime.getTime();  	
            long diffMinutes = diffTime / (60 * 1000);
        	
            if(diffMinutes < 5) {
                return true;
            }
            
            return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}        
    }
    
    //指定数据转时间
    public static String getTime (int reslen){
    	
    	// Seconds are padded to two digits: 125 gives min 2 and s 5, so the result is "2:05".
    	int min = reslen / 60;
    	int s = reslen % 60;
    	String ss;
    	if(s < 10){
    		ss = "0" + s;
    	}else{
    		ss = String.valueOf(s);
    	}
    	
    	return min + ":"+ss;
    }
    
  //指定数据转时间
    public static String getTime2 (int reslen){
    	
    	int min = reslen / 60;
    	int s = reslen % 60;
    	String ss;
    	if(s < 10){
    		ss = "0" + s;
    	}else{
    		ss = String.valueOf(s);
    	}
    	
    	// Same split as getTime but with Chinese units, so 125 gives "2分05秒".
    	return min + "分"+ss+"秒";
    }
    
    
    //向上排序   val值小的放在前面
    public static void ascendSort(ArrayList<HashMap<String, Object>> list, final String val)
    {
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                // Each value is read through toString and parsed as an int, so every map must hold
                // the key with numeric text, or sorting throws.
                return Integer.parseInt(o1.get(val).toString()) - Integer.parseInt(o2.get(val).toString());
            }
        });

    }
    
    //按照val值降序排列
    public static void descSort(ArrayList<HashMap<String, Object>> list, final String val)
    {
        Collections.sort(list, new Comparator<HashMap<String, Object>>() {
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                return Integer.parseInt(o2.get(val).toString()) - Integer.parseInt(o1.get(val).toString());
            }
        });
    }
    
    
    public static String getStringDateShort(String content) { 

		// The text is taken as whole seconds since the epoch and scaled to milliseconds;
		// non-numeric text makes parseLong throw NumberFormatException.
		Date currentTime = new Date(Long.parseLong(content)*1000);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		return formatter.format(currentTime);
	}
    
    public static void showToast(Context ctx, String text){
    	final Toast toast=Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
		toast.show();
    }

    /**
     * 将天数换算为岁和月表示
     */
    public static String getDate(int days) {
        // Uses 365-day years and 30-day months on the remainder: 400 days gives year 1 and month
        // 35 / 30 = 1, so "1岁1月"; 20 days gives "0月".
        int year = days / 365;
        int month = days % 365 / 30;
        if(year > 0){
            if(month > 0){
                return year + "岁" + month + "月";
            }else{
                return year + "岁";
            }
        }else {
            return month + "月";
        }
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent is the largest power of the unit not above bytes and indexes the prefix
        // string from 1: 1536 with si false gives exp 1, prefix "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
