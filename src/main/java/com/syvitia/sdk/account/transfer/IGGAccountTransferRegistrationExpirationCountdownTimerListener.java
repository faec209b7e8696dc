package com.syvitia.sdk.account.transfer;

public interface IGGAccountTransferRegistrationExpirationCountdownTimerListener {
	void expired();

	void tick(int secondsRemaining);
}
