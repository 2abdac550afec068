/*
 * Loads an image file as a Bitmap whose decoded size stays near a byte limit given by the caller.
 * loadCompressedBitmap stores that limit in the static maxByteSize and decodes small files
 * directly. Larger files go through compressImage, which first subsamples to about 800 px wide,
 * then asks BitmapUtils for a smaller size if the result is still over the limit. Because the
 * limit is static, concurrent calls share one value.
 */
package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapCompressor {

	private static String TAG = BitmapCompressor.class.getSimpleName();

	//default max bitmap size in bytes
	private static long maxByteSize = 5 * 1024 * 1024; 
	
    public static long smallFileSize = 1 * 1024 * 1024;

	/**
	 * @param localPath
	 * @param maxFileSize
	 * @return Nullable
	 */
	public static Bitmap loadCompressedBitmap(String localPath, long maxFileSize) {
		maxByteSize = maxFileSize;
		
		Bitmap bitmap = null;
		File file = null;
		
		if (null != localPath) {
		    file = new File(localPath);
		}
		
		if (null != localPath && file.exists()) {
			try {
				// Files up to smallFileSize / 10 bytes (104,857) are decoded at full size with no
				// fallback, so this path returns null if decoding fails.
				if (file.length() <= smallFileSize / 10) {
				    return BitmapFactory.decodeFile(localPath);
				} else {
					bitmap = compressImage(localPath);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				DebugLog.logError(TAG, localPath + " compress oom err.");
			}
		}
		// A null path, a missing file, a failed compression or an OutOfMemoryError all end here
		// with a 1×1 ALPHA_8 bitmap.
		if (null == bitmap){
		    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		return bitmap;
	}

	/**
	 *
	 * @param resPath
	 * @param targetWidth
	 * @return Nullable
	 */
	private static Bitmap decodeScaledBitmap(String resPath, int targetWidth) {
		if (targetWidth <= 0)
			return null;

		BitmapFactory.Options targetOpts = new BitmapFactory.Options();
		targetOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(resPath, targetOpts);

		int maxWidth = targetOpts.outWidth;
		if (maxWidth > targetWidth) {
			// The factor is the width ratio rounded: 3000 px wide at target 800 gives round(3.75)
			// = 4.
			targetOpts.inSampleSize = Math.round((float) maxWidth / targetWidth);
		} else {
			targetOpts.inSampleSize = 1;
		}
		targetOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(resPath, targetOpts);
	}

	/**
	 *
	 *
	 * @param filePath
	 * @return
	 */
	private static Bitmap compressImage(String filePath) {
		Bitmap bitmap = null;
		try {
			bitmap = decodeScaledBitmap(filePath, 800);
			if (null == bitmap) {
				return null;
			}
			double originalSize = bitmap.getByteCount();
			
			if(DebugLog.isDebugEnabled()) {
				DebugLog.logDebug(TAG, "compressImage original size:"+(originalSize/1024)+"KB");
			}
			
			if (originalSize > maxByteSize) {
				// Dividing both sides by the square root of the byte ratio shrinks the pixel area
				// by that ratio. For example, 8 MB against a 2 MB limit gives ratio 4, so width
				// and height are halved.
				double ratio = (double) originalSize / maxByteSize;
				double fixedHeight = bitmap.getHeight() / Math.sqrt(ratio);
				double fixedWidth = bitmap.getWidth() / Math.sqrt(ratio);
				bitmap.recycle();
				bitmap = BitmapUtils.decodeFile(filePath, (int) fixedWidth, (int) fixedHeight);
			}
			
			if(DebugLog.isDebugEnabled()) {
				DebugLog.logDebug(TAG, "compressImage handle size:"+(bitmap.getByteCount()/1024)+"KB");
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
