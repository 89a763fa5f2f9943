/*
 * The public fields map one to one onto keys of the login reply's user object.
 */
package cn.quaritix.cartech.bean;

/**
 * The logged-in technician, as the login reply gives it; Config stores it with fastjson.
 */
public class User {
	public String id;
	public String trueName;
	public String phone;
}
