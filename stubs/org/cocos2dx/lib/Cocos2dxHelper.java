// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: runs GL-thread tasks on the running
// Cocos2dxActivity.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity.sContext.runOnGLThread(runnable);
    }
}
