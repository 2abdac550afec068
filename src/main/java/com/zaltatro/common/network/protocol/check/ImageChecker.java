package com.zaltatro.common.network.protocol.check;

import android.graphics.BitmapFactory;

import com.zaltatro.common.network.ResponseCheckRules;

/** The body must decode as an image. */
public class ImageChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    @Override
    public ResponseCheckRules.ResponseCheckType getType() {
        return ResponseCheckRules.ResponseCheckType.IMAGE;
    }
}
