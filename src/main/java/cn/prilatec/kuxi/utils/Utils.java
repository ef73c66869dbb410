/*
 * Formats seconds as mm:ss, for example 125 gives "02:05". Minutes are not capped, so 6000 gives
 * "100:00".
 */
package cn.prilatec.kuxi.utils;

public class Utils {

	/** 倒计时文字 mm:ss */
	public static String cal(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
