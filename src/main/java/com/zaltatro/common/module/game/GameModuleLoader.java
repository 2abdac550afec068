/*
 * Loads the game module by class name through reflection, creates it with its no-argument
 * constructor and calls start. Any failure, such as a missing class or one that does not implement
 * GameModuleInterface, is printed and ignored.
 */
package com.zaltatro.common.module.game;

public class GameModuleLoader 
{
	
	/**
	 * 启动加载模块 
	 */
	public static void load(){
		
		try {
			String clazzName = "com.zaltatro.game.core.GameMethods"; 
			Class<?> launcherClass = Class.forName( clazzName );
			
			GameModuleInterface launcher = (GameModuleInterface) launcherClass.newInstance();
			launcher.start();
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
