/*
 * Holds one transfer registration: its token, its expiry time and the account profile. The agent's
 * callbacks create these objects. getCountdownTimer builds a timer from the expiry on demand, and
 * stop() cancels the most recently built timer.
 */
package com.syvitia.sdk.account.transfer;

import java.util.Date;

public class IGGAccountTransferRegistration {
	
	public IGGAccountTransferRegistration(
		String transferToken,
		Date expiredAt,
		IGGAccountTransferRegistrationProfile accountProfile
	) {
		this.transferToken = transferToken;
		this.expiredAt = expiredAt;
		this.accountProfile = accountProfile;
	}
	
	public String readableTransferToken() {
	     
		// Needs a token of at least 12 characters, or substring throws. For example,
		// "ABCDEFGHIJKL" becomes "ABCD EFGH IJKL", and characters after the twelfth are dropped.
		return this.transferToken != null ? (this.transferToken.substring(0,4) + " " + this.transferToken.substring(4,8) + " " + this.transferToken.substring(8,12)) : null;
	}
	
	public IGGAccountTransferRegistrationProfile accountProfile() {
		return this.accountProfile;
	}
	
	public IGGAccountTransferRegistrationExpirationCountdownTimer getCountdownTimer() {
		
		// Each call replaces the stored timer, so stop() reaches only the newest one. Timers built
		// earlier keep running if they were started.
		countdownTimer = new IGGAccountTransferRegistrationExpirationCountdownTimer(this.expiredAt);
		
		return countdownTimer;
	}
	
	public String getTransferToken() {
		return transferToken;
	}
	
	/**
	 * When the registration expires.
	 */
	private Date expiredAt;

	private String transferToken;

	private IGGAccountTransferRegistrationProfile accountProfile;

	private IGGAccountTransferRegistrationExpirationCountdownTimer countdownTimer;

	public void stop() {
		if(countdownTimer != null) {
			countdownTimer.stop();
		}
	}
}
