package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片工具: where an image's thumbnail lives, and decoding an image scaled down to a size.
 */
public class EaseImageUtils {

    /**
     * The thumbnail of dir/name is dir/th + name.
     */
    public static String getThumbnailImagePath(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        File file = new File(imagePath);
        String parent = file.getParent();
        String thumb = "th" + file.getName();
        return parent == null ? thumb : parent + File.separator + thumb;
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
