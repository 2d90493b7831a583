/*
 * Stands in for the device's media provider (authority "media"), which Robolectric leaves out.
 * Starting the camera with a file:// EXTRA_OUTPUT (an app with targetSdk below 30) makes the
 * framework scan the file through this provider (MediaStore.scanFile, call "scan_file") and hand
 * the camera the content:// uri it answers; the camera then writes the picture through that uri
 * (openFile), which lands in the file the app named. The gallery's pictures are rows inserted into
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI with DATA (path) and MIME_TYPE; a query of that uri
 * lists them newest first (what ChooseImageActivity reads), and a query of one picture's address
 * (what insert returns, the gallery's pick) answers that picture's row.
 */
package cn.sytalor.stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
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
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	/** scanned files; a file's id is its index */
	private final List<String> files = new ArrayList<String>();
	/** the gallery's pictures: {path, mime type}, in the order they were added */
	private final List<String[]> images = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			int id = files.indexOf(arg);
			if (id < 0) {
				files.add(arg);
				id = files.size() - 1;
			}
			out.putParcelable(Intent.EXTRA_STREAM,
					ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
		}
		return out;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int id = (int) ContentUris.parseId(uri);
		if (id < 0 || id >= files.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(files.get(id)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// an item's address (what insert returns, what the gallery hands back) answers its row
		String item = collection.equals(uri) ? null : uri.getLastPathSegment();
		if (item != null && !Uri.withAppendedPath(collection, item).equals(uri)) {
			return null;
		}
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = images.size() - 1; i >= 0; i--) {
			String[] image = images.get(i);
			if (item != null ? item.equals(String.valueOf(i))
					: selectionArgs == null || Arrays.asList(selectionArgs).contains(image[1])) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					row[k] = MediaStore.Images.Media.DATA.equals(projection[k]) ? image[0] : null;
				}
				c.addRow(row);
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString(MediaStore.Images.Media.DATA);
		if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) || path == null) {
			return null;
		}
		images.add(new String[] { path, values.getAsString(MediaStore.Images.Media.MIME_TYPE) });
		return ContentUris.withAppendedId(uri, images.size() - 1);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
