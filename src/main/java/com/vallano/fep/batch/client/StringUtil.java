package com.vallano.fep.batch.client;

/**
 * 문자열 유틸
 * 
 */
public class StringUtil {

	/**
	 * 고정길이 문자열 만들기
	 * 값이 길이보다 길면 자르지 않고 그대로 둔다.
	 * @param value 값 String
	 * @param leftPad true 왼쪽 채움(오른쪽 정렬), false 오른쪽 채움(왼쪽 정렬)
	 * @param padChar 채움문자 char
	 * @param length 길이 int
	 * @return String
	 */
	public static String stringFormat(String value, boolean leftPad, char padChar, int length) {
		String pad = String.valueOf(padChar).repeat(Math.max(0, length - value.length()));
		return leftPad ? pad + value : value + pad;
	}
}
