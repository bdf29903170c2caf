/*
 * Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib): the renderer's callbacks to the
 * activity. Only what the game calls.
 */
package org.cocos2dx.lib;

public interface EJRendererListener {
	void onCreateCallback();

	void onDrawFrameCallback();

	void onSizeChangeCallback();
}
