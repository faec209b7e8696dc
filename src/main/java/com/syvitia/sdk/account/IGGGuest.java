package com.syvitia.sdk.account;

/**
 * A guest user, known to the server by its identifier.
 */
public interface IGGGuest {
	String getIdentifier();
}
