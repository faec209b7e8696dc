package com.syvitia.sdk.account.transfer;

import com.syvitia.sdk.account.IGGAccountSession;

/**
 * Answers with the current session's IGG id and access key, "" when there is no session.
 */
public class IGGAccountTransferAgentCompaDefaultProxy implements IGGAccountTransferCompatProxy {
	@Override
	public String getIGGId() {
		IGGAccountSession session = IGGAccountSession.currentSession;
		return session == null ? "" : session.getIGGId();
	}

	@Override
	public String getAccessKey() {
		IGGAccountSession session = IGGAccountSession.currentSession;
		return session == null ? "" : session.getAccesskey();
	}
}
