/*
 * Formats and compares compact date and time strings (yyyyMMdd, HHmmss, yyyyMMddHHmmss) and
 * decides whether a clock time falls inside a do-not-disturb window. The current-time formatters
 * fix the Asia/Seoul zone. The parsing helpers use the device default zone, except getDaysBetween,
 * which uses UTC. isInDoNotDisturbTime turns HHmm strings into today's Date objects and passes
 * them to isInTimeRange, which shifts them across midnight before comparing.
 */
package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return sdf.format(new Date().getTime());
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate(){
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return sdf.format(new Date().getTime());
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat();
	    sdf.applyPattern("HHmmss");
	    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
	    return replaceHourPrefix(sdf.format(new Date().getTime()), "24", "00");
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(Long timestamp){
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return sdf.format(new Date(timestamp));
	}
	
	/**
	 * Swaps the code only when it starts at index 0, and it always drops exactly two characters,
	 * so the code must be two characters long; ("240510", "24", "00") gives "000510", while
	 * "102400" is returned unchanged.
	 */
	private static String replaceHourPrefix(String istrTime, String istrCode, String istrReplace) {
		int istrLocation = istrTime.indexOf(istrCode);
		if(istrLocation != -1 && istrLocation == 0) {
			istrTime = istrReplace + istrTime.substring(2);
		}
		return istrTime;
	}
	
	/**
	 * 무방해 시간 체크
	 * @param istrStartTime
	 * @param istrEndTime
	 * @param istrCurrentTime
	 */
	public static boolean isInDoNotDisturbTime(String istrStartTime, 
            String istrEndTime, String istrCurrentTime) {
		try {
			// 무방해 시간 분석
			int lintStartHour	= Integer.parseInt(istrStartTime.substring(0, 2));
			int lintStartMinute = Integer.parseInt(istrStartTime.substring(2, 4));
			int lintEndHour		= Integer.parseInt(istrEndTime.substring(0, 2));
			int lintEndMinute	= Integer.parseInt(istrEndTime.substring(2, 4));
			
			// 현재 시간 분석
			int lintCurrentHour		= Integer.parseInt(istrCurrentTime.substring(0,2));
			int lintCurrentMinute	= Integer.parseInt(istrCurrentTime.substring(2,4));
			
			// Each Date starts as the current moment and only its hour and minute are replaced, so
			// all three share today's date until isInTimeRange adjusts them.
			Date ldtStartTime = new Date();
			ldtStartTime.setHours(lintStartHour);
			ldtStartTime.setMinutes(lintStartMinute);
			
			Date ldtEndTime = new Date();
			ldtEndTime.setHours(lintEndHour);
			ldtEndTime.setMinutes(lintEndMinute);
			
			Date ldtCurrentTime = new Date();
			ldtCurrentTime.setHours(lintCurrentHour);
			ldtCurrentTime.setMinutes(lintCurrentMinute);
			
			return isInTimeRange(ldtStartTime, ldtEndTime, ldtCurrentTime);
		} catch (Exception le) {
			ApmsLogger.error(le.toString());
		}
		return false;
	}
	
	/**
	 * 날자 비교
	 * @param tobeCompare
	 * @param target
	 * @throws Exception
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isDateAfter(String tobeCompare, String target) throws Exception {
		SimpleDateFormat lsFormat	= new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat lstFormat	= new SimpleDateFormat("yyyyMMdd");
		
		try {
			Date tobeCompareDate	= lsFormat.parse(tobeCompare);
			Date targetDate			= lstFormat.parse(target);
			
			// True only when target is strictly later than tobeCompare; equal dates return false.
			if (targetDate.after(tobeCompareDate)) {
			    return true;
			}
		} catch (Exception le) {
		    throw new Exception("error "+ le);
		}
		
		return false;
	}
	
	/**
	 * 다음 날자
	 * @param major
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNextDay(String major) {
		String lrstResult = "";
		
		SimpleDateFormat lsFormat = new SimpleDateFormat("yyyyMMdd");
		Date ldtDate = null;
		try {
			ldtDate = lsFormat.parse(major);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// plus a day
		long currentTime	= ldtDate.getTime();
		// Adds 86,400,000 ms to midnight of the parsed day in the default zone.
		long theDay			= 1000 * 60 * 60 * 24;
		long nextDayTime	= currentTime + theDay;

		Date nextDate0 = new Date(nextDayTime);
		lrstResult = lsFormat.format(nextDate0);
		
		return lrstResult;
	}
	
	/**
	 * 두 날짜 사이의 날수
	 * @param fromDate
	 * @param toDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getDaysBetween(String fromDate, String toDate) {
		long ldays = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			// UTC has no daylight-saving shifts, so the gap between two midnights divides evenly
			// by a day. Strings two days apart give 2, the reverse order gives -2, and a parse
			// failure leaves 0.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		    Date firstDate = formatter.parse(fromDate);
		    Date secondDate = formatter.parse(toDate);

		    long diff = secondDate.getTime() - firstDate.getTime();

		    ldays = diff / (24 * 60 * 60 * 1000);
		} catch(Exception le) {
			le.printStackTrace();
		}
		return ldays;
	}
	
	/**
	 * 두 시간 사이 초 구하기
	 * @param fromTime
	 * @param toTime
	 * @param currentDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getSecondsBetween(String fromTime, String toTime, String currentDate) {
		long lsecond = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			
			// A leading "00" hour becomes "24", and lenient SimpleDateFormat parsing rolls that
			// into the next day; from "230000" to "003000" becomes 23:00 to 24:30, which is 5400
			// seconds.
			String ls1stTime	= replaceHourPrefix(fromTime, "00", "24");
			String ls2ndTime	= replaceHourPrefix(toTime, "00", "24");
			Date firstDate		= formatter.parse(currentDate + ls1stTime);
		    Date secondDate		= formatter.parse(currentDate + ls2ndTime);

		    long diff = secondDate.getTime() - firstDate.getTime();

		    lsecond = diff / 1000;
		} catch(Exception le) {
			le.printStackTrace();
		}
		return lsecond;
	}

	/**
	 * Changes the passed end and current Dates in place. Both bounds are exclusive, so a current
	 * time equal to the start or the end gives false.
	 */
	public static boolean isInTimeRange(Date ipaDoNotDisturbStartDate, Date ipaDoNotDisturbEndDate, Date ipaCurrentTime) {
		boolean lbrstGetResult		= false;
		
		// 종료시간이 시작시간보다 작을때 종료시간의 날수를 하루 추가한다.
		if(ipaDoNotDisturbEndDate.before(ipaDoNotDisturbStartDate)) {
			ipaDoNotDisturbEndDate.setDate(ipaDoNotDisturbEndDate.getDate() +1);
		}
		
		// 현재 날자가 시작시간보다 적고 종료 날자가 시작 날자의 다음 날이면 현재 날자에 하루 추가한다.
		if(ipaCurrentTime.before(ipaDoNotDisturbStartDate) &&
				ipaDoNotDisturbEndDate.getDate() != ipaDoNotDisturbStartDate.getDate()) {
			ipaCurrentTime.setDate(ipaCurrentTime.getDate() + 1);
		}
		
		// 현재 시간이 시작시간보다 크고, 현재시간이 종료시간보다 작을때 true
		if(ipaCurrentTime.after(ipaDoNotDisturbStartDate) && ipaCurrentTime.before(ipaDoNotDisturbEndDate)) {
			lbrstGetResult = true;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		
		ApmsLogger.info(new StringBuilder("DoNotDisturbTime -> ")
		.append(lbrstGetResult)
		.append(" / ")
		.append(sdf.format(ipaDoNotDisturbStartDate))
	       .append(" ~ ")
	       .append(sdf.format(ipaDoNotDisturbEndDate))
	       .append(" currentTime ")
	       .append(sdf.format(ipaCurrentTime))
	       .toString());
		
		return lbrstGetResult;
	}
}
