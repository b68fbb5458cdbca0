package com.renrevex.webview;

/**
 * 来自js的消息侦听，里面所有方法都为js调用的客户端的方法
 * 
 */
public interface DXHOnJsToAndroidListener extends DXHOnJsControlViewListenrer{

	/**
	 * 打开出版社页面
	 */
	void viewPressPage(String pressId, String pressName, String pressLogo);

	void onCallDXHBrowserVideo(String url, String videoUrl);

	/**
	 * 调系统自带的浏览器打开
	 * @param url
	 */
	void OnCallSystemBrowser(final String url);
	/**
	 * 显示toast
	 * @param message
	 */
	void onShowToast(final String message);
	/**
	 * 打开app内部的浏览器
	 * @param path
	 */
	void onCallDXHBrowser(final String path);
	/**
	 * 用户信息tocken值
	 * @return
	 */
	String getUserTocken();
	/**
	 * 用户id
	 * @return
	 */
	String getUserId();
	/**
	 * 拨打电话
	 * @param num
	 */
	void onCallPhone(String num);
	/**
	 * 复制到剪贴板
	 * @param text
	 */
	void onClipboard(String text);
	/**
	 * 显示url
	 * @param url
	 */
	void showUrl(String url);
	/**
	 * 播放对应文件
	 * @param filePath
	 */
	void onSystemsPlayer(final String filePath);
	/**
	 * 分享
	 */
	void onShare(final String title,final String content, String url);
	/**
	 * 用系统浏览器打开
	 */
	void openBrowser(String url);
	/**
	 * 下一个为最后一步
	 */
	void nextLast();
	/**
	 * 打开雷达
	 * @param dxh
	 * @param sid
	 */
	void openRadar(String dxh,String sid,String gradeId,String subjectId,String mainKnowledgeId,String otherKnowledgeId);
	/**
	 * 绑定微信
	 */
	void bindWeChat();
	/**
	 * 打开雷达，跳转指定的页面
	 * @param dxh
	 * @param sid
	 */
	void openRadarBook(String dxh,String sid,String gradeId,String subjectId,String mainKnowledgeId,String otherKnowledgeId);
	/**
	 * 设置家(校)长密码
	 */
	void setJhPassword();
	/**
	 * 验证家长密码
	 */
	void validateParentPwd(boolean isBackExit);
	/**
	 * js 调用android 返回方法
	 */
	void onGoBack();
	
	/**
	 * 跳转到其他activity
	 * @param className
	 */
	void onStartActivity(String className);
	
	/**
	 * 验证家长密码
	 */
	void validateParentPwd();
	
	/**
	 * 我想反馈js接口
	 * @param content
	 */
	void iWantReport(String content);

	/**
	 * 收藏
	 * @param stowId
	 */
	void onStow(String stowId);

	/**
	 * 单页点击下一步骤
	 */
	void handleNextStep();
	/**
	 * 单页点击最后一步
	 */
	void handleNextStepOver();

	/**
	 * 请求播放流媒体
	 * @param url
	 */
	void openMediaPlayer(String url);
	/**
	 * 稻壳到用户答案的跳转
	 * @param questId
	 */
	void fromPromotionToNewAnswer(String questId);
	/**
	 * 收藏不理解
	 */
	void storeNotUnderstand();
	/**
	 * 打开sid的图片
	 * @param sid
	 * @param tag
	 */
	void openSid(String sid, String tag);
	/**
	 * activity的标题名字
	 * @param title
	 */
	void setTitle(String title);
	/**
	 * 为视频创建 order
	 * @param videoId
	 */
	void createVideoOrder(String videoId);
	/**
	 * umeng统计
	 * @param eventId
	 */
	void onUmengEvent(String eventId);
	/**
	 * 打开题型页面
	 * @param payed
	 * @param url
	 */
	void onOpenTiXingBrowser(boolean payed,String url);

	/**
	 * 打开会员中心
	 */
	void openMemberCenter();
	/**
	 * 重新加载
	 */
	void reload();
	/**
	 * 点击雷达周围的页面dxh打开另一个页面
	 * @param dxh
	 */
	void openDXH(String dxh);
	/**
	 * 打开sid
	 * @param sid
	 */
	void openSID(String sid);
	/**
	 * 打开微课视频
	 * @param url
	 * @param title
	 */
	void openWeiKeByURL(String url, String title);
	void openWeiKeByURL(String url);
	/**
	 * 关闭当前activity
	 */
	void onDestroy();
	/**
	 *javascript调用orderUI
	 *
	 * @param busTradeNo
	 *            业务线号
	 * @param price
	 *            价格
	 * @param subject
	 *            物品名称
	 * @param body
	 *            描述
	 * @param payProjectName
	 *            支付项目名称
	 */
	void payOrderNativeUI(String busTradeNo, String price, String subject,
			String body,String payProjectName);
	
	/**
	 *javascript调用orderUI
	 *
	 * @param busTradeNo
	 *            业务线号
	 * @param price
	 *            价格
	 * @param subject
	 *            物品名称
	 * @param body
	 *            描述
	 * @param payProjectName
	 *            支付项目名称
	 *@param payType
	 *			 支付类型
	 */
	void payOrderNativeUI(String busTradeNo, String price, String subject,
			String body,String payProjectName,String payType);
	/**
	 *javascript调用order
	 *
	 * @param busTradeNo
	 *            业务线号
	 * @param price
	 *            价格
	 * @param subject
	 *            物品名称
	 * @param body
	 *            描述
	 * @param payProjectName
	 *            支付项目名称
	 *@param payType
	 *			 支付类型
	 */
	void payOrder(String busTradeNo, String price, String subject,
			String body,String payProjectName,String payType);
}
