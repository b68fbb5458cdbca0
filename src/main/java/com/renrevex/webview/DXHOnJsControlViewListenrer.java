package com.renrevex.webview;

public interface DXHOnJsControlViewListenrer {
	/**
	 * 隐藏分享
	 */
	void onHideViewToShare();
	
	/**
	 * 显示分享
	 */
	void onShowViewToShare();
	/**
	 * 隐藏返回按钮
	 */
	void onHideViewToBack();
	/**
	 * 显示返回按钮
	 */
	void onShowViewToBack();
	/**
	 * 设置标题
	 */
	void setTitleText(String title);
	/**
	 * 隐藏顶部标题
	 */
	void onHideViewToTopTitle();
	/**
	 * 显示顶部标题
	 */
	void onShowViewToTopTitle();
	/**
	 * 隐藏底部
	 */
	void onHideBottom();
	/**
	 * 显示底部
	 */
	void onShowBottom();
	/**
	 * 获取当前html的文本信息
	 * @param description
	 */
	void onGetHtmlDescription(String description);
	/**
	 * 显示在浏览器打开按钮
	 */
	void onShowBtnOpenBrowser();
	/**
	 * 隐藏在浏览器打开按钮
	 */
	void onHidetnOpenBrowser();
}
