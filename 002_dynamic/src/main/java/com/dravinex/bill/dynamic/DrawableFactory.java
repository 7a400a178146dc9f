/*
 * Decodes an image stream into a Drawable. When the decoded bitmap carries a valid nine-patch
 * chunk the result is a NinePatchDrawable, and otherwise it is a plain BitmapDrawable.
 */
package com.dravinex.bill.dynamic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

public class DrawableFactory {
	public static final String TAG = DrawableFactory.class.getSimpleName();

	public static Drawable decodeStream(Resources res, InputStream is,
			BitmapFactory.Options opts) throws IOException {
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
		// If decoding fails, BitmapFactory returns null and this call throws NullPointerException.
		byte[] chunk = bmp.getNinePatchChunk();
		Drawable d;
		if (!NinePatch.isNinePatchChunk(chunk)) {
			d = new BitmapDrawable(res, bmp);
		} else {
			Rect pad = new Rect();
			// Each padding edge is a little-endian int from the chunk, for example bytes 2C 01 00
			// 00 at offset 12 give left = 300.
			pad.left = getInt(chunk, 12);
			pad.right = getInt(chunk, 16);
			pad.top = getInt(chunk, 20);
			pad.bottom = getInt(chunk, 24);
			d = new NinePatchDrawable(res, bmp, chunk, pad, null);
		}
		return d;
	}

	// 按小端序读取4字节整数
	private static int getInt(byte[] chunk, int idx) {
		return  (((0x000000ff & chunk[idx+3]) << 8 |
				(0x000000ff & chunk[idx+2])) << 8 |
				(0x000000ff & chunk[idx+1])) << 8 |
				(0x000000ff & chunk[idx+0]) ;
	}
}
