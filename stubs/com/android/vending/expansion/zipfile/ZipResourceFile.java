// Stand-in for the APK expansion zip reader, over java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		zip = new ZipFile(zipFileName);
	}

	/**
	 * Returns null when the zip holds no entry of that name.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}
}
