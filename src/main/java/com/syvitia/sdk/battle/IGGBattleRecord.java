package com.syvitia.sdk.battle;

import java.io.File;

/**
 * A local battle record file (a ".gz" file) to upload.
 */
public class IGGBattleRecord {
	private File localFile;

	public IGGBattleRecord(File localFile) {
		this.localFile = localFile;
	}

	public File getLocalFile() {
		return localFile;
	}

	public String getBaseName() {
		return localFile.getName();
	}

	/**
	 * The upload name: the base name with a time stamp before its suffix, e.g. "fight.gz" gives
	 * "fight_1500000000000.gz".
	 */
	public String uniqueName() {
		String name = getBaseName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			dot = name.length();
		}
		return name.substring(0, dot) + "_" + System.currentTimeMillis() + name.substring(dot);
	}
}
