/* Stand-in for the modified cocos2d-x helper (org.cocos2dx.lib.Cocos2dxHelper): the engine side
 * of setMainObbPath records the path it is given and reports it. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	private static String sMainObbPath;

	public static void setMainObbPath(String path) {
		sMainObbPath = path;
		System.out.println("engine: main OBB path " + path);
	}

	public static String getMainObbPath() {
		return sMainObbPath;
	}
}
