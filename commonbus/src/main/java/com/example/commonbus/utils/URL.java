/*
 * Builds every server endpoint once, at class load, by appending an action name to one base
 * address. The base is the xct.host system property when set, else publish or local depending on
 * isPublish; since the endpoints are static strings, changing isPublish or the property after the
 * class loads changes nothing.
 */
package com.example.commonbus.utils;

public class URL {
	/**
	 * Read only while the class initializes.
	 */
	public static boolean isPublish = true;
	private static String publish = "http://203.0.113.10/xct/xct!";
	private static String local = "http://192.168.1.106:8080/xct/xct!";
	private static String host = System.getProperty("xct.host", isPublish ? publish : local);
	public static String no = "" + host;// 域名
	public static String carStation = host + "getRoute.do";// 获取车主乘模式对应的站点
	public static String login = host + "login.do";
	public static String updateRoute = host + "upPosition2.do";// 更新线路或者上下班位置
	public static String startOut = host + "remind2.do";// 发生接乘客和该乘客上车
	public static String get_route = host + "route.do";// 获取线路
	public static String get_phone = host + "getPhonesByCp.do";// 获取紧急联系人电话
	public static String get_leave = host + "getHoliday.do";// 获取休息的日期
	public static String upUserIcon = host + "updateDriverInfo.do";// 上传头像
	public static String RouteName = host + "getAllRoutesMain.do";// 获取所有的车主线路
	public static String upGrade = host + "upGrade.do";// 更新数据
	public static String otherPosition = host + "getPassengerPosition.do";// 获取其他乘客的位置
	public static String suggestion = host + "xxxxx.do";// 投诉建议
	public static String resetPwd = host + "resetPwdDriver.do";// 重置密码
	public static String logout = host + "logout.do";// 注销
	public static String yzm = host + "yzCode.do";// 获取验证码的

}
