/*
 * Stand-in for the ZenGame platform SDK's callback (com.zengame.platform.common.RequestListener).
 */
package com.zengame.platform.common;

import com.zengame.platform.exception.ZenException;

public interface RequestListener {

	void onComplete(String result);

	void onError(ZenException error);
}
