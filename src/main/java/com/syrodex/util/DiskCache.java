/*
 * Stores strings, streams and bitmaps as files in one cache folder, with one file per key. The
 * file name is derived from the key's MD5, so the same key always maps to the same file. putStream
 * writes into a sibling ".tmp" file and renames it, so a failed read leaves no entry. putString
 * writes the target file in place.
 */
package com.syrodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Cached content as files under the app's cache folder, one file per key, named by the key's MD5.
 * A stream is written to a temporary file first, so a failed write leaves no entry.
 */
public class DiskCache {
	/**
	 * One shared instance per process. The first context passed fixes the folder, and contexts
	 * passed later are not used.
	 */
	private static DiskCache instance;
	private final File dir;

	public static synchronized DiskCache getInstance(Context context) {
		if (instance == null) {
			instance = new DiskCache(new File(context.getCacheDir(), "rfm_cache"));
		}
		return instance;
	}

	private DiskCache(File dir) {
		this.dir = dir;
		// The folder is created only here. If it is deleted later, writes into it fail.
		dir.mkdirs();
	}

	private File file(String key) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
				// For a byte, %02x prints its unsigned value in two hex digits, so a negative byte
				// -1 prints "ff". Every name is therefore 32 characters.
				name.append(String.format("%02x", b));
			}
			return new File(dir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean putString(String key, String value) throws IOException {
		// Overwrites any earlier entry directly, and an IOException reaches the caller.
		Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	public boolean putStream(String key, InputStream in) {
		File target = file(key);
		// The input stream is not closed here, so the caller still owns it.
		File temp = new File(dir, target.getName() + ".tmp");
		try (FileOutputStream out = new FileOutputStream(temp)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			temp.delete();
			return false;
		}
		// Returns whether the rename succeeded.
		return temp.renameTo(target);
	}

	public boolean contains(String key) {
		return file(key).exists();
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	public String getFilePath(String key) {
		return file(key).getAbsolutePath();
	}

	/** Null when nothing is stored under the key. */
	public StringEntry getStringEntry(String key) throws IOException {
		File file = file(key);
		// Reads the whole file into memory and decodes it as UTF-8.
		return file.exists() ? new StringEntry(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
	}

	/** Null when nothing is stored under the key. */
	public BitmapEntry getBitmapEntry(String key) {
		File file = file(key);
		// BitmapFactory.decodeFile returns null for a file it cannot decode, so a returned entry
		// may hold a null bitmap.
		return file.exists() ? new BitmapEntry(BitmapFactory.decodeFile(file.getAbsolutePath())) : null;
	}

	public List<File> getEntries() {
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or cannot be read, which gives an
		// empty list. Leftover ".tmp" files are listed too.
		return files == null ? Arrays.<File>asList() : Arrays.asList(files);
	}

	public void clear() {
		for (File file : getEntries()) {
			file.delete();
		}
	}

	public static class StringEntry {
		private final String value;

		StringEntry(String value) {
			this.value = value;
		}

		public String getString() {
			return value;
		}
	}

	public static class BitmapEntry {
		private final Bitmap bitmap;

		BitmapEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
