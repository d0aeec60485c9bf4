package com.mu.im.logic;

import com.mu.im.Constant;

import java.io.File;

/**
 * 初始化本地SD以及存储各种资源的路径
 */
public class LocalModule {

	public static void init() {
		// mkdirs reports failure (e.g. no storage) by returning false, so start-up goes on.
		new File(Constant.STORE_PATH).mkdirs();
	}
}
