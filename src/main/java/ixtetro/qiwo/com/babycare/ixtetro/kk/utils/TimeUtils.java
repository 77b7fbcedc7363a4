/*
 * Static date and time helpers built on SimpleDateFormat and Calendar, working in the device's
 * default time zone. Most methods create a fresh formatter on each call, while the HH:mm formatter
 * is kept one per thread. Dates travel mostly as yyyy-MM-dd strings: getCalendarByYYYYMMdd parses
 * them for getBabysAge and getDaysOfMonth, and getDays feeds getAge. Day counts become age text
 * through fixed 365-day years and 30-day months, while getBabysAge borrows real month lengths
 * through getLastMonthDays.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {
	public static final String DATE_YMD_FORMAT = "yyyy-MM-dd";
	public static final String DATE_MD_FORMAT = "MM-dd";
	public static final String DATE_MD_FORMAT2 = "yyyy";
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * SimpleDateFormat is not thread-safe, so each thread lazily gets its own HH:mm instance
	 * instead of sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormaterHM = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm");
		}
	};
	
	/**
	 * 根据当前小时选取时段文字，并拼接当前的 HH:mm 时间
	 * @param mCntext
	 * @return
	 */
	public static String getTime(Context mCntext) {
		String time;
		// The hour buckets are 0–6, 7–11, 12–13, 14–17 and 18–23, and each picks a string
		// resource. At 12:30, for example, hour 12 selects get_time_3 and the result ends with
		// 12:30.
		@SuppressWarnings("deprecation")
		int nowtime = new Date().getHours();
		if (nowtime<=6) {
			time = mCntext.getString(R.string.get_time_1) + dateFormaterHM.get().format(new Date());
		}else if (nowtime<=11) {
			time =mCntext.getString(R.string.get_time_2) + dateFormaterHM.get().format(new Date());
		}else if (nowtime<=13) {
			time =mCntext.getString(R.string.get_time_3) + dateFormaterHM.get().format(new Date());
		}else if (nowtime<=17) {
			time =mCntext.getString(R.string.get_time_4) + dateFormaterHM.get().format(new Date());
		}else{
			time =mCntext.getString(R.string.get_time_5) + dateFormaterHM.get().format(new Date());
		}
		return time;
	}
	/**
	 * 将long转换为指定格式的时间字符串
	 * @param time
	 * @param timeType 时间格式
	 * @return
	 */
	public static String getDateToString(long time,String timeType) {
		// time is in epoch milliseconds and is rendered in the default time zone. Each call builds
		// its own formatter, so no state is shared.
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat(timeType);
		return sf.format(d);
	}
	
	/**
	 * 将String转换为long
	 * @param time
	 * @param timeType 时间格式
	 * @return
	 */
	public static long getStringToDate(String time,String timeType) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeType);
		// The value is pre-set to now, so if parsing fails the method returns the current time in
		// milliseconds instead of throwing.
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public static long getStringDateCode() {
		Date currentTime = new Date();		
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
        // Formatting today and parsing it back drops the time of day, which gives midnight of
        // today in milliseconds.
        return getStringToDate(formatter.format(currentTime),DATE_YMD_FORMAT);	
	}
	
	public static String getStringDate() {		
		Date currentTime = new Date();		
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
        String dateString = formatter.format(currentTime);
        return dateString;		
	}
	public static String getStringDate(String timeType) {		
		Date currentTime = new Date();		
        SimpleDateFormat formatter = new SimpleDateFormat(timeType); 
        String dateString = formatter.format(currentTime);
        return dateString;		
	}

	/**
	 * 获得两个日期间相隔的天数（绝对值）
	 * @param date1  
	 * @param date2
	 * @return
	 */
	public static long getDays(String date1, String date2) {   
		// Null, empty or unparseable input gives 0 rather than an error.
		if (date1 == null || date1.equals(""))   
			return 0;   
		if (date2 == null || date2.equals(""))   
			return 0;   

		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");  
		Date date = null;   
		Date mydate = null;   
		try {   
			date = myFormatter.parse(date1);   
			mydate = myFormatter.parse(date2);   
		} catch (Exception e) {   
			return 0;
		}
		// The millisecond difference is divided by a day's length, truncated, then made positive.
		// Inputs thirty days apart give 30 in either order.
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);   
		return Math.abs(day);
	}
	/**
	 * 获得年龄（年）
	 * @param agetime
	 * @return
	 */
	public static int getAge(String agetime){ 
		long day=TimeUtils.getDays(agetime, getStringDate());
		// Only whole 365-day years are returned. For 800 days, year is 2, while month
		// (800-730)/30+1 = 3 and week 115 are only printed.
		long year=day/365;//年
		long month=(day-365*year)/30+1;//月
		long week=day/7+1;//周
		System.out.println(year+"岁"+month+"月"+week+"周");
		return (int) year;
	}
	/**
	 * @param agetime
	 * @return
	 */
	public static String getBabysAge(String agetime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		return getBabysAge(agetime, nowTime);
	}
	/**
	 * @param birthTime 生日时间
	 * @param endTime 结束时间
	 * @return
	 */
	public static String getBabysAge(String birthTime, String endTime) {		
		Calendar birthCalendar = getCalendarByYYYYMMdd(birthTime);
		// An empty string is returned when the birth date does not parse.
		if (birthCalendar == null) {
			return "";
		}
		// 上个月总共多少天
		int totalDayOfMonth = getLastMonthDays();// 上个月的最大天数
		int byear = birthCalendar.get(Calendar.YEAR);// 年份
		int bmonth = birthCalendar.get(Calendar.MONTH) + 1;// 出生月份
		int bday = birthCalendar.get(Calendar.DAY_OF_MONTH);

		Calendar endCalendar = getCalendarByYYYYMMdd(endTime);
		int eyear = endCalendar.get(Calendar.YEAR);// 年份
		int emonth = endCalendar.get(Calendar.MONTH) + 1;// 结束月份
		int eday = endCalendar.get(Calendar.DAY_OF_MONTH);
		int year = 0;
		int month = 0;
		int day = 0;

		// Start from the year difference and adjust. Take birth month 3 day 20 and end month 5 day
		// 10, one year later: year is 1 and month is 5-3 = 2. Since 10 < 20, month drops to 1 and
		// day becomes L-20+10, where L is the borrowed month length. With L = 30 the result is
		// 1年1个月20天.
		year = eyear - byear;
		if (emonth > bmonth) {
			month = emonth - bmonth;

			if (eday >= bday) {
				day = eday - bday;
			} else {
				month--;
				day = totalDayOfMonth - bday + eday;
			}
		} else if (emonth < bmonth) {
			// An end month before the birth month means the year is not complete, so one year is
			// taken back and 12 months are added.
			year--;
			month = emonth - bmonth + 12;

			if (eday >= bday) {
				day = eday - bday;
			} else {
				month--;
				day = totalDayOfMonth - bday + eday;
			}
		} else if (emonth == bmonth) {
			if (eday < bday) {
				// In the same month with an earlier day, the result is one year less, 11 months
				// and the borrowed days.
				year--;
				month = 11;
				day = totalDayOfMonth - bday + eday;
			} else {
				month = 0;
				day = eday - bday;
			}
		}

		// Zero parts are left out, so identical dates give an empty string.
		String year_str = "";
		if (year > 0) {
			year_str = year + "年";
		}
		String month_str = "";
		if (month > 0) {
			month_str = month + "个月";
		}
		String day_str = "";
		if (day > 0) {
			day_str = day + "天";
		}

		return year_str + month_str + day_str;
	}

	/**
	 * 获取上个月的天数
	 * @return 返回上个月的最大天数
	 */
	public static int getLastMonthDays() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// January wraps to month 13 of the previous year, so the decrement below yields December.
		if (month == 1) {
			month = 13;
			year--;
		}
		//统一取1号，如果取当月的当天，在拼接的时候会出现31号问题
		month--;//取上个月的数字
		/*
		 * 拼凑时间字符串
		 * 上个月的总最大天数就是总天数
		 */
		String yyyyMMdd = year + "-" + String.format("%02d", month) + "-01";
		return getDaysOfMonth(yyyyMMdd);
	}
	
	/**
	 * 将 yyyy-MM-dd 格式的字符串转换为 Calendar，解析失败时返回 null
	 * @param strTime
	 * @return
	 */
	public static Calendar getCalendarByYYYYMMdd(String strTime) {		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			// Parsing is lenient by default, so out-of-range fields roll over instead of failing.
			// Only text that cannot be parsed yields null.
			date = format.parse(strTime);
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(date.getTime());
			return instance;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取指定日期所在月份的最大天数
	 * @param time
	 * @return
	 */
	public static int getDaysOfMonth(String time) {
		Calendar calendar = getCalendarByYYYYMMdd(time);
		// getActualMaximum gives the real last day of that month, such as 29 for February in a
		// leap year.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 将天数换算为“年月日”形式的字符串（按一年365天、一月30天计）
	 * @param day  天数
	 * @return
	 */
	public static String getBabyAge2(long day) {
		// With 365-day years and 30-day months, 400 days is 1 year, 35/30 = 1 month and 5 days,
		// giving 1年1月5. The day count carries no unit, and 365 gives 1年0.
		long year = day / 365;// 年
		long month = (day % 365) / 30;// 月
		long days = (day % 365) % 30;// 日
		return year > 0 ? month > 0 ? days > 0 ? year + "年" + month + "月" + days : year + "年" + month + "月" : days > 0 ? year + "年" + days : year + "年" + 0 : month > 0 ? days > 0 ? month + "月" + days : month + "月" : days > 0 ? days + "" : "0";
	}
	/**
	 * 将天数换算为“月日”形式的字符串（按一月30天计）
	 * @param time 天数
	 * @return
	 */
	public static String getYueTime(long time) {
		// For 45 this gives 1月15, for 30 it gives 1月0, and for 0 it gives "0".
		long month = time / 30;
		long days = time % 30;
		LogUtils.e(month + "月" + days + "天");
		return month > 0 ? days > 0 ? month + "月" + days : month + "月" + 0 : days > 0 ? days + "" : "0";
	}
	
	public static String converLongTimeToStr(long time) {
	      // time is in milliseconds, so 3,725,000 gives 01:02:05. Under an hour the hour part is
	      // dropped, so 65,000 gives 01:05. Leftover milliseconds are discarded.
	      int ss = 1000;
	      int mi = ss * 60;
	      int hh = mi * 60;
	      long hour = (time) / hh;
	      long minute = (time - hour * hh) / mi;
	      long second = (time - hour * hh - minute * mi) / ss;
	      String strHour = hour < 10 ? "0" + hour : "" + hour;
	      String strMinute = minute < 10 ? "0" + minute : "" + minute;
	      String strSecond = second < 10 ? "0" + second : "" + second;
	      return hour > 0 ? (strHour + ":" + strMinute + ":" + strSecond) : (strMinute + ":" + strSecond);
	  }
	/**
	 * 格式化时间
	 * @param timeType  时间类型
	 * @return
	 */
	public static String getTime(String timeType) {		
		SimpleDateFormat sdf = new SimpleDateFormat(timeType);
		return sdf.format(new Date());
	}
	
	/**
	 * 日期比较
	 * @param source
	 * @param traget
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static int DateCompare(String source, String traget, String type) throws Exception {
		// Both strings must match the pattern, or ParseException propagates to the caller. The
		// result is the sign from Date.compareTo.
		SimpleDateFormat format = new SimpleDateFormat(type);
		Date sourcedate =format.parse(source);
		Date tragetdate =format.parse(traget);
		return sourcedate.compareTo(tragetdate);
	}
	
	
	/**
	 * 比较两个 yyyy-MM-dd 日期，出错时返回 2
	 * @param time  比较的日期
	 * @param nowTime  当前日期
	 * @return
	 */
	public static int timeComparative(String time,String nowTime){
		// The result stays 2 if either date fails to parse. Otherwise nowTime is compared with
		// time, so -1 means nowTime is earlier.
		int i = 2;
		try {			
			LogUtils.e("当前时间为：" + TimeUtils.getTime("yyyy-MM-dd"));			
			i = DateCompare(nowTime,time, "yyyy-MM-dd");
			switch (i) {
			case -1:	
				LogUtils.e(nowTime + "当前时间早于" + time);
				break;
			case 0:
				LogUtils.e(nowTime + "两个时间相等" + time);
				break;

			case 1:
				LogUtils.e(nowTime+"当前时间晚于"+time);
				break;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return i;		
	}
}
