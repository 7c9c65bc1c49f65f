/*
 * Exercises the Renvalix request library through Caller, a context that records each callback as a
 * short word in heard. movies() and coupons() set the parser and keyholders before any request.
 * hear() waits for the expected words, waits 300 ms more to catch extra callbacks, compares them
 * in order and clears the list. The tests cover direct, unparsed and version requests, the cache
 * and its self-updates, non-JSON replies, fusion of a child URL with a cached parent, archived
 * rows, and the two payload parsers. Each test gets a new Caller and Renvalix after Api.up().
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import renvalix.lpi.Renvalix;
import renvalix.lpi.RenvalixAppVersionListener;
import renvalix.lpi.RenvalixGetFusionListener;
import renvalix.lpi.RenvalixGetListener;
import renvalix.lpi.RenvalixNoParseGetListener;
import renvalix.lpi.cache.HCache;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.parsers.PayloadLeafsParser;
import renvalix.lpi.parsers.PayloadRootParser;

/** Renvalix as a caller uses it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RenvalixTest {

	/**
	 * Same address as FetchTest, including the api.port override.
	 */
	private static final String API = "http://127.0.0.1:" + Integer.getInteger("api.port", 8089) + "/";

	/** A caller: the context that Renvalix hands its answers to. */
	static class Caller extends ContextWrapper implements RenvalixGetListener, RenvalixNoParseGetListener,
			RenvalixGetFusionListener, RenvalixAppVersionListener {
		/**
		 * Words in arrival order: ws or cache for a completed get by its source, plus fail,
		 * noparse, noparse fail, fusion and update.
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * The last get or fusion response, and a fusion's external one, kept for the tests to
		 * inspect.
		 */
		AbstractResponse response, external;

		Caller() {
			super(RuntimeEnvironment.getApplication());
		}

		public void onRenvalixGetComplete(AbstractResponse response, boolean fromCache) {
			this.response = response;
			heard.add(fromCache ? "cache" : "ws");
		}

		public void onRenvalixGetFail(String error) {
			heard.add("fail");
		}

		public void onRenvalixNoParseGetComplete() {
			heard.add("noparse");
		}

		public void onRenvalixNoParseGetFail() {
			heard.add("noparse fail");
		}

		public void onRenvalixGetFusionComplete(AbstractResponse response, AbstractResponse external, boolean fromCache) {
			this.response = response;
			this.external = external;
			heard.add("fusion");
		}

		public void onRenvalixAppUpdateNeeded() {
			heard.add("update");
		}
	}

	private Caller caller;
	private Renvalix renvalix;

	@Before
	public void api() throws Exception {
		Api.up();
		caller = new Caller();
		renvalix = new Renvalix(caller);
	}

	private void movies() {
		// BRANCH parser with one unnamed keyholder of movieID and movieTitle, the fields the
		// billboard tests read.
		renvalix.setParser(Renvalix.PARSER.BRANCH);
		Keyholder movie = new Keyholder();
		movie.put("movieID", Keyholder.TYPE.STRING);
		movie.put("movieTitle", Keyholder.TYPE.STRING);
		renvalix.addKeyholder(movie);
	}

	private void coupons() {
		renvalix.setParser(Renvalix.PARSER.LEAF);
		Keyholder coupon = new Keyholder();
		coupon.setName("coupon");
		coupon.put("id", Keyholder.TYPE.STRING);
		renvalix.addKeyholder(coupon);
		renvalix.addGetParam("latitude", "-33.45");
		renvalix.addGetParam("longitude", "-70.66");
	}

	private void hear(String... answers) throws Exception {
		// Waits only until at least as many words have arrived, whatever they are.
		Api.waitFor(String.join(",", answers), () -> caller.heard.size() >= answers.length);
		// and nothing more comes
		long until = SystemClock.uptimeMillis() + 300;
		Api.waitFor("quiet", () -> SystemClock.uptimeMillis() >= until);
		// The exact comparison then catches a wrong word, a wrong order or a late extra callback;
		// hear() with no words asserts that nothing came.
		assertEquals(String.join(",", answers), String.join(",", caller.heard));
		caller.heard.clear();
	}

	@Test
	public void getFromWSGetNoParseAndGetAppVersion() throws Exception {
		movies();
		renvalix.cache(true);
		renvalix.getFromWS(API + "billboard");
		// A second getFromWS answers ws again, even with the cache on.
		hear("ws");
		assertEquals("Galaxia Perdida", caller.response.get(0).get("movieTitle"));
		renvalix.getFromWS(API + "billboard");
		hear("ws");

		renvalix.getNoParse(API + "billboard");
		hear("noparse");
		renvalix.getAppVersion(API + "app/version?platform=android&version=1.0");
		// Version 1.0 brings no callback at all, while 0.9 brings update.
		hear();
		renvalix.getAppVersion(API + "app/version?platform=android&version=0.9");
		hear("update");

		Api.down();
		try {
			renvalix.getNoParse(API + "billboard");
			// With the API down, each kind of request reports its own failure word.
			hear("noparse fail");
			renvalix.getFromWS(API + "billboard");
			hear("fail");
		} finally {
			Api.up();
		}
	}

	@Test
	public void cachedGetsSelfUpdateOnlyOnAChangeAndTheCacheIsListedAndCleared() throws Exception {
		movies();
		renvalix.cache(true);
		renvalix.get(API + "billboard");
		hear("ws");
		// The cache write is awaited, so the second get must answer from the cache.
		Api.waitFor("cached", () -> renvalix.isOnCache(API + "billboard"));
		renvalix.get(API + "billboard");
		hear("cache");

		// an older payload in the cache: the update brings the server's
		new HCache(caller).save(Renvalix.CACHE_TAG + API + "billboard", "{\"response\":{\"status\":\"ok\",\"payload\":[]}}");
		Api.waitFor("older payload", () -> new HCache(caller).load(Renvalix.CACHE_TAG + API + "billboard").contains("\"payload\":[]"));
		renvalix.updateIfNeeded(API + "billboard");
		hear("ws");
		assertEquals(4, caller.response.size());
		Api.waitFor("newer payload", () -> new HCache(caller).load(Renvalix.CACHE_TAG + API + "billboard").contains("Galaxia"));
		renvalix.updateIfNeeded(API + "billboard");
		hear();

		renvalix.printCache();
		// printCache logs each cached URL under this tag, without the CACHE_TAG prefix used in the
		// key.
		assertTrue(ShadowLog.getLogsForTag("Renvalix > HCache >").stream().anyMatch(l -> l.msg.equals(API + "billboard")));
		renvalix.clearCache();
		assertFalse(renvalix.isOnCache(API + "billboard"));
		// with nothing cached, the update check brings the server's payload
		renvalix.updateIfNeeded(API + "billboard");
		hear("ws");
	}

	@Test
	public void aReplyThatIsNotJsonFailsAndIsNotCached() throws Exception {
		movies();
		renvalix.debuging(true);
		renvalix.cache(true);
		renvalix.getFromWS(API + "images/poster1_AM.png");
		hear("fail");
		assertFalse(renvalix.isOnCache(API + "images/poster1_AM.png"));
	}

	@Test
	public void getFusionMergesTheChildWithTheCachedRequestOnce() throws Exception {
		movies();
		renvalix.cache(true);
		renvalix.selfUpdating(false);
		String child = API + "billboard?part=2";
		renvalix.getFusion(API + "billboard", child);
		// The parent is not cached yet, so this first fusion brings no callback.
		hear();
		renvalix.get(API + "billboard");
		hear("ws");
		Api.waitFor("cached", () -> renvalix.isOnCache(API + "billboard"));

		renvalix.getFusion(API + "billboard", child);
		hear("fusion");
		// the cached billboard's rows, then the page's once (the stand-in serves the billboard for both)
		assertEquals(4, caller.external.size());
		// 8 rows: the 4 cached rows, then the child's 4, each half equal to external.
		assertEquals(8, caller.response.size());
		assertEquals(caller.external, caller.response.subList(0, 4));
		assertEquals(caller.external, caller.response.subList(4, 8));

		// the child is in the cache now: the same fusion is a plain get of the child
		Api.waitFor("child cached", () -> new HCache(caller).getTree(Renvalix.CACHE_TAG + API + "billboard").size() == 2);
		renvalix.getFusion(API + "billboard", child);
		hear("ws");
	}

	@Test
	public void archivedRowsAreLeftOutOfCachedReads() throws Exception {
		coupons();
		renvalix.cache(true);
		renvalix.selfUpdating(false);
		renvalix.get(API + "coupons");
		hear("ws");
		Api.waitFor("cached", () -> renvalix.isOnCache(API + "coupons"));
		// Archiving row 0 leaves only coupon 202 in the next cached read.
		caller.response.archive(caller, 0);
		renvalix.get(API + "coupons");
		hear("cache");
		assertEquals(1, caller.response.size());
		assertEquals("202", caller.response.get(0).get("id"));
	}

	@Test
	public void rootParserReadsAStringOrAnArrayOfThem() throws Exception {
		PayloadRootParser parser = new PayloadRootParser();
		parser.setPayload("{\"response\":{\"status\":\"ok\",\"payload\":\"one\"}}");
		// A string payload becomes one row whose root is that string; an array gives one row per
		// element, in order.
		assertEquals("one", parser.parseGet().get(0).root);
		parser.setPayload("{\"response\":{\"status\":\"ok\",\"payload\":[\"a\",\"b\"]}}");
		AbstractResponse roots = parser.parseGet();
		assertEquals(2, roots.size());
		assertEquals("b", roots.get(1).root);
	}

	@Test
	public void leafParserReadsEveryTypeFromTheNestedObject() throws Exception {
		PayloadLeafsParser parser = new PayloadLeafsParser();
		Keyholder coupon = new Keyholder();
		coupon.setName("coupon");
		coupon.put("id", Keyholder.TYPE.STRING);
		coupon.put("stock", Keyholder.TYPE.INT);
		parser.setKeyholderConfig(Arrays.asList(coupon));
		parser.setUrl("coupons");
		parser.setPayload("{\"response\":{\"status\":\"ok\",\"payload\":[{\"coupon\":{\"id\":\"7\",\"stock\":3}}]}}");
		// The nested int stock of 3 comes back as the string "3".
		assertEquals("3", parser.parseGet().get(0).get("stock"));
	}
}
