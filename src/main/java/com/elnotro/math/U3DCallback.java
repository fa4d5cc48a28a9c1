/*
 * Forwards a string to a fixed Unity object and method through UnityPlayer.UnitySendMessage.
 */
package com.elnotro.math;

import com.unity3d.player.UnityPlayer;

public class U3DCallback {
	private String gameObjectName;
	private String methodName;

	public U3DCallback(String gameObject, String method) {
		this.gameObjectName = gameObject;
		this.methodName = method;
	}

	public void SendMessage(String param) {
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, param);
	}
}
