/*
 * Checks AssetExtract.Extract under Robolectric. A missing archive gives null and does not stop a
 * later call from extracting the app's own package assets. An existing assets directory is
 * returned as it is, with nothing copied into it.
 */
package com.teldetia.MovingBox;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetExtractTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void unreadableArchiveGivesNullAndALaterCallExtracts() {
		// The archive path points to a file that never exists in the cache directory.
		assertNull(new AssetExtract(ctx).Extract(new File(ctx.getCacheDir(), "none.apk").getPath(), "x"));
		String path = new AssetExtract(ctx).Extract(ctx.getApplicationInfo().sourceDir, "x");
		assertTrue(new File(path, "box.dll").exists());
	}

	@Test
	public void existingAssetsDirIsNotExtractedAgain() {
		File assets = new File(ctx.getDir("y", Context.MODE_PRIVATE), "assets");
		// The directory is created empty, so the zero-length listing at the end shows that no copy
		// took place.
		assets.mkdir();
		String path = new AssetExtract(ctx).Extract(ctx.getApplicationInfo().sourceDir, "y");
		assertEquals(assets.getPath(), path);
		assertEquals(0, assets.list().length);
	}
}
