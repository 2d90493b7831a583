/*
 * Formats times for chat and for week-based schedules. getChatTime labels a timestamp relative to
 * today. The instance methods use getWeekDate, which finds the Sunday starting this week and adds
 * week * 7 + dayIndex days, then display or full formats the date as MM-dd or yyyy-MM-dd. The
 * names do not follow the index: getMonday and getMondays give day 0, the Sunday, and getSunday
 * and getSundays give day 6, the Saturday.
 */
package cn.sytalor.dc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：聊天时间显示，以及按周排班用的周日期。
 * <p>
 * 一周从星期日开始（列表第0天标为“日”），week 参数是相对本周的周数偏移：0 本周，-1 上一周，1 下一周。
 * 显示用日期为 "MM-dd"，完整日期为 "yyyy-MM-dd"。
 */
public class TimeUtil {

	private static final String DISPLAY_PATTERN = "MM-dd";
	private static final String FULL_PATTERN = "yyyy-MM-dd";

	/**
	 * 聊天时间：今天 HH:mm / 昨天 HH:mm / 前天 HH:mm / 今年 MM-dd HH:mm / 其他 yyyy-MM-dd HH:mm
	 */
	public static String getChatTime(long timesamp) {
		Calendar today = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timesamp);

		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(time.getTime());
		// Both ends move to midnight, and the gap is divided by 24 hours and rounded, so a 23- or
		// 25-hour day at a clock change still counts as one. A future time gives a negative value
		// and falls to the year checks.
		int dayDiff = (int) Math.round((startOfDay(today).getTimeInMillis() - startOfDay(time).getTimeInMillis())
				/ (24.0 * 60 * 60 * 1000));
		if (dayDiff == 0) {
			return "今天 " + hm;
		} else if (dayDiff == 1) {
			return "昨天 " + hm;
		} else if (dayDiff == 2) {
			return "前天 " + hm;
		} else if (today.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(time.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time.getTime());
	}

	private static Calendar startOfDay(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public String getDay() {
		return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * 今天，与周显示日期同一格式（MM-dd）
	 */
	public String getDays() {
		return new SimpleDateFormat(DISPLAY_PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * 指定日期（yyyy-MM-dd）是本年中第几周（周日为一周的第一天）
	 */
	public int getIsWeek(String day) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// With Sunday first and one day enough, the week holding January 1 is week 1.
		c.setMinimalDaysInFirstWeek(1);
		try {
			c.setTime(new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).parse(day));
		} catch (ParseException e) {
			MyLog.warn("TimeUtil", "日期格式错误：" + day);
		}
		// After a parse failure c still holds now, so bad input yields the current week number.
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 相对本周偏移 week 周后，该周第 dayIndex 天（0=周日 ... 6=周六）
	 */
	private Date getWeekDate(int week, int dayIndex) {
		Calendar c = startOfDay(Calendar.getInstance());
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = 周日
		// Back to this week's Sunday, e.g. on a Wednesday DAY_OF_WEEK is 4, so it moves back 3
		// days.
		c.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - Calendar.SUNDAY));
		// Example: week -1 with dayIndex 6 gives -7 + 6 = -1, the Saturday before this Sunday.
		c.add(Calendar.DAY_OF_MONTH, week * 7 + dayIndex);
		return c.getTime();
	}

	private String display(int week, int dayIndex) {
		return new SimpleDateFormat(DISPLAY_PATTERN, Locale.CHINA).format(getWeekDate(week, dayIndex));
	}

	private String full(int week, int dayIndex) {
		return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).format(getWeekDate(week, dayIndex));
	}

	// ---- 显示日期（MM-dd），第0天至第6天：日 一 二 三 四 五 六 ----

	public String getMonday(int week) {
		return display(week, 0);
	}

	public String getTuesdays(int week) {
		return display(week, 1);
	}

	public String getWednesdays(int week) {
		return display(week, 2);
	}

	public String getThursdays(int week) {
		return display(week, 3);
	}

	public String getFridays(int week) {
		return display(week, 4);
	}

	public String getSaturdays(int week) {
		return display(week, 5);
	}

	public String getSunday(int week) {
		return display(week, 6);
	}

	// ---- 完整日期（yyyy-MM-dd），同样的第0天至第6天 ----

	/** 该周第一天（查询排班的开始日期） */
	public String getMondays(int week) {
		return full(week, 0);
	}

	public String getTuesday_date(int week) {
		return full(week, 1);
	}

	public String getWednesday_date(int week) {
		return full(week, 2);
	}

	public String getThursday_date(int week) {
		return full(week, 3);
	}

	public String getFriday_date(int week) {
		return full(week, 4);
	}

	public String getSaturday_date(int week) {
		return full(week, 5);
	}

	/** 该周最后一天（查询排班的结束日期） */
	public String getSundays(int week) {
		return full(week, 6);
	}
}
