/*
 * A central table of endpoint strings, request parameter names and fixed values for the SDK, plus
 * small helpers for the device model, app ID and channel. Every endpoint except the exception
 * upload is BASE followed by a path segment, built once when the class is initialized.
 * GETORDERMESSAGE_URL is BASE itself with no segment. PAY_URL alone is not final, so other code
 * can reassign it at runtime.
 */
package com.weltanor.libs.net;

import android.content.Context;
import android.os.Build;

import com.weltanor.libs.config.Config;

/**
 * 链接、参数、常量
 */
public class URLCons {
	/********
	 * 接口
	 *******/
	public static final String BASE = "https://sdk-api.example:8888/gamesdk/android/";

	// 初始化
	public static final String URL_INIT = BASE + "init";
	// 一般登录
	public static final String URL_COMMON_LOGIN = BASE + "login";
	// 用户名注册
	public static final String URL_USER_NAME_REGISTER = BASE + "registeraccount";
	// 手机号注册
	public static final String URL_PHONE_REGISTER = BASE + "registerphone";
	// 绑定手机
	public static final String URL_BIND_PHONENUM = BASE + "bindphone";
	// 重置密码
	public static final String URL_RESET_NEW_PASSWORD = BASE + "resetpassword";
	// 登出
	public static final String URL_LOGOUT = BASE + "logout";

	// 手机号注册、重置等获取验证码短信
	public static final String URL_PHONE_REGISTER_SEND_CODE = BASE + "getsmscode";
	// 检查验证码
	public static final String URL_CHECK_CODE_REGISTER = BASE + "verifysmscode";

	// 支付
	public static String PAY_URL = BASE + "getorder";
	
	
	
	// 退单通知
	public static final String GETORDERMESSAGE_URL = BASE;

	/********
	 * 通用key
	 *******/
	// 用户唯一标识
	public static final String GID = "guid";
	// 应用ID
	public static final String APP_ID = "app_id";
	// 游戏包名
	public static final String PACKAGE_ID = "package_id";
	// 游戏版本名
	public static final String VERSION_NAME = "version_name";
	// 游戏版本号
	public static final String VERSION_CODE = "version_code";
	// 用户名
	public static final String USER_NAME = "account";
	// 密码
	public static final String PASSWORD = "password";
	// 来源
	public static final String SRC = "src";
	// 设备型号
	public static final String DEVICE = "device";
	// 时间
	public static final String TIME = "time";
	// SDK类型，Android、Ios
	public static final String FROM = "sdk_type";
	// SDK版本
	public static final String VERSION = "sdk_version";
	// 渠道号
	public static final String CHANNEL = "channel_id";
	// 签名
	public static final String SIGN = "sign";
	// 手机号
	public static final String PHONE = "phone";
	// 类型
	public static final String TYPE = "type";
	// 随机数
	public static final String RANDOM = "random";
	//用户id
    public static final String UID="quid";
    //游戏token
    public static final String TOKEN="token";
    //游戏手机号
    public static final String MOBILE="mobile";
	
	/********
	 * 支付key
	 *******/
    //支付金额
    public static final String MONEY="money";
  //商品id
    public static final String PRODUCT_ID="product_id";
    //商品名字
    public static final String PRODUCT_NAME="product_name";
    //商品描述
    public static final String PRODUCT_DESC="product_desc";
    //购买数量
    public static final String PRODUCT_NUMBER="product_number";
    //游戏订单号
    public static final String ORDER_ID="order_id";
    //商品价格
    public static final String PRODUCT_PRICE="product_price";
    //支付后回调地址
    public static final String NOTIFY_URL="notify_url";
    //角色ID
    public static final String ROLE_ID="role_id";
    //区服ID
    public static final String SERVER_ID="server_id";
    //支付ID
    public static final String PAY_ID="pay_id";
    //扩展
    public static final String EXTEND="extend";
    //支付环境
    public static final String PAY_ENV="pay_env";
    
    
    
/**
 * 手机号注册参数
 */
    
    public static final String IDENTIFYING_CODE="smscode";

    
    
    /**
     * This is a fixed value rather than a parameter name like the keys above.
     */
    public static final String SRC_CONTENT="qsgame_phone";
    
    
    
    
	/********
	 * 非key
	 *******/
	// 包信息
	public static final String INFO = "info";
	// 用来请求消息类型
	public static final String METHOD = "method";
	// 版本号
	public static final String VERSION_NUM = "1.5.0";

	/********
	 * 常量
	 *******/
	// 设备类型 android
	public static final String FROM_DEVICE_TYPE_ANDROID = "android";
	// 渠道类型
	public static final String CHANNEL_NAME = "weltanor";
	// 请求手机号码方式
	public static final String SEND_METHOD = "mobile";

	// 获取设备型号
	public static String getDeviceModel() {
		// The value falls back to "unknown" when the platform reports no model.
		String deviceModel = "unknown";
		if (Build.MODEL != null) {
			deviceModel = Build.MODEL;
		}
		// Each replace removes every occurrence of its character, not just the first. For a model
		// of "AB-12 (X)+" the steps give "AB-12 X)+", then "AB-12 X+", "AB-12 X", "AB12 X" and
		// finally "AB12X".
		deviceModel = deviceModel.replace("(", "");
		deviceModel = deviceModel.replace(")", "");
		deviceModel = deviceModel.replace("+", "");
		deviceModel = deviceModel.replace("-", "");
		deviceModel = deviceModel.replace("*", "");
		deviceModel = deviceModel.replace("&", "");
		// Spaces are stripped last, so the result contains no spaces. The removed characters are
		// parentheses, plus, hyphen, asterisk, ampersand and space.
		deviceModel = deviceModel.replace(" ", "");
		// A model made only of stripped characters, such as "()", returns an empty string rather
		// than "unknown".
		return deviceModel;
	}

	// AppId
	public static String getAppId(Context context) {
		// This delegates to the Config singleton on every call and caches nothing here.
		return Config.getConfig().getAppId(context);
	}

	// Channel
	public static String getChannel(Context context) {
		// This uses the same delegation to Config for the channel, again without caching.
		return Config.getConfig().getChannel(context);
	}
	
	
	
	
/**
 * 异常上传地址
 */
	
	public static final String BASE_EXCEPTION="http://log.sdk-api.example";
	
	/**
	 * This is built on its own base rather than BASE, so changing BASE does not move exception
	 * uploads.
	 */
	public static final String URL_EXCEPTION = BASE_EXCEPTION + "/error/content";	

	
	
	
}
