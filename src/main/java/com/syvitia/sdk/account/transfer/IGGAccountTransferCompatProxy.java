package com.syvitia.sdk.account.transfer;

/**
 * Where a transfer participant's IGG id and access key come from.
 */
public interface IGGAccountTransferCompatProxy {
	String getIGGId();

	String getAccessKey();
}
