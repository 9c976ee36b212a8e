/*
 * Static date helpers that mostly parse "yyyy-MM-dd HH:mm:ss" text and reformat it, or format the
 * current time. Each call builds its own SimpleDateFormat in the default locale and time zone.
 * Parse failures are printed and then turned into an empty string, null or false rather than
 * thrown, so callers must check for those values.
 */
package yodo.learnball.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class TimeUtils {

	public static String getToDay() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年-MM月-dd日");
		return simpleDateFormat.format(new Date());
		
	}

	/**
	 * Returns null when the text does not match "yyyy-MM-dd HH:mm:ss"; getYYMMDD and getHHMM then
	 * return "".
	 */
	public static Date getDate(String strtime) {
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over into the next year instead of failing.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date date = null;
		try {
			date = sdf.parse(strtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getYYMMDD(String time) {
		SimpleDateFormat sdf=new SimpleDateFormat("yy年MM月dd日");
		Date date = getDate(time);
		return date == null ? "" : sdf.format(date);
	}

	public static String getHHMM(String time) {
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		Date date = getDate(time);
		return date == null ? "" : sdf.format(date);
	}
	public static String getWeekOfDate() {
		String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, so subtracting one lines
		// it up with the weekDays array.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}
	
	/**
	 * The timestamp is in epoch milliseconds, not seconds.
	 */
	public static String timestampTotime(long timestamp){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(timestamp);
		return formatter.format(date);
	}
	/**
	 *@Description:获取年月的字符窜（后缀）
	 */
	public static String todayFilePathName() {
		// The slashes are literal pattern text, giving a year-month folder segment wrapped in
		// slashes.
		SimpleDateFormat timeFormat = new SimpleDateFormat("/yyyyMM/");
		return timeFormat.format(new Date());
	}
	/** 距离当前时间 几天，几小时，几分钟**/ 
	public static String getFormerlyTime(String acceptTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endData = null;
		long diff = 0;
		String time = "";
		try {
			startDate = sdf.parse(acceptTime);
			endData = new Date();
			// Milliseconds from the parsed time to now; a time in the future returns the empty
			// string.
			diff = endData.getTime() - startDate.getTime();
			if (diff < 0) {
				return time;
			}
			// Under one minute gives the "just now" text. After that come whole minutes below 60,
			// whole hours below 24, and otherwise whole days. For example, a diff of 5,400,000 ms
			// is 90 minutes, so it skips the minute branch and gives "1小时前".
			if (diff >= 0 && diff / (60 * 1000) < 1) {
					return "刚刚";
			}
			if (diff / (60 * 1000) >= 1 && diff / (60 * 1000) < 60) {
				return diff / (60 * 1000) + "分钟前";
			} 
			if (diff / (60 * 60 * 1000) >= 1 && diff / (60 * 60 * 1000) < 24) {
				return diff / (60 * 60 * 1000) + "小时前";
			}
			return diff / (24 * 60 * 60 * 1000) + "天前";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	public static String getMMDD(String date) {
		String time="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfa=new SimpleDateFormat("MM-dd HH:mm");
			    // Parses the full timestamp and keeps only month, day, hour and minute; text that
			    // does not parse gives "".
			    time = sdfa.format(sdf.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
		
	}
	public static String getYYYYMMDD(String date) {
		String time="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfa=new SimpleDateFormat("yyyy-MM-dd");
			    // Keeps only the date part of the full timestamp; text that does not parse gives
			    // "".
			    time = sdfa.format(sdf.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
		
	}
	
	public static boolean isToday(String date){
		boolean isToday=false;
		if(date==null||date.trim().length()<=0){
			return isToday;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfa=new SimpleDateFormat("yyyyMMdd");
			
			// Both sides become yyyyMMdd integers, so the comparison is by calendar day in the
			// default time zone and the time of day is ignored.
			int day= Integer.valueOf(sdfa.format(sdf.parse(date)));
			int today=Integer.valueOf(sdfa.format(new Date()));
			if(day==today)
				isToday=true;
			else
				isToday=false;
		} catch (Exception e) {
			e.printStackTrace();
			isToday=false;
		}
		return isToday;
	}
	
	/**
	 * Age in years from a "yyyy-MM-dd" date, with at least "1" returned; e.g. 730 days counted
	 * gives 730/365 = "2.00". Whole-day count adds one, so the birth day itself counts. A date that
	 * does not parse gives "".
	 */
	public static String getAge(String date) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date now=new Date();
		Date birthday = null;
		try {
			birthday = myFormatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (birthday == null) {
			return "";
		}
		long day=  (now.getTime()-birthday.getTime())/(24*60*60*1000)+1;
		String year="1";
		if(day<365){
			year="1";
		}else{
			DecimalFormat df =new DecimalFormat("#.00");  
			// Divides as float and keeps two decimals; for example, 400 days gives 400/365 ≈
			// 1.096, shown as "1.10".
			year=df.format((float)day/365);
		}
	    
		return year;  
	} 
	
}
