package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 从本地或者URL查找Img
 */
public class GameFindImg {

	/**
	 * 查找本地Bitmap
	 */
	public Bitmap getLocalBitmap(Context context, final String url, int loaderType) {
		StringBuilder path = new StringBuilder();
		if (loaderType == GameConfigs.LOADER_TYPE_AVATAR) {
			path.append("/sdcard/game_sdk/avatar/");
			path.append(GameAuxiliaryUtils.md5(GameIOUtil.getFileName(url)));
		} else if (loaderType == GameConfigs.LOADER_TYPE_SMALL_IMAGE) {
			path.append("/sdcard/game_sdk/simg/");
			path.append(GameAuxiliaryUtils.md5(GameIOUtil.getFileName(url)));
		} else if (loaderType == GameConfigs.LOADER_TYPE_IMAGE) {
			path.append("/sdcard/game_sdk/img/");
			path.append(GameAuxiliaryUtils.md5(GameIOUtil.getFileName(url)));
		} else if (loaderType == GameConfigs.LOADER_TYPE_ME_AVATAR) {
			path.append("/sdcard/game_sdk/avatar/me/");
			path.append(GameAuxiliaryUtils.md5(url));
		}  else {
			path.append("/sdcard/game_sdk/img/");
			path.append(GameAuxiliaryUtils.md5(url));
		}

		File file = new File(path.toString());

		if (file.exists()) {
			return decodeFile(context, path.toString(), loaderType);
		} else return null;
	}

	/**
	 * 远程获取图片
	 */
	public Bitmap fetchRemoteBitmap(Context context, final String imageUrl, int loaderType) {
		Bitmap bitmap = null;
		boolean mounted = GameAuxiliaryUtils.isExternalStorageMounted();

		InputStream urlStream = null;
		try {
			urlStream = this.openUrlStream(GameAuxiliaryUtils.toHttpUrl(imageUrl));
			if (loaderType == GameConfigs.LOADER_TYPE_AVATAR) {
				if (mounted) {
					if (GameAuxiliaryUtils.saveAvatar(urlStream, imageUrl)) {
						bitmap = getLocalBitmap(context, imageUrl, loaderType);
					}
				} else {
					try {
						bitmap = decodeStream(context, urlStream, loaderType);
					} catch (Exception e) {}
				}
			} else if (loaderType == GameConfigs.LOADER_TYPE_IMAGE) {
				if (mounted) {
					if (GameAuxiliaryUtils.saveImage(urlStream, imageUrl)) {
						bitmap = getLocalBitmap(context, imageUrl, loaderType);
					}
				} else {
					try {
						bitmap = decodeStream(context, urlStream, loaderType);
					} catch (Exception e) {}
				}
			} else if (loaderType == GameConfigs.LOADER_TYPE_SMALL_IMAGE) {
				if (mounted) {
					if (GameAuxiliaryUtils.saveSmallImage(urlStream, imageUrl)) {
						bitmap = getLocalBitmap(context, imageUrl, loaderType);
					}
				} else {
					try {
						bitmap = decodeStream(context, urlStream, loaderType);
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GameIOUtil.closeQuietly(urlStream);
		}

		return bitmap;
	}

	private InputStream openUrlStream(final String imageUrl) throws MalformedURLException {
		URL url = new URL(imageUrl);
		InputStream inputStream = null;
		try {
			URLConnection connection = url.openConnection();
			connection.connect();
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Decodes image and scales it to reduce memory consumption
	 */
	public static Bitmap decodeFile(Context context, String filePath, int loaderType) {
		//Decode the bitmap with inSampleSize set
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 先只读出宽高,再按宽高算缩放比例
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = computeSampleSize(options, -1, 128 * 128);

		Bitmap bitmap = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(new File(filePath));
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			GameIOUtil.closeQuietly(inputStream);
		}
		return bitmap;
	}

	public static Bitmap decodeStream(Context context, InputStream inputStream, int loaderType) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 流只能读一次:先读成字节,量过宽高再解码
		byte[] data = GameAuxiliaryUtils.readStreamBytes(inputStream);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = computeSampleSize(options, -1, 128 * 128);
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Compute the sample size as a function of minSideLength
	 * and maxNumOfPixels.
	 * minSideLength is used to specify that minimal width or height of a
	 * bitmap.
	 * maxNumOfPixels is used to specify the maximal size in pixels that is
	 * tolerable in terms of memory usage.
	 *
	 * The function returns a sample size based on the constraints.
	 * Both size and minSideLength can be passed in as -1
	 * which indicates no care of the corresponding constraint.
	 * The functions prefers returning a sample size that
	 * generates a smaller bitmap, unless minSideLength = -1.
	 *
	 * Also, the function rounds up the sample size to a power of 2 or multiple
	 * of 8 because BitmapFactory only honors sample size this way.
	 * For example, BitmapFactory downsamples an image by 2 even though the
	 * request is 3. So we round up the sample size to avoid OOM.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 :
				(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 :
				(int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static Bitmap decodeResource(Context context, int resource){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream inputStream = context.getResources().openRawResource(resource);
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			GameIOUtil.closeQuietly(inputStream);
		}
	}
}
