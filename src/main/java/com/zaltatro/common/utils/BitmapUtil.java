package com.zaltatro.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures to and from files and URLs (share images, avatars, skins), and the crops and scales the
 * dialogs and share cards make. A null picture or a failed read gives null (or false).
 */
public class BitmapUtil {
	/** The quality saveBitmap writes JPEG with. */
	public static final int DEFAULT_QUALITY = 85;

	private BitmapUtil() {
	}

	public static Bitmap decodeFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeFile(path);
	}

	/** The picture at an http(s) URL, read with the given connect and read timeout (ms). */
	public static Bitmap downloadBitmap(String url, int timeoutMillis) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean saveBitmapWithQuality(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		return saveBitmapWithQuality(bitmap, path, format, DEFAULT_QUALITY);
	}

	public static boolean saveBitmapAtFullQuality(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		return saveBitmapWithQuality(bitmap, path, format, 100);
	}

	/** Copies the stream into the file; false when it could not be written. The stream is closed. */
	public static boolean writeStreamToFile(File file, InputStream in) {
		if (file == null || in == null) {
			return false;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(in);
		}
	}

	/** Decodes src and writes it to dst in the format; returns dst, or null when src can't be read. */
	public static String compressImageFile(String src, String dst, Bitmap.CompressFormat format) {
		Bitmap bitmap = decodeFile(src);
		if (bitmap == null) {
			return null;
		}
		boolean saved = saveBitmap(bitmap, dst, format);
		bitmap.recycle();
		return saved ? dst : null;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The largest centred part of the bitmap with the width:height ratio, scaled to that size. */
	public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		float ratio = (float) width / height;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		int ch = Math.round(w / ratio);
		if (ch > h) {
			ch = h;
			cw = Math.round(h * ratio);
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/**
	 * Keeps the top heightRate of the picture (rate of its height) and the left widthRate of its
	 * width, then scales that by scale.
	 */
	public static Bitmap cropAndScaleBitmap(Bitmap bitmap, float heightRate, float widthRate, float scale) {
		if (bitmap == null) {
			return null;
		}
		int w = Math.max(1, Math.min(bitmap.getWidth(), Math.round(bitmap.getWidth() * widthRate)));
		int h = Math.max(1, Math.min(bitmap.getHeight(), Math.round(bitmap.getHeight() * heightRate)));
		Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, w, h);
		if (scale == 1.0f) {
			return cropped;
		}
		return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}

	/** The picture with its corners rounded by radius pixels. */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The colour skin that suits the picture: its average colour's hue in eight steps (0 red, 1
	 * orange, ... 7 purple), or -1 for a grey picture or none.
	 */
	public static int getDominantColorIndex(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return -1;
		}
		long r = 0, g = 0, b = 0;
		int n = 0;
		int stepX = Math.max(1, bitmap.getWidth() / 32);
		int stepY = Math.max(1, bitmap.getHeight() / 32);
		for (int y = 0; y < bitmap.getHeight(); y += stepY) {
			for (int x = 0; x < bitmap.getWidth(); x += stepX) {
				int c = bitmap.getPixel(x, y);
				r += Color.red(c);
				g += Color.green(c);
				b += Color.blue(c);
				n++;
			}
		}
		float[] hsv = new float[3];
		Color.RGBToHSV((int) (r / n), (int) (g / n), (int) (b / n), hsv);
		if (hsv[1] < 0.15f) {
			return -1;
		}
		return ((int) (hsv[0] / 45f)) % 8;
	}
}
