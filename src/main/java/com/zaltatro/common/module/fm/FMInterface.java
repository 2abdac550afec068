/*
 * Contract that FMLauncher calls on the class it loads by reflection.
 */
package com.zaltatro.common.module.fm;

public interface FMInterface {
	public void start();
	public void startChannel(int cataid);
}
