package com.syvitia.sdk.invite;

/**
 * Told which entry of the invite panel was tapped.
 */
public interface OnInviteListener {

	void onInvite(InviteElement element);
}
