/*
 * Holds the server endpoint addresses as String constants. Every endpoint except the city change
 * is built by appending a path to SERVER_URL, while the city-change endpoint is built on a
 * separate base script. When one of these URLs is passed through LLHttpUtils.toServer, only its
 * scheme and host are replaced, so the appended paths survive redirection.
 */
package com.solmetia.driver.util;

/**
 * These static final Strings are joined only from literals and constants, so they are compile-time
 * constants inlined into the classes that use them, and changing a value means recompiling those
 * classes.
 */
public class LLPublicStatic {

	// 服务器地址
	public final static String SERVER_URL = "https://api.haulage.example/v1/driver.php";

	// 发送验证码
	public final static String POST_CODE_URL = SERVER_URL + "/driveruser/code";

	// 忘记密码
	public final static String POST_FORGETPWD_URL = SERVER_URL
			+ "/driveruser/findpass";

	// 登录
	public final static String POST_LOGIN_URL = SERVER_URL
			+ "/driveruser/login";

	// 注册信息
	public final static String POST_REGISTER_URL = SERVER_URL
			+ "/driveruser/register";

	// 认证信息
	public final static String POST_AUTHENTICATION_URL = SERVER_URL
			+ "/reg/driverreg";

	// 查询车辆类型
	public final static String POST_CARTYPE_URL = SERVER_URL + "/type/cartype";

	// 查询车辆型号
	public final static String POST_CARMODEL_URL = SERVER_URL + "/type/cartype";

	// 位置上报
	public final static String POST_LOCATION_URL = SERVER_URL
			+ "/driveruser/driverlocation";

	// 验证是否可接单
	public final static String POST_LOCATION_CHECK_URL = SERVER_URL
			+ "/driveruser/drivercheck";

	// 客户端用户退出登录
	public final static String POST_LOGIN_OUT_URL = SERVER_URL
			+ "/driveruser/logout";

	// 待运活动信息
	public final static String POST_THENLIVE_URL = SERVER_URL
			+ "/work/driverwork";

	// 筛选
	public final static String POST_FIND_LIVE_URL = SERVER_URL
			+ "/work/searchwork";

	// 查看司机个人信息
	public final static String POST_DRIVER_DETAIL_URL = SERVER_URL
			+ "/driveruser/message";

	// 历史记录
	public final static String POST_HISTORY_URL = SERVER_URL
			+ "/history/message";

	// 消息
	public final static String POST_SYSTEM_URL = SERVER_URL + "/history/system";

	// 更换城市
	public final static String POST_CHANGE_CITY_URL = "https://api.haulage.example/v1/index.php"
			+ "/city/citymsg";

	// 认证接单
	public final static String POST_AUTHENTY_URL = SERVER_URL
			+ "/work/worklist";

	// 确认取货
	public final static String POST_CONFIR_AUTHENTY_URL = SERVER_URL
			+ "/work/startwork";

	// 用户确认结束
	public final static String POST_END_AUTHENTY_URL = SERVER_URL
			+ "/work/endwork";

	// 服务器当前时间
	public final static String POST_SYSTEM_TIME = SERVER_URL
			+ "/system/systemtime";

}
