package com.mibenia.ehanex.functional;

import android.util.Patterns;

import com.mibenia.ehanex.base.LogUtil;

import java.io.IOException;

public class ValidationUtil {
	/** 
	 * 파라미터 값이 length 파라미터로 전달된 값 보다 큰지 여부를 반환하는 함수
	 * 
	 * @param msg 입력값
	 * @param encoding 해석 방법
	 * @param length 비교 값
	 * @return true: length 파라미터 값 보다 큰 경우(설정된 길이 초과), false: 아닌 경우
	 */
	public static boolean isOverLength(String msg, String encoding, int length) {
		int len;

		try {
			// This counts encoded bytes, not characters. Example: "가나" in UTF-8 is 6 bytes, so a
			// length of 5 returns true.
			len = msg.getBytes(encoding).length;
		}
		catch(IOException e) {
			LogUtil.error("CheckValidation", "isOverLength | " + e.getMessage());

			return false;
		}

		if(len > length) {
			return true;
		}

		return false;
	}	
	
	/**
	 * URL 주소가 형식에 맞는지 확인하는 함수
	 * 
	 * @param url 검사할 URL 주소
	 * @return true: 형식에 맞는 경우, false: 그렇지 않은 경우
	 */
	public static boolean isValidUrl(String url) {
		// Any string containing "102^" is accepted without the pattern check, which matches the
		// "102^" entries in the domain lists.
		if(url.contains("102^")) {
			return true;
		}
		if(!Patterns.WEB_URL.matcher(url).matches()) {
			return false;
		}
			
		return true;
	}	

}
