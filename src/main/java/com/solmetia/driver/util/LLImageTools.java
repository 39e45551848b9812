/*
 * Loads photos scaled down and writes bitmaps out as PNG files; the two static methods share no
 * state.
 */
package com.solmetia.driver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存
 */
public class LLImageTools {

	/** 压缩后长边不超过的像素 */
	private static final int MAX_SIDE = 800;

	/**
	 * 按比例缩小读取图片，长边不超过MAX_SIDE
	 */
	public static Bitmap compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Halve until the long side fits: a 1600x1200 file gives 1600/1=1600 > 800, then
		// 1600/2=800, so sampleSize is 2 and the bitmap comes out 800x600.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以PNG保存为 dir/name.png
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, photoName + ".png"));
			// PNG is lossless, so the quality of 100 has no effect.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
