/*
 * Static settings shared by the app: the server host and JSON endpoint path, default paging
 * values, the application key and secret, and base addresses for two social platform APIs.
 */
package com.tordelio.app.config;

/**
 * 全局配置：服务器地址、接口路径、分页和第三方平台的地址。
 */
public class Constants {

	/** 服务器主机名，SplashActivity 和 ChangeServerActivity 会改写它 */
	public static String WEB_BASE_URL = "www.jobsite.example";

	/** JSON 接口的路径 */
	public static String WEB_URL = "/waps/wapapp_execute.do";

	/**
	 * Paging starts at page 1, not 0, with 10 rows per page by default.
	 */
	public static final int DEFAULT_PAGE_SIZE = 10;

	public static final int DEFAULT_PAGE_NO = 1;

	public static final String XDHIRE_APP_KEY = "YOUR_XDHIRE_APP_KEY";

	public static final String XDHIRE_APP_SECRET = "YOUR_XDHIRE_APP_SECRET";

	public static String SINA_API_URL = "https://api.weibo.com/2";

	public static String LINKEDIN_API_URL = "https://api.linkedin.com/v1";
}
