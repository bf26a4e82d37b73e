package com.soltato.jcaos;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.soltato.jcaos.hexdump.HexDump;

public class StartsTest {

	@Test
	public void versionBanners() throws Exception {
		assertTrue(Version.confirm().contains("Version\t\t: 1.4.7.7"));
		assertTrue(ArcCertVersion.confirm().contains("<JCAOS ArcCert>"));
		assertTrue(ModuleGuard.copyrightHeader().contains("Copyright"));
	}

	@Test
	public void hexDumpShowsRange() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Dumps 16 bytes from offset 1, so 'B' through 'Q' appear and the hex of 'A' (41) must
		// not.
		HexDump.dumpRange("ABCDEFGHIJKLMNOPQ".getBytes(), 1, 16, out);
		String dump = out.toString();
		assertTrue(dump, dump.contains("42") && dump.contains("BCDEFGHIJKLMNOPQ"));
		assertFalse(dump, dump.contains("41"));
	}

	@Test
	public void loggerWritesConfiguredLevel() throws Exception {
		File dir = Files.createTempDirectory("jcaos").toFile();
		Files.write(new File(dir, "_JCAOS_DO_LOG").toPath(),
				("LOG_LEVEL=INFO\nLOG_TYPE=FILE\nLOG_PATH=" + dir.getPath() + "\n").getBytes());
		// Points the library at the temporary directory, where loadConfig then finds the log
		// settings just written.
		Environment.setLicensePath(dir.getPath());
		assertTrue(JcaosLogger.loadConfig());
		JcaosLogger.logMessage(JcaosLogger.INFO, "[Test]", "run", "", "hello log");
		// DEBUG sits below the configured INFO level, so this message must not reach the file.
		JcaosLogger.logMessage(JcaosLogger.DEBUG, "[Test]", "run", "", "not written");
		File[] logs = dir.listFiles((d, n) -> n.startsWith("jcaos_"));
		assertEquals(1, logs.length);
		String text = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(text, text.contains("[INFO][Test][run]") && text.contains("hello log"));
		assertFalse(text.contains("not written"));
	}
}
