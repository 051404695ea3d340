// Replaces the in-house com.core.sdk framework: common intents.
package com.core.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentUtil {

    public static Intent createBrowserIntent(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }

    /** Camera capture into the given file path. */
    public static Intent createPhotoTakeIntent(String path) {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return it;
    }

    public static Intent createPhotoPickerIntent() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        return it;
    }
}
