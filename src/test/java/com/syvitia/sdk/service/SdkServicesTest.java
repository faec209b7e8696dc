/*
 * Exercises app config loading, battle record upload, incident saving, text translation and IM
 * auth codes against an in-process server that records each call's host and path, publishes
 * configs and can be told to fail a host. setUp clears that shared server and gets the SDK from
 * TestSupport; each test then sets up the server, starts an asynchronous service call and reads
 * what the listener reported. Listeners append one formatted line per result to the shared events
 * list, and next() takes those lines oldest first, so every assertion on next() consumes exactly
 * one result.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.syvitia.TestSupport;
import com.syvitia.host.IGGStandInServer;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGStorage;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.account.LoginListener;
import com.syvitia.sdk.battle.IGGBattleRecord;
import com.syvitia.sdk.battle.IGGBattleRecordUploader;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.translate.IGGTranslation;
import com.syvitia.sdk.translate.IGGTranslationNamedSource;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;
import com.syvitia.sdk.wegamers.IGGIMAuthPermission;
import com.syvitia.util.LocalStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S15 to S17, S19, S20: app config, battle record upload, incidents, translation and the IM auth code. */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

	/**
	 * Synchronized because listener callbacks can append from threads other than the test's while
	 * next() polls and removes.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Formats as type, then id, source and raw text, or the word null when no config came back;
	 * for example "REMOTE null" when nothing could be loaded.
	 */
	private final IGGAppConfigService.AppConfigListener config = (e, c) -> events.add(e.getType() + " "
			+ (c == null ? null : c.getId() + " " + c.getSource() + " " + c.getRawString()));
	private IGGStandInServer server;
	private IGGSDK sdk;
	private IGGTranslationSet translated;

	@Before
	public void setUp() throws Exception {
		// The server is one shared instance, so clearing it drops the calls, failed hosts and
		// published configs left by earlier tests; its account state is reset through its clear
		// hooks too.
		server = IGGStandInServer.shared();
		server.clear();
		sdk = TestSupport.sdkAsCastleClashSetsItUp();
	}

	@After
	public void tearDown() {
		// Puts the IDC back to null so a region chosen in one test does not carry into the next.
		sdk.setIDC(null);
	}

	/**
	 * Blocks until at least one result has arrived, then removes the oldest, which keeps results
	 * in the order the listeners reported them.
	 */
	private String next() throws InterruptedException {
		TestSupport.waitFor("a result", () -> !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * Lists the host of every recorded call to the path in call order, which is what the fallback
	 * assertions compare.
	 */
	private List<String> hosts(String path) {
		List<String> hosts = new ArrayList<String>();
		for (IGGStandInServer.Call call : server.calls(path)) {
			hosts.add(call.host);
		}
		return hosts;
	}

	@Test
	public void appConfigIsReadFromTheStaticHostWithItsHeaders() throws Exception {
		sdk.setIDC(IGGIDC.TW);
		// Published with the source "rescue", which the listener reports back upper-cased as
		// RESCUE, with id 101 for the first publish.
		server.config.publish(sdk.getGameId(), "main", "{\"max_level\":60}", "rescue");
		new IGGAppConfigService().load("main", IGGAppConfigContentFormat.JSON, (e, c) -> {
			events.add(e.getType() + " " + c.getId() + " " + c.getSource() + " " + c.getRawString());
			events.add(c.getUpdateAt() + " " + (c.getServerTimestamp() > 0));
		});
		assertEquals("NONE 101 RESCUE {\"max_level\":60}", next());
		// The update time must look like yyyy-MM-dd HH:mm:ss and the server timestamp must be
		// positive.
		assertTrue(next().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d true"));
		// Exactly one call, to the TW static host, shows that no fallback host was tried when the
		// first one answered.
		assertEquals("[config-tw.gamehub.example]", hosts("/appconf/1051019902/main.json").toString());
	}

	@Test
	public void appConfigFallsBackToTheDynamicThenTheDefaultHostThenTheCachedCopy() throws Exception {
		sdk.setIDC(IGGIDC.TW);
		server.config.publish(sdk.getGameId(), "main", "{\"v\":1}", "remote");
		// With the static host down, the first load falls back to the cdn host and still gets v1
		// with id 101.
		server.failHost("config-tw.gamehub.example");
		new IGGAppConfigService().load("main", IGGAppConfigContentFormat.JSON, config);
		assertEquals("NONE 101 REMOTE {\"v\":1}", next());
		server.failHost("config-cdn.gamehub.example");
		server.config.publish(sdk.getGameId(), "main", "{\"v\":2}", "local");
		new IGGAppConfigService().load("main", IGGAppConfigContentFormat.JSON, config);
		// The second publish bumped the id to 102; with both the static and cdn hosts down, the
		// default host answered.
		assertEquals("NONE 102 LOCAL {\"v\":2}", next());
		// Five calls in all: two for the first load (static, cdn) and three for the second
		// (static, cdn, default).
		assertEquals("[config-tw.gamehub.example, config-cdn.gamehub.example, config-tw.gamehub.example, config-cdn.gamehub.example, config.gamehub.example]",
				hosts("/appconf/1051019902/main.json").toString());

		// All three hosts now fail, so the result can only come from the locally cached copy,
		// which is still the v2 config with id 102.
		server.failHost("config.gamehub.example");
		new IGGAppConfigService().load("main", IGGAppConfigContentFormat.JSON, config);
		assertEquals("NONE 102 LOCAL {\"v\":2}", next());
		// Emptying the cached entry under app_config_file/app_config leaves no copy to fall back
		// to, so the load reports a REMOTE error with a null config.
		new LocalStorage(RuntimeEnvironment.getApplication(), "app_config_file").writeString("app_config", "");
		new IGGAppConfigService().load("main", IGGAppConfigContentFormat.JSON, config);
		assertEquals("REMOTE null", next());
	}

	@Test
	public void aBattleRecordIsUploadedAsMultipartToItsIdcsStorage() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		byte[] bytes = { 0x1f, (byte) 0x8b, 8, 0, 42, (byte) 0xff, 13, 10 };
		// The file gets the .gz suffix that the uploader requires.
		IGGBattleRecord record = new IGGBattleRecord(Files.write(new File(dir, "fight.gz").toPath(), bytes).toFile());
		IGGBattleRecordUploader uploader = new IGGBattleRecordUploader(sdk.getGameId(), new IGGStorage(IGGIDC.SG));
		IGGBattleRecordUploader.IGGBattleRecordUpladerListener listener = new IGGBattleRecordUploader.IGGBattleRecordUpladerListener() {
			public void onUploadFinished(IGGBattleRecord r, int times) {
				events.add("uploaded " + times);
			}

			public void onUplaoadFailed(IGGBattleRecord r, int code, String msg) {
				events.add(code + " " + msg);
			}
		};
		uploader.upload(record, listener);
		assertEquals("uploaded 1", next());
		Map.Entry<String, byte[]> stored = server.storage.records.entrySet().iterator().next();
		// The stored key is the SG storage host, the game id and fight_ followed by digits with
		// the .gz suffix, and the stored bytes must match the file exactly.
		assertTrue(stored.getKey(), stored.getKey().matches("sg-storage.example/1051019902/fight_\\d+\\.gz"));
		assertTrue(Arrays.equals(bytes, stored.getValue()));

		IGGBattleRecord text = new IGGBattleRecord(Files.write(new File(dir, "fight.txt").toPath(), bytes).toFile());
		// The suffix check throws from upload itself, before any request or listener call.
		assertEquals("Filename suffix required .gz", assertThrows(Exception.class, () -> uploader.upload(text, listener)).getMessage());
		new IGGBattleRecordUploader("beta", new IGGStorage(IGGIDC.SG)).upload(record, listener);
		// The server refuses the game id "beta"; the failure arrives as code 102, with the
		// server's raw JSON body as the message.
		assertEquals("102 {\"errcode\":\"1\",\"errmsg\":\"invalid g_id\"}", next());
		server.failHost("sg-storage.example");
		uploader.setRetryTimes(1);
		uploader.upload(record, listener);
		// A host that answers HTTP 503 is reported as code 101 once the retries are used up.
		assertEquals("101 HTTP 503", next());
		// Four uploads in total since setUp: one each for the first two uploads, and two for the
		// failing one, its first try plus the single retry.
		assertEquals(4, server.calls("/push.php").size());
	}

	@Test
	public void anIncidentIsSavedWithItsTypeAndTheDeviceModelAndMissingFieldsAreRefused() throws Exception {
		IGGIncidentCollector collector = new IGGIncidentCollector();
		IGGIncidentCollector.IncidentListener listener = (ok, code, msg) -> events.add(ok + " " + code + " " + msg);
		IGGIncident incident = new IGGIncident("Crash on login", "The game closes", "crash");
		incident.setEncodedData("c3RhY2s=");
		collector.saveIncident(incident, "1.0.2", IGGIDC.EU, listener);
		// Success comes back as true, code 0 and the server's JSON body.
		assertEquals("true 0 {\"error_code\":\"1\",\"id\":1}", next());
		Map<String, String> saved = server.collect.incidents.get(0);
		// The EU request goes to the nl collect host and carries the game id, the incident type,
		// Build.MODEL, the version name and the encoded data as b_info.
		assertEquals("collect.nl.sdkvendor.example 1051019902 crash " + Build.MODEL + " 1.0.2 c3RhY2s=", saved.get("host") + " " + saved.get("g_id") + " "
				+ saved.get("b_type") + " " + saved.get("b_device_mode") + " " + saved.get("b_version_name") + " " + saved.get("b_info"));

		collector.saveIncident(new IGGIncident("", "n", "crash"), null, IGGIDC.EU, listener);
		collector.saveIncident(new IGGIncident("t", null, "crash"), null, IGGIDC.EU, listener);
		collector.saveIncident(new IGGIncident("t", "n", ""), null, IGGIDC.EU, listener);
		// Read without waiting: an empty or null title, note or type is refused with 101, 102 or
		// 103 respectively before any request is made.
		assertEquals("[false 101 b_title is not null, false 102 b_note is not null, false 103 b_type is not null]", events.toString());
		events.clear();
		// An extra g_id field replaces the game id in the request, so the server refuses it and
		// the listener gets 106 with the server's body.
		incident.addExtraField("g_id", "beta");
		collector.saveIncident(incident, "1.0.2", IGGIDC.EU, listener);
		assertEquals("false 106 {\"error_code\":\"-2\",\"error_msg\":\"unknown g_id\"}", next());
		server.failHost("collect.nl.sdkvendor.example");
		collector.saveIncident(incident, "1.0.2", IGGIDC.EU, listener);
		// An unreachable host is reported as 105 with the message "host unavailable".
		assertEquals("false 105 host unavailable", next());
	}

	@Test
	public void textsAreTranslatedOneSeveralAndByName() throws Exception {
		IGGTranslatorListener listener = new IGGTranslatorListener() {
			public void onTranslated(IGGTranslationSet set) {
				translated = set;
				events.add("translated");
			}

			public void onFailed(List<IGGTranslationSource> sources, IGGError e) {
				events.add(sources.size() + " " + e.getType() + " " + e.getOriginal().getMessage() + " " + e.addtionalDescription);
			}
		};
		IGGTranslator translator = new IGGTranslator(IGGIDC.TW, sdk.getGameId(), "en", "th");
		translator.translateText(new IGGTranslationSource("hello"), listener);
		assertEquals("translated", next());
		IGGTranslation one = translated.getByIndex(0);
		// The server prefixes the target language in brackets, so "hello" comes back as "[th]
		// hello", with source language en and the original source attached.
		assertEquals("[th] hello th en hello", one.getText() + " " + one.getLanguage() + " " + one.getSourceLanguage() + " " + one.getSource().getText());
		translator.translateTexts(Arrays.asList(new IGGTranslationSource("good"), new IGGTranslationSource("night")), listener);
		assertEquals("translated", next());
		assertEquals("[th] night", translated.getByIndex(1).getText());
		// With a null source language the server detects it; the title is reported with source
		// language th and keeps its name, so it can be looked up by name.
		new IGGTranslator(IGGIDC.TW, sdk.getGameId(), null, "en").translateNamedTexts(Arrays.asList(
				new IGGTranslationNamedSource("title", "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35"), new IGGTranslationNamedSource("body", "hi")), listener);
		assertEquals("translated", next());
		IGGTranslation title = translated.getByName("title");
		assertEquals("[en] \u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35 th title", title.getText() + " " + title.getSourceLanguage() + " "
				+ ((IGGTranslationNamedSource) title.getSource()).getName());
		assertEquals("[translate-tw.gamehub.example]", hosts("/api/translate.php").subList(0, 1).toString());

		// An empty target makes the server refuse with business code 40001, and the failure lists
		// the one source that was sent.
		new IGGTranslator(IGGIDC.TW, sdk.getGameId(), "en", "").translateText(new IGGTranslationSource("hello"), listener);
		assertEquals("1 BUSINESS 40001 gameId and target are required", next());
		server.failHost("translate-tw.gamehub.example");
		translator.translateTexts(Arrays.asList(new IGGTranslationSource("good"), new IGGTranslationSource("night")), listener);
		// A failed translate host is reported as REMOTE with original message 404 and the
		// description "no network", listing both sources.
		assertEquals("2 REMOTE 404 no network", next());
	}

	@Test
	public void theImAuthCodeIsGrantedOnlyForTheUsersAccessKey() throws Exception {
		// A guest login supplies the IGG id and the current session's access key that the auth
		// code request needs.
		new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(), new LoginListener() {
			public void onLoginFinished(IGGAccountSession session) {
				events.add(session.getIGGId());
			}

			public void onLocalSessionExpired(boolean expired, IGGAccountSession session) {
			}
		});
		String iggId = next();
		String key = IGGAccountSession.currentSession.getAccesskey();
		IGGIMAuthPermission.IGGIMAuthCodeListener listener = (e, code, msg) -> events.add(e.getType() + " "
				+ (e.getOriginal() == null ? "" : e.getOriginal().getMessage()) + " " + code + " " + msg);
		new IGGIMAuthPermission().getIMAuthCode(sdk.getGameId(), iggId, key, "wg01", listener);
		String granted = next();
		// Success has type NONE, an empty original message, a 32-character hex code and an empty
		// message, hence the doubled and trailing spaces.
		assertTrue(granted, granted.matches("NONE  [0-9a-f]{32} "));
		assertEquals("[login.m.gamehub.example]", hosts("/permission/request").toString());

		new IGGIMAuthPermission().getIMAuthCode(sdk.getGameId(), iggId, "stolen", "wg01", listener);
		// A key the server never issued gives BUSINESS with original message 401, a null code and
		// the server's message.
		assertEquals("BUSINESS 401 null invalid access key", next());
		server.failHost("login.m.gamehub.example");
		new IGGIMAuthPermission().getIMAuthCode(sdk.getGameId(), iggId, key, "wg01", listener);
		// A failed login host gives REMOTE with original message "HTTP 503", a null code and an
		// empty message.
		assertEquals("REMOTE HTTP 503 null ", next());
	}
}
