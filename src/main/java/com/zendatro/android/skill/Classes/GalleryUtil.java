/*
 * Activity with no UI of its own that opens an image picker and returns the chosen file's path.
 * onCreate launches ACTION_PICK on the image store, falling back to ACTION_GET_CONTENT, and
 * returns a cancelled result if no app handles either. onActivityResult takes the data URI, or the
 * first clip item when several images were picked, and resolves it to a path with getPath. The
 * path is returned as the "picturePath" extra with RESULT_OK, or RESULT_CANCELED when no path is
 * found.
 */
package com.zendatro.android.skill.Classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class GalleryUtil extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker is already running, so launching again would open a second one.
        if (savedInstanceState != null) return;
        // The caller's "multiple" extra is passed on to the picker, but only the first image is
        // used on return.
        boolean multiple = getIntent().getBooleanExtra("multiple", false);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            startActivityForResult(pick, PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            try {
                startActivityForResult(content, PICK_IMAGE);
            } catch (ActivityNotFoundException e2) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Multi-select pickers may leave getData null and put the images in ClipData instead.
            if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0)
                uri = data.getClipData().getItemAt(0).getUri();
            path = getPath(uri);
        }
        if (path != null) {
            Intent result = new Intent();
            result.putExtra("picturePath", path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * file: URIs give their path directly and content: URIs are looked up in the media DATA
     * column; any other scheme, a query error or a missing column yields null.
     */
    private String getPath(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception ignored) {
        } finally {
            // Closed in finally so the cursor is released on every path.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
