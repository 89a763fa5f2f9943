/*
 * Every endpoint is built once, when the class loads, by appending the call name to BASE, so BASE
 * must end with a slash. Setting the property after Urls has loaded changes nothing.
 */
package cn.quaritix.cartech;

/**
 * Server addresses: one base address, the system property "cartech.server", plus each call's name.
 */
public class Urls {
	/**
	 * The default applies only when the property is unset; the tests start their server at this
	 * same value.
	 */
	public static final String BASE = System.getProperty("cartech.server", "http://127.0.0.1:8080/");

	public static final String login = BASE + "login";
	public static final String sendauthcode = BASE + "sendauthcode";
	public static final String resetpwd = BASE + "resetpwd";
	public static final String getWuliaoInfo = BASE + "getWuliaoInfo";
	public static final String orderList = BASE + "orderList";
	public static final String updateWorkTime = BASE + "updateWorkTime";
	public static final String updateStatus = BASE + "updateStatus";
	public static final String getReportTemplate = BASE + "getReportTemplate";
	public static final String addUserCarReport = BASE + "addUserCarReport";
	public static final String getTechnicianProfit = BASE + "getTechnicianProfit";
}
