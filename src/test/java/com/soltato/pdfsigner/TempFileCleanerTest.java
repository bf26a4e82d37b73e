/*
 * Checks that a running TempFileCleaner deletes files in its directory older than the max age but
 * keeps newer ones. After stop, a file made old again survives.
 */
package com.soltato.pdfsigner;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class TempFileCleanerTest {

	@Test
	public void deletesOldFilesUntilStopped() throws Exception {
		File dir = Files.createTempDirectory("pdfsigner").toFile();
		dir.deleteOnExit();
		long now = System.currentTimeMillis();
		File old = new File(dir, "old.pdf");
		File recent = new File(dir, "recent.pdf");
		old.createNewFile();
		recent.createNewFile();
		old.setLastModified(now - 60000);
		// A modification time in the future keeps this file younger than the max age on every run.
		recent.setLastModified(now + 60000);
		TempFileCleaner cleaner = new TempFileCleaner(dir.getPath());
		cleaner.setMaxAge(100);
		cleaner.start();
		Thread.sleep(500);
		assertFalse(old.exists());
		assertTrue(recent.exists());
		cleaner.stop();
		Thread.sleep(200); // a run under way when stopped still ends
		old.createNewFile();
		old.setLastModified(now - 60000);
		// Enough time for another cleaning pass had the cleaner kept running.
		Thread.sleep(300);
		assertTrue(old.exists());
		old.delete();
		recent.delete();
	}
}
