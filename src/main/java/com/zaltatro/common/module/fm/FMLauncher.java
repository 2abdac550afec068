/*
 * Loads a fixed FM class by name, instantiates it through its no-argument constructor and calls
 * start or startChannel on it; any failure is printed and swallowed.
 */
package com.zaltatro.common.module.fm;

public class FMLauncher {

	public static void launch() {
		try {

			Class<?> cls = Class.forName("com.zaltatro.fm.app.FMMethods");
			FMInterface fm = (FMInterface) cls.newInstance();
			fm.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void launchChannel(int id) {
		try {
			Class<?> cls = Class.forName("com.zaltatro.fm.app.FMMethods");
			FMInterface fm = (FMInterface) cls.newInstance();
			fm.startChannel(id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
