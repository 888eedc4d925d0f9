/*
 * Scales a bitmap to exact dimensions and clips a bitmap to rounded corners, returning the bitmap
 * that Bitmap.createBitmap produces.
 */
package com.game.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片缩放与圆角
 */
public class GameImageUtil {

	/** 缩放到width x height */
	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		Matrix matrix = new Matrix();
		// The axes scale separately, so the aspect ratio is not kept: 200x100 scaled to 100x100
		// gives factors 0.5 and 1.0; filter true smooths the result.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆角 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// The rounded rect drawn first acts as a mask, and SRC_IN keeps source pixels only where
		// the mask is opaque, so the corners of the ARGB_8888 output stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
