/*
 * Holds the logging tag, the network connection timeout and a set of integer status codes for
 * handler messages about network requests and the loading dialog.
 */
package cn.sytalor.dc.util;

public class FDConstants {
	
	/** log标识 */
	public static final String LOG_KEY = "FastDevelop";
	
	/** 网络的连接超时时间 */
	public static final int CONNECTION_TIMEOUT = 10000;
	
	/* 网络数据请求相关handler状态值 */
	public static final int HANDLER_CONNECTION_TIMEOUT = 10001; // 网络连接超时
	/**
	 * The handler codes run from 10001 to 10010 with no gaps, each one more than the last; a new
	 * code must avoid these values.
	 */
	public static final int HANDLER_NETWORK_EXCEPTION = 10002; // 网络发生异常
	public static final int HANDLER_RESULT_ISNULL = 10003; // 返回结果为空
	public static final int HANDLER_NETWORK_DISABLE = 10004; // 当前无网络
	public static final int HANDLER_SUCCESS = 10005; // 获取网络数据成功，并且businesstype和issuccess也为true
	public static final int HANDLER_FAIL = 10006; // 获取网络数据成功，但是businesstype和issuccess为false
	public static final int HANDLER_SERVICER_ERROR = 10007; // 服务器异常
	public static final int HANDLER_NO_DATA = 10008; // 服务器无数据
	
	public static final int HANDLER_LOADING_STOP = 10009; // 关闭加载中dialog
	public static final int HANDLER_LOADING_START = 10010; // 开启加载中dialog
	
}
