/*
 * Registers a content provider under the media store's authority that answers only the scan_file
 * call. Each scanned path is appended to a list and answered with a content URI whose last segment
 * is its 1-based position. file() maps such a URI back to that path. The other provider methods
 * return empty answers, and getType always reports a JPEG, whatever the URI.
 */
package com.selvotro.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Host: the device's media store, as far as a camera intent needs it. An app targeting an old SDK
 * that names a file:// output has it turned into a content URI by MediaStore.scanFile; opening
 * that URI, the host's camera writes its picture to the file the media store keeps under it.
 */
public class DeviceMediaStore extends ContentProvider {
	private final List<File> files = new ArrayList<File>();

	/** Installs the media store on the device. */
	public static DeviceMediaStore install() {
		return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** The file behind a content URI that scanFile gave. */
	public File file(Uri uri) {
		// This reverses the numbering in call: a URI ending in 3 gives the third scanned file. A
		// last segment that is not a number throws NumberFormatException, and a number beyond the
		// list throws IndexOutOfBoundsException.
		return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		// Adding before reading files.size() makes the first scanned file number 1, and file()
		// undoes that with its minus one.
		files.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
