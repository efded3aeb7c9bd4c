/*
 * Checks that AppInfo.parse gives a list only for a whole and successful answer and null
 * otherwise, that MyResult keeps the code it read even when it drops the content, and that
 * UserTempData.copy replaces null strings with "".
 */
package com.pridebex.LighthouseDA.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class ParseTest {

	/**
	 * One complete app item. category_id comes as a string and must still be read as the number 7.
	 */
	private static final String APP = "{\"id\":4,\"category_id\":\"7\",\"orderindex\":1,\"name\":\"塗鴉畫板\",\"package\":\"p\","
			+ "\"versioncode\":\"4\",\"versionname\":\"1.5\",\"icon\":\"icons/paint.png\",\"Introduction\":\"i\","
			+ "\"filesize\":\"0.2\",\"thumbnails\":\"t\",\"down\":210,\"rating\":4,\"url\":\"http://apk-host.example/a.apk\"}";

	private static InputStream json(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void appListsParseOnlyWhenWholeAndOk() throws Exception {
		ArrayList<AppInfo> list = AppInfo.parse(json("{\"resultcode\":0,\"list_sws\":[" + APP + "]}"));
		assertEquals(1, list.size());
		assertEquals("塗鴉畫板", list.get(0).getApp_name());
		assertEquals(7, list.get(0).getApp_categoryId());
		assertEquals("http://apk-host.example/a.apk", list.get(0).getApp_url());
		// An empty list with code 0 is still a valid answer: an empty list, not null.
		assertTrue(AppInfo.parse(json("{\"resultcode\":0,\"list_sws\":[]}")).isEmpty());
		assertNull(AppInfo.parse(json("{\"resultcode\":1,\"list_sws\":[" + APP + "]}")));
		assertNull(AppInfo.parse(json("{\"resultcode\":0}")));
		// Renaming "url" to "link" leaves one item without its url, and that single item makes the
		// whole list null.
		assertNull(AppInfo.parse(json("{\"resultcode\":0,\"list_sws\":[" + APP.replace("\"url\"", "\"link\"") + "]}")));
		assertNull(AppInfo.parse(json("not json")));
	}

	@Test
	public void resultsKeepWhatParsedBeforeAFault() throws Exception {
		MyResult result = MyResult.Parse(json("{\"resultcode\":0,\"resultmessage\":\"ok\",\"resultcontent\":\"c\"}"));
		assertTrue(result.OK());
		assertEquals("c", result.getResultContent());
		// With code 2, the code is kept but the content stays "", even though the answer contains
		// one.
		result = MyResult.Parse(json("{\"resultcode\":2,\"resultcontent\":\"c\"}"));
		assertEquals(2, result.getResultCode());
		assertEquals("", result.getResultContent());
		// GlobalDataTime_Parse takes the first entry of "result" as the content; an empty array
		// gives code 1, which is not OK.
		assertEquals("2026-12-16", MyResult.GlobalDataTime_Parse(json("{\"result\":[\"2026-12-16\"]}")).getResultContent());
		assertEquals(1, MyResult.GlobalDataTime_Parse(json("{\"result\":[]}")).getResultCode());
		assertFalse(MyResult.GlobalDataTime_Parse(json("{\"result\":[]}")).OK());
	}

	@Test
	public void aCopyOfUserDataHasNoNulls() {
		UserTempData data = new UserTempData();
		data.setUserID("u1");
		data.setFTPIP(null);
		data.setFTPPort(2121);
		UserTempData copy = data.copy();
		assertEquals("u1", copy.getUserID());
		// The null that was set on the original reads back as "" on the copy.
		assertEquals("", copy.getFTPIP());
		assertEquals(2121, copy.getFTPPort());
	}
}
