// Stand-in for the EZ Source client's file helpers: zip a folder's files at the zip's root, and unzip.
package com.ez.workspace.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	private static final Logger L = LoggerFactory.getLogger(FileUtils.class);

	/** a temporary zip holding the files of the folder, named relative to it */
	public static File zipIt(File folder) throws IOException {
		File zip = File.createTempFile(folder.getName(), ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : folder.listFiles()) {
				if (f.isFile()) {
					out.putNextEntry(new ZipEntry(f.getName()));
					Files.copy(f.toPath(), out);
					out.closeEntry();
				}
			}
		}
		return zip;
	}

	public static boolean unZipIt(String zipFile, String outputFolder) {
		File dir = new File(outputFolder);
		dir.mkdirs();
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				File target = new File(dir, e.getName());
				if (!target.toPath().normalize().startsWith(dir.toPath().normalize())) {
					continue;
				}
				try (InputStream in = zip.getInputStream(e)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			L.error("cannot unzip {}", zipFile, e);
			return false;
		}
	}
}
