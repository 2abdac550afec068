package com.zaltatro.common.module.game;

/**
 * 游戏模块的接口，由模块实现
 */
public interface GameModuleInterface {

	/**
	 * 加载器创建模块实例后调用
	 */
	public void start();
}
