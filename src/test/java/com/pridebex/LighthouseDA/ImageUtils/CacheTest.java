/*
 * Tests the HTTP helpers and the image file cache against the server that ServerCase starts. Text
 * fetched through HttpFileCache is stored under a key and is still answered once the proxy stops
 * working. HttpHelper posts a UTF-8 form body. A downloaded icon saved to an ImageFileCache is
 * read back only when its url has an extension.
 */
package com.pridebex.LighthouseDA.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.pridebex.LighthouseDA.ServerCase;
import com.pridebex.LighthouseDA.model.AppGlobal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class CacheTest extends ServerCase {

	@Before
	public void giveTheStorageSpace() {
		// Gives the folder at AppGlobal.App_FileDir 100000 blocks, all of them free and available,
		// so any code that checks the free space there finds some.
		ShadowStatFs.registerStats(AppGlobal.App_FileDir, 100000, 100000, 100000);
	}

	@Test
	public void theServerHelpersPostAndCacheText() {
		String url = "http://app-host.example/dist_app/index.php?r=api/GetSwByCategoryId";
		// Accepts any non-empty text as a valid answer.
		HttpFileCache.CacheCallback anyText = text -> text != null && text.length() > 0;
		String fetched = HttpFileCache.getInstance().getAsyncFile(url, "apps", anyText).toString();
		assertEquals("{\"resultcode\":0,\"list_sws\":[]}", fetched);
		assertTrue(HttpFileCache.getInstance().checkFile("apps"));
		// Breaks the proxy, so the second fetch can only succeed from the file saved under "apps".
		System.setProperty("http.proxyPort", "1");
		assertEquals(fetched, HttpFileCache.getInstance().getAsyncFile(url, "apps", anyText).toString());

		// Posts straight to the server's own port rather than through the proxy's host name.
		StringBuilder posted = HttpHelper.issueHttpPost("http://127.0.0.1:" + server.http.getAddress().getPort()
				+ "/dist_app/index.php?r=api/GetSwByCategoryId3", Arrays.asList(new BasicNameValuePair("CategoryId", "7")));
		assertTrue(posted.toString().contains("com.example.paint"));
		// The echo context sends back the request body unchanged, so the answer shows exactly the
		// form text that was posted.
		server.http.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		posted = HttpHelper.issueHttpPost("http://127.0.0.1:" + server.http.getAddress().getPort() + "/echo",
				Arrays.asList(new BasicNameValuePair("name", "塗鴉")));
		// The non-ASCII value must arrive URL-encoded as UTF-8.
		assertEquals("name=" + URLEncoder.encode("塗鴉", StandardCharsets.UTF_8), posted.toString());
	}

	@Test
	public void aDownloadedIconIsSavedAndAnsweredFromTheFileCacheUnlessItsUrlHasNoExtension() {
		String url = "http://app-host.example/dist_app/icons/weather.png";
		String bare = "http://app-host.example/dist_app/icons/weather";
		Bitmap icon = AsyncImageLoader.downloadBitmapStatic(url);
		// A new cache, not the shared one: that one made its folder in an earlier test's storage.
		ImageFileCache cache = new ImageFileCache();
		cache.saveBmpToSd(icon, url);
		cache.saveBmpToSd(icon, bare);
		// 48 is the width of the served PNG, so the saved file decoded back to the same image.
		assertEquals(48, cache.getImage(url).getWidth());
		assertNull(cache.getImage(bare));
	}
}
