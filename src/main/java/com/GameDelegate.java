package com;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Tells the SDK which character and server the game is playing; the game sets them through
 * setGameInfo. Until then both answers are null.
 */
public class GameDelegate implements IGGGameDelegate {

	private static String charId;
	private static String serverId;

	public static void setGameInfo(String charId, String serverId) {
		GameDelegate.charId = charId;
		GameDelegate.serverId = serverId;
	}

	@Override
	public IGGCharacter getCharacter() {
		return charId == null ? null : new IGGCharacter(charId);
	}

	@Override
	public IGGServerInfo getServerInfo() {
		return serverId == null ? null : new IGGServerInfo(serverId);
	}
}
