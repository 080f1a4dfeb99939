/*
 * Tests VAST parsing through VASTXMLHandler (inline ads, wrapper chains, the redirect limit, error
 * cases and the user agent on each hop), media-file choice in VASTUtils, tracking pings, and
 * RFMCacheManager storage through DownloadStreamTask. VAST documents are first fetched from the
 * server as text and then parsed in the background. The handler's listener sets parsed or error,
 * and await runs the main looper until one of them is set. Those two fields carry state between
 * cases within a test, so a test resets them by hand before parsing again.
 */
package com.syrodex.util;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.requests;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLHandler;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.VAST;
import com.zentalia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastAndCacheTest {
	private StandInServer server;
	private Context context;
	private VASTXMLInfo parsed;
	private String error;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		server = TestSupport.pointAtStandIn();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * A plain URL read that bypasses the SDK but still lands in the server's request log, which
	 * the redirect count allows for.
	 */
	private String fetch(String path) throws IOException {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A new handler per call; a null error message is stored as "null" so the await condition
	 * still ends. Callers must reset parsed and error first, or await returns at once on the
	 * previous result.
	 */
	private void extract(String xml, String userAgent) throws Exception {
		new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
			@Override
			public void onSuccess(VASTXMLInfo info) {
				parsed = info;
			}

			@Override
			public void onError(String message) {
				error = message == null ? "null" : message;
			}
		}).extractVastInBackground(xml, userAgent);
		await(() -> parsed != null || error != null);
	}

	@Test
	public void inlineAdGivesItsTrackersClicksAndMedia() throws Exception {
		extract(fetch("/vast/inline.xml"), "test-agent");
		// An inline document needs no wrapper redirect, so the count stays 0.
		assertEquals(0, parsed.getWrapperRedirectCount());
		assertEquals(server.baseUrl() + "/track/impression?ad=inline-1", parsed.getImpressions().get(0).getImpressionUrl());
		assertEquals(server.baseUrl() + "/track/midpoint", parsed.getTrackingEvents().get(0).getTrackingMapByType("midpoint").getTrackingUrl());
		assertNull(parsed.getTrackingEvents().get(0).getTrackingMapByType("pause"));
		assertEquals(server.baseUrl() + "/news/page.html", parsed.getVideoClicks().get(0).getClickThroughUrl());
		assertEquals(server.baseUrl() + "/track/click", parsed.getVideoClicks().get(0).getClickTrackingList().get(0).getClickTrackingUrl());
		Uri media = VASTUtils.getBestMatchedMediaFileUri(parsed.getInLine(), 320, 480, context);
		assertEquals(server.baseUrl() + "/media/video.mp4", media.toString());
	}

	@Test
	public void wrapperChainGathersEveryLevelsTrackers() throws Exception {
		extract(fetch("/vast/wrapper.xml"), "test-agent");
		// Two wrapper levels lead to the inline ad; impressions are gathered outermost first and
		// the inline ad's comes last.
		assertEquals(2, parsed.getWrapperRedirectCount());
		List<String> impressions = parsed.getImpressions().stream().map(Impression::getImpressionUrl).collect(Collectors.toList());
		assertEquals(List.of(server.baseUrl() + "/track/outer-impression", server.baseUrl() + "/track/wrapper-impression",
				server.baseUrl() + "/track/impression?ad=inline-1"), impressions);
		assertEquals(2, parsed.getTrackingEvents().size());
		assertEquals(server.baseUrl() + "/track/wrapper-start", parsed.getTrackingEvents().get(0).getTrackingMapByType("start").getTrackingUrl());
		assertEquals(2, parsed.getVideoClicks().size());
	}

	@Test
	public void tooManyRedirectsNoAdAndBadXmlAreErrors() throws Exception {
		extract(fetch("/vast/loop.xml"), "test-agent");
		assertEquals("Canceling VAST Video Ad request because of too many redirects.", error);
		// The server saw six requests for loop.xml: one from fetch plus five made by the handler
		// before it cancels with the redirect error.
		assertEquals(5, requests(server, "/vast/loop.xml").size() - 1);

		error = null;
		extract(fetch("/vast/empty.xml"), "test-agent");
		assertEquals("No Ad available from VAST XML", error);
		error = null;
		// A truncated document must end in an error with no parsed result.
		extract("<VAST version=\"2.0\"><Ad>", "test-agent");
		assertTrue(error != null && parsed == null);
	}

	@Test
	public void everyWrapperHopSendsTheUserAgent() throws Exception {
		List<String> agents = new ArrayList<String>();
		// Port 0 lets the system choose a free port; the handler records each request's
		// User-Agent, answers /hop1 with a wrapper pointing at /hop2, and serves the inline
		// document for any other path.
		HttpServer hops = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + hops.getAddress().getPort();
		hops.createContext("/", exchange -> {
			agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			String body = exchange.getRequestURI().getPath().equals("/hop1")
					? "<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI>" + base + "/hop2</VASTAdTagURI></Wrapper></Ad></VAST>"
					: fetch("/vast/inline.xml");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		hops.start();
		try {
			extract("<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI>" + base + "/hop1</VASTAdTagURI></Wrapper></Ad></VAST>", "publisher-agent");
		} finally {
			// Stopped in finally so the port is released even when parsing fails or times out.
			hops.stop(0);
		}
		// Both hops carry the agent passed to extractVastInBackground, and two hops give a
		// redirect count of 2.
		assertEquals(List.of("publisher-agent", "publisher-agent"), agents);
		assertEquals(2, parsed.getWrapperRedirectCount());
	}

	/**
	 * Of six candidates the expected pick is tall500.mp4: progressive mp4, 640x960 is the same 2:3
	 * shape as 320x480, and it beats the same-shaped 400 bitrate webm; the streaming, Flash, 16:9
	 * and no-delivery entries are passed over.
	 */
	@Test
	public void bestMediaFileIsProgressiveClosestInShapeThenHighestAllowedBitrate() {
		VAST vast = new VAST("<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
				+ "<MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"320\" height=\"480\">http://x/stream.mp4</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"320\" height=\"480\">http://x/flash.flv</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"300\">http://x/wide.mp4</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/webm\" width=\"320\" height=\"480\" bitrate=\"400\">http://x/tall400.webm</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"960\" bitrate=\"500\">http://x/tall500.mp4</MediaFile>"
				+ "<MediaFile type=\"video/mp4\" width=\"320\" height=\"480\" bitrate=\"5000\">http://x/tall5000.mp4</MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
		Uri best = VASTUtils.getBestMatchedMediaFileUri(vast.getAd().getInLine(), 320, 480, context);
		assertEquals("http://x/tall500.mp4", best.toString());
	}

	@Test
	public void trackingUrlIsFiredAtTheServer() throws Exception {
		VASTXMLHandler handler = new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
			@Override
			public void onSuccess(VASTXMLInfo info) {
			}

			@Override
			public void onError(String message) {
			}
		});
		// TriggerTrackingTask is an inner class and needs a handler instance; its listener does
		// nothing because only the server hit is checked.
		handler.new TriggerTrackingTask().execute(server.baseUrl() + "/track/start?ad=inline-1", "test-agent");
		await(() -> requests(server, "/track/start?ad=inline-1").size() == 1);
	}

	private String download(String path, CacheCriteria criteria) throws Exception {
		// A lambda cannot assign locals, so the callback writes into this array: slot 0 marks
		// completion and slot 1 holds the failure message, which is null on success.
		String[] result = new String[2];
		new DownloadStreamTask(server.baseUrl() + path, null, context, criteria, (url, stream, failure) -> {
			result[0] = "done";
			result[1] = failure;
		}).execute(path);
		await(() -> result[0] != null);
		return result[1];
	}

	private static CacheCriteria criteria(int type, String key, long expiry) {
		CacheCriteria criteria = new CacheCriteria();
		criteria.setCacheDataType(type);
		criteria.setCacheKey(key);
		criteria.setCacheExpiry(expiry);
		return criteria;
	}

	@Test
	public void downloadIsCachedReturnedExpiredAndRemoved() throws Exception {
		RFMCacheManager cache = RFMCacheManager.instance(context);
		// A 60000 ms expiry keeps the entry fresh for the checks that follow.
		assertNull(download("/media/video.mp4", criteria(RFMCacheManager.VIDEO, "video", 60000)));
		assertTrue(cache.contains("video", RFMCacheManager.VIDEO));
		// The cached file must match the served file byte for byte; the path is relative to the
		// working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/media/video.mp4")), Files.readAllBytes(Paths.get(cache.getFilePathDiskCache("video"))));
		assertFalse(cache.hasCacheEntryExpired("video", RFMCacheManager.VIDEO));

		// A 1 ms expiry followed by a 5 ms sleep makes this entry stale, and once stale it no
		// longer counts as contained.
		assertNull(download("/more/img/garden.png", criteria(RFMCacheManager.IMAGE, "icon", 1)));
		assertTrue(cache.getBitmap("icon") != null);
		Thread.sleep(5);
		assertTrue(cache.hasCacheEntryExpired("icon", RFMCacheManager.IMAGE));
		assertFalse(cache.contains("icon", RFMCacheManager.IMAGE));

		assertNull(download("/news/index.json", criteria(RFMCacheManager.TEXT, "news", 0)));
		assertTrue(cache.getString("news").contains("New levels"));
		assertTrue(cache.remove("news", RFMCacheManager.TEXT));
		assertNull(cache.getString("news"));

		// A missing file and a body larger than the 4-byte limit must both fail with a message and
		// leave no cache entry.
		assertTrue(download("/media/none.mp4", criteria(RFMCacheManager.VIDEO, "none", 0)).startsWith("Failed to download"));
		CacheCriteria small = criteria(RFMCacheManager.VIDEO, "small", 0);
		small.setMaxAllowedSize(4);
		assertTrue(download("/media/video.mp4", small).contains("exceeds Max Size"));
		assertFalse(cache.contains("none", RFMCacheManager.VIDEO) || cache.contains("small", RFMCacheManager.VIDEO));
	}

	@Test
	public void failedWriteIsNotReportedAsCached() throws Exception {
		// Both read overloads throw, one unchecked and one IOException, so the failure shows
		// whichever the cache calls.
		InputStream broken = new ByteArrayInputStream(new byte[10]) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				throw new IllegalStateException("connection reset");
			}

			@Override
			public int read(byte[] b) throws IOException {
				throw new IOException("connection reset");
			}
		};
		RFMCacheManager cache = RFMCacheManager.instance(context);
		assertFalse(cache.cacheByType("video", broken, -1, 0, RFMCacheManager.VIDEO));
		assertFalse(cache.cacheByType("image", broken, -1, 0, RFMCacheManager.IMAGE));
		assertFalse(cache.contains("video", RFMCacheManager.VIDEO));
		// A failed write must neither report success nor add to the cache size.
		assertEquals(0, cache.getCacheSize());
	}
}
