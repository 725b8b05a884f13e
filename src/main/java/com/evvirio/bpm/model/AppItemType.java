package com.evvirio.bpm.model;

/**
 * 应用类型，用于匹配主页菜单中的所有应用
 * 
 *         需要配置JSON中type字段
 */
public enum AppItemType {
	/**
	 * Each constant is matched against the type field in the configured JSON, so renaming one
	 * changes which items match.
	 */
	Notification, Workflow, News, Launcher, ExPage, Report, Chart, Object,
	//扫一扫
	QRScan,
	//信息流
	Feed,
	//网页类型
	WebView,
	//类型为发起流程
	WorkflowStartup;
	
}
