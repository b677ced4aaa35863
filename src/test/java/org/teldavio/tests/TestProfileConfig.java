/*
 * Checks that an empty properties file reads back as the values listed here, and that values
 * stored through ProfileConfig read back unchanged.
 */
package org.teldavio.tests;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Assert;
import org.junit.Test;
import org.teldavio.gui.ProfileConfig;

/**
 * The profiler's settings kept in profile/profile.properties of the working
 * folder (target/test-work in the tests).
 */
public class TestProfileConfig {

	@Test
	public void testStoreAndRead() throws Exception {
		// FileOutputStream creates no missing parent folders, so the folder must exist first.
		new File("profile").mkdirs();
		// Leaves the file empty, whatever an earlier run stored.
		new FileOutputStream("profile/profile.properties").close();
		Assert.assertArrayEquals(new String[] { "on", "off", "off", "15599", "-1", "10", "-1", "10" },
				ProfileConfig.readProperties());

		String[] changed = { "off", "on", "on", "15610", "20", "5", "100", "7" };
		ProfileConfig.storeProperties(changed);
		Assert.assertArrayEquals(changed, ProfileConfig.readProperties());
	}
}
