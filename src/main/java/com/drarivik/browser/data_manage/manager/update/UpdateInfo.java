package com.drarivik.browser.data_manage.manager.update;

class UpdateInfo {
	String path; // 路径
	long size; // 大小
	String md5; // 校验值
}
