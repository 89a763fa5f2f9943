/*
 * Holds the order status strings, the numeric work-type codes, and a helper that turns a compact
 * timestamp into hours and minutes.
 */
package cn.quaritix.cartech;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Const {
	public static final String STATUS_WAITPAY="waitPay";
	public static final String STATUS_PAYSUCCESS="paySuccess";
	public static final String STATUS_CONFIRMING="confirming";
	public static final String STATUS_CONFIRMED="confirmed";
	public static final String STATUS_ASSIGNED="assigned";
	public static final String STATUS_BREAK="break";
	public static final String STATUS_WORKING="working";
	public static final String STATUS_WORKED="worked";
	public static final String STATUS_FINISHED="finished";
	public static final String STATUS_CANCELED="canceled";

	public static final int WORKTYPE_PHONE = 0;
	public static final int WORKTYPE_ORDER = 1;
	
	//phone
	public static final int WORKTYPE_CONFIRMING = 0;
	public static final int WORKTYPE_CONFIRMED = 1;
	public static final int WORKTYPE_WORKING = 2;
	public static final int WORKTYPE_FINISH = 3;
	//order
	public static final int WORKTYPE_START = 2;
	public static final int WORKTYPE_END = 3;
	
	public static final SimpleDateFormat sdfyyyymmddHHMMss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	public static final SimpleDateFormat sdfHHMM = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	/**
	 * Parses a yyyyMMddHHmmss string and reformats it, so "20150314093005" becomes "09:30". A null
	 * or unparseable input returns "".
	 */
	public static final String getTimeHHMM(String time) {
		String ret = "";
		try {
			Date date = sdfyyyymmddHHMMss.parse(time);
			ret = sdfHHMM.format(date);
		} catch (Exception e) {

		}
		return ret;
	}
}
