package com.soltato.jcaos.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes whole files.
 */
public final class FileUtil {

	private FileUtil() {}

	/**
	 * Reads a whole file.
	 * @param path the file path
	 * @return the file's bytes
	 * @throws IOException if the file can't be read
	 */
	public static byte[] read(String path) throws IOException {
		// The whole file is read into one array, so a file too large for a Java array fails
		// instead of being read in part.
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * Writes data to a file, replacing what it held. Missing parent directories are made first,
	 * since cache files go below directories nobody else creates.
	 * @param path the file path
	 * @param data the bytes to write
	 * @throws IOException if the file can't be written
	 */
	public static void write(String path, byte[] data) throws IOException {
		File file = new File(path);
		// getAbsoluteFile gives a bare file name its working directory as parent, so that
		// directory is checked too.
		File parent = file.getAbsoluteFile().getParentFile();
		// The second isDirectory check lets a directory made by someone else between the checks
		// count as success.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
			throw new IOException("Can't create the directory " + parent);
		}
		Files.write(file.toPath(), data);
	}
}
