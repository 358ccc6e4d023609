/*
 * Tests how ImageSet chooses among image specs of different widths, under Robolectric with a
 * shadowed ConnectivityManager whose active network each test sets. set() builds a set from bare
 * widths, each spec getting a url that names its width so the chosen spec can be identified. The
 * tests check three things: which specs survive add(), that the smallest large-enough width wins,
 * when a much larger image is allowed, that cellular connections cap the width, and that the
 * screen-width target is honored.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmetra.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;

/** The detail artwork picks its image through these rules. */
@RunWith(RobolectricTestRunner.class)
public class ImageSetTest {

	/**
	 * Resets to Wi-Fi before every test, so a mobile connection set by an earlier test cannot cap
	 * the chosen widths.
	 */
	@Before
	public void onWifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Replaces the shadow's active network with a connected one of the given ConnectivityManager
	 * type; the picks under test depend on this type.
	 */
	private static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Negative widths are passed through unchanged, so the filtering done by the set itself can be
	 * tested.
	 */
	private static ImageSet set(int... widths) throws Exception {
		ImageSet set = new ImageSet();
		for (int w : widths) {
			ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
			spec.width = w;
			spec.url = new URL("https://api1.appservice.example/images/a-" + w + ".png");
			set.add(spec);
		}
		return set;
	}

	@Test
	public void filtersSortsAndPicksSmallestLargeEnough() throws Exception {
		ImageSet images = set(640, -5, 160, 320);
		// Has a width but neither url nor cache key, so it is one of the two specs expected to be
		// dropped.
		ImageSet.ImageSpec keyless = new ImageSet.ImageSpec();
		keyless.width = 100;
		images.add(keyless);
		// Has a cache key but no url, and the set keeps it, so a key alone is enough.
		ImageSet.ImageSpec keyOnly = new ImageSet.ImageSpec();
		keyOnly.width = 50;
		keyOnly.imageCacheKey = "logo";
		images.add(keyOnly);

		// For a 300 request the kept widths are 50, 160, 320 and 640, and 320 is the smallest that
		// is at least 300.
		assertEquals(320, images.getOptimalImageSpecForWidth(300).width);
		assertEquals(4, images.size());   // negative width and no key/url dropped
		assertEquals(50, images.get(0).width);
		// For a 40 request the 50-wide key-only spec is the smallest large-enough one, so its key
		// is returned.
		assertEquals("logo", images.getOptimalKeyForWidth(40));
		// 1000 exceeds every width, so the widest spec, 640, is returned.
		assertEquals(new URL("https://api1.appservice.example/images/a-640.png"), images.getOptimalUrlForWidth(1000));
		assertNull(new ImageSet().getOptimalImageSpecForWidth(100));
	}

	/**
	 * For a 100 request, a larger image up to 400 is taken. A 500 is taken only when nothing
	 * smaller exists or the smaller one is below 50; otherwise the 60 wins despite being under the
	 * request.
	 */
	@Test
	public void largerImageOnlyWithinFourTimesUnlessSmallerIsUnderHalf() throws Exception {
		assertEquals(400, set(400).getOptimalImageSpecForWidth(100).width);          // 4x: taken
		assertEquals(500, set(500).getOptimalImageSpecForWidth(100).width);          // no smaller one
		assertEquals(60, set(60, 500).getOptimalImageSpecForWidth(100).width);       // smaller is over half
		assertEquals(500, set(30, 500).getOptimalImageSpecForWidth(100).width);      // smaller under half
	}

	@Test
	public void cellConnectionCapsAt640AndScreenWidthForMinusOne() throws Exception {
		// On mobile a 1000 request skips 1280, which is over the 640 cap, and falls back to 320.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(320, set(320, 1280).getOptimalImageSpecForWidth(1000).width);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals(1280, set(320, 1280).getOptimalImageSpecForWidth(1000).width);

		// TARGET_WIDTH_SCREEN resolves to the device width, so of half, equal and double that
		// width the equal one is chosen.
		int screen = DeviceUtils.getScreenWidth();
		assertEquals(screen, set(screen / 2, screen, screen * 2).getOptimalImageSpecForWidth(ImageSet.TARGET_WIDTH_SCREEN).width);
	}
}
