/*
 * Builds every server endpoint once, when the class is first loaded, by appending an action name
 * to a single host prefix. The prefix is the system property "xct.host" if set, else the public or
 * the local base chosen by isPublish.
 */
package com.example.commonbuss.utils;

public class URL {

    /**
     * Read only while the class initialises, so assigning it later changes neither host nor any
     * endpoint string.
     */
    public static boolean isPublish = true;
    /**
     * 校车堂外网接口
     */
    private static String publish = "http://203.0.113.10/xct/xct!";
    /*** 校车堂内网接口 */
    private static String local = "http://192.168.1.105:8080/xct/xct!";
    /**
     * Static initialisers run in textual order, so isPublish, publish and local must stay declared
     * above this line; moved below it, they would still be null here.
     */
    private static String host = System.getProperty("xct.host", isPublish ? publish : local);
    /**
     * The bare host prefix, with no action appended.
     */
    public static String no = host + "";
    /*** 获取路线站点 */
    public static String carStation = host + "getRoute.do";
    /*** 司机登录 */
    public static String login = host + "driverCommonLogin.do";
    /*** 司机上传位置 */
    public static String updateRoute = host + "upPosition2.do";
    /*** 出发提醒 */
    public static String startOut = host + "remind2.do";
    /*** 获取班车联系电话 */
    public static String get_phone = host + "getPhonesByCp.do";
    /*** 获取假期信息 */
    public static String get_leave = host + "getHoliday.do";
    /*** 司机上传头像 */
    public static String upUserIcon = host + "updateDriverInfo.do";
    /*** 司机上传地址 */
    public static String upAddress = host + "driverCommonStop.do";
    /*** 司机获取所有路线 */
    public static String RouteName = host + "getAllRoutesMain.do";
    /*** 司机检查更新 */
    public static String upGrade = host + "upGrade.do";
    /*** 获取乘客的位置 */
    public static String otherPosition = host + "getPassengerPosition.do";
    /** 忘记密码 */
    public static String resetPwd = host + "resetPwdDriver.do";
    /** 司机注册 */
    public static String register = host + "driverCommonRegister.do";
    /** 司机退出登录 */
    public static String logout = host + "logout.do";
    /** 司机验证码 */
    public static String yzm = host + "driverCommonCode.do";
    /** 上传终点站 */
    public static String toEndPoint = host + "toEndPoint.do";
    /** 投诉建议 */
    public static String suggestion = host + "xxxxx.do";

}
