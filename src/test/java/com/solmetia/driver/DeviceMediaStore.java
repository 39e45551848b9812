/*
 * Content provider that plays MediaStore for the tests. query lists the paths in pictures, and
 * call records a file path and returns a content Uri whose last segment indexes that record, which
 * openFile turns back into the file. Both lists are static, and onCreate empties them whenever the
 * provider is set up for a test.
 */
package com.solmetia.driver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for the tests: lists the picture library, and scans a file into a
 * content Uri that opens the file, as Android does for a camera's EXTRA_OUTPUT.
 */
public class DeviceMediaStore extends ContentProvider {
	static final List<String> pictures = new ArrayList<String>();
	private static final List<String> scanned = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		pictures.clear();
		scanned.clear();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The first file scanned gets index 0 in its Uri, the next 1, and so on.
		scanned.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"" + (scanned.size() - 1)));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// An index that was never handed out throws IndexOutOfBoundsException.
		File file = new File(scanned.get(Integer.parseInt(uri.getLastPathSegment())));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The Uri, selection and order are ignored; each row holds one path, so the projection
		// must have exactly one column.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String path : pictures) {
			cursor.addRow(new Object[] { path });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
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
