package com.prinotix.turn;

/**
 * 应用配置
 */
public class AppConfig {

	/**
	 * true = 测试服务器, false = 正式服务器 (HttpRequest.switchServer changes it at run time)
	 */
	public static boolean USE_TEST_SERVER = false;

	/**
	 * 邀请好友页面, "NAME" is replaced by the URL-encoded nickname
	 */
	public static final String INVITE_PAGE_URL = "http://api.learnapp.example:9095/LFT-GuidanceLearn/page/invite?name=NAME";

	/**
	 * 常见问题页面
	 */
	public static final String HELP_PAGE_URL = "http://api.learnapp.example:9095/LFT-GuidanceLearn/page/help";
}
