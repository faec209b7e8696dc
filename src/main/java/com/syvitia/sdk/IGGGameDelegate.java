package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Implemented by the game: the character and server a purchase is made for (either may be null).
 */
public interface IGGGameDelegate {
	IGGCharacter getCharacter();

	IGGServerInfo getServerInfo();
}
