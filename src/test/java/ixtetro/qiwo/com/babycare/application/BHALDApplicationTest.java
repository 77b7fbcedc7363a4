/*
 * Checks that Robolectric starts BHALDApplication from the manifest and that startup leaves a
 * CrashHandler as the default uncaught exception handler.
 */
package ixtetro.qiwo.com.babycare.application;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BHALDApplicationTest {

	@Test
	public void startsFromTheManifestWithItsCrashHandler() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BHALDApplication);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}
}
