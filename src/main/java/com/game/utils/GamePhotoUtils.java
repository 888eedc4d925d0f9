/*
 * Starts an image picker that is asked to crop its result, and afterwards decodes the saved image
 * from a Uri. Between the two calls the caller must handle onActivityResult for the same
 * requestCode before decoding the output Uri.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/**
 * 选取并裁剪图片
 */
public class GamePhotoUtils {

	/** 打开系统相册选图并裁剪为width x height，结果写入output */
	public static void pickAndCropImage(Activity activity, Uri output, int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// Aspect equals the output size, so the crop frame keeps that proportion; 300x200 gives a
		// 3:2 frame.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the picker is asked to write the image to
		// output instead of putting a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			// Returns null when the Uri cannot be opened; decodeStream also returns null for data
			// it cannot decode.
			return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
