/*
 * Exercises ImageFetcherLibrary's file cache and WebClientOld's HTTP calls against the local API
 * at API. fetcher() builds a library with PNG caching on and the group "posters", whose listener
 * records each completed file name in the shared fetched list. keys() reads the sorted cache keys
 * back, so tests can see what was stored and what was pruned. Results arrive after the calls
 * return, so checks wait with Api.waitFor. Tests that call Api.down() bring the API back up in
 * finally.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.web.WebClientOld;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import imagefetcher.lpi.ImageFetcherLibrary;
import imagefetcher.lpi.ImageFetcherListener;
import imagefetcher.lpi.cache.FileCache;

/** ImageFetcherLibrary and WebClientOld as callers use them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

	private static final String API = "http://127.0.0.1:" + Integer.getInteger("api.port", 8089) + "/";
	private static final String A = API + "images/poster1_AM.png", B = API + "images/poster2_AM.png", C = API + "images/poster3_AM.png";

	/**
	 * Synchronized because the listener can add to it from the fetcher's callbacks while the test
	 * thread reads it in waits.
	 */
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void api() throws Exception {
		Api.up();
	}

	private ImageFetcherLibrary fetcher(String... urls) {
		ImageFetcherLibrary fetcher = new ImageFetcherLibrary();
		fetcher.setListener(new ImageFetcherListener() {
			public void onFetchingImageComplete(String fileName, Bitmap bm) {
				fetched.add(fileName);
			}
		});
		fetcher.turnOnCache(RuntimeEnvironment.getApplication(), Bitmap.CompressFormat.PNG);
		fetcher.setGroupName("posters");
		for (String url : urls)
			fetcher.addImage(url);
		return fetcher;
	}

	private List<String> keys() throws Exception {
		// Sorted so key order is stable; a key is the group name, the separator #%# and the URL,
		// as the posters#%# assert shows.
		List<String> keys = FileCache.getFileCache(RuntimeEnvironment.getApplication()).getAllCacheKeys();
		Collections.sort(keys);
		return keys;
	}

	@Test
	public void imagesAreCachedLoadedFromTheCacheAndAGroupsStaleOnesPruned() throws Exception {
		fetcher(A, B).fetchImages();
		Api.waitFor("downloads", () -> fetched.size() == 2);
		Api.waitFor("cached", () -> keys().size() == 2);
		// A's key sorts first because poster1 comes before poster2.
		assertEquals("posters#%#" + A, keys().get(0));

		// a new set: A from the cache, C downloaded, and B, no longer in the set, pruned
		fetched.clear();
		ImageFetcherLibrary again = fetcher(A, C);
		again.fetchImages();
		Api.waitFor("fetch", () -> fetched.size() == 2);
		assertTrue(fetched.contains(A) && fetched.contains(C));
		// Once B is pruned, the sorted keys are A then C, so the second key must end with C.
		Api.waitFor("pruned", () -> keys().size() == 2 && keys().get(1).endsWith(C));

		// With the API down, both images must still complete from the cache, and getImage(C) must
		// give a bitmap.
		Api.down();
		try {
			fetched.clear();
			ImageFetcherLibrary offline = fetcher(A, C);
			offline.fetchImages();
			Api.waitFor("from the cache", () -> fetched.size() == 2);
			assertNotNull(offline.getImage(C));
		} finally {
			// Restored in finally so a failed wait cannot leave the API down for the next test.
			Api.up();
		}
	}

	@Test
	public void fusionImagesDownloadsOnlyWhatTheCacheLacks() throws Exception {
		fetcher(A).fetchImages();
		Api.waitFor("cached", () -> keys().size() == 1);
		fetched.clear();
		ImageFetcherLibrary fusion = fetcher(A, B);
		// With A already cached, FusionImages() must complete exactly once, for B, and keep both
		// keys.
		fusion.FusionImages();
		Api.waitFor("download", () -> fetched.size() == 1);
		assertEquals(B, fetched.get(0));
		Api.waitFor("B cached, A kept", () -> keys().size() == 2);
	}

	@Test
	public void webClientOldGetsPostsStreamsAndReadsHeaders() throws Exception {
		WebClientOld web = new WebClientOld();
		assertTrue(web.getUrlContent(API + "billboard").contains("Galaxia Perdida"));

		Map<String, String> form = new HashMap<String, String>();
		form.put("coupon_id", "202");
		form.put("uuid", "web-client");
		// The activate reply must echo coupon_id back as object_id.
		assertTrue(web.PostUrlContent(API + "coupons/activate", form).contains("\"object_id\":\"202\""));

		InputStream png = web.getUrlFile(A);
		// The poster must decode to a bitmap 200 pixels wide, which shows the stream carries the
		// image's bytes.
		assertEquals(200, BitmapFactory.decodeStream(png).getWidth());
		png.close();

		assertTrue(web.getUrlHeaderFields(API + "billboard", new String[] {"Content-Type"}).get("Content-Type").startsWith("application/json"));
		// When any requested header is missing, the whole call returns null, not a partial map.
		assertNull(web.getUrlHeaderFields(API + "billboard", new String[] {"Content-Type", "X-Missing"}));

		Api.down();
		try {
			// With the API down, getUrlContent and getUrlFile give null instead of throwing.
			assertNull(web.getUrlContent(API + "billboard"));
			assertNull(web.getUrlFile(A));
		} finally {
			Api.up();
		}
	}
}
