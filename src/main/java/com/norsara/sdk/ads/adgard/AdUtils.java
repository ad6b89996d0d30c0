/*
 * Static helpers for the ad SDK, plus a read-only ad record built from JSON. loadNinePatchDrawable
 * calls loadBitmapFromAssets, which hands the asset stream to decodeNinePatch. That method reads
 * the PNG's one-pixel border, builds a nine-patch chunk with writeIntToStream and
 * setNinePatchPadding, and attaches the chunk to a cropped copy. loadNinePatchDrawable then reads
 * the padding back from the same byte offsets. The other static methods stand alone: file reading,
 * HTTP request-line building, method-name checks, a connectivity check and manifest lookups.
 */
package com.norsara.sdk.ads.adgard;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.norsara.sdk.ads.AdType;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;

public class AdUtils {

	/**
	 * Builds an int from four bytes, lowest first, masking each with 0xFF so a negative byte can't
	 * sign-extend into the high bits; bytes 05 00 00 00 give 5.
	 */
	private static int readLittleEndianInt(byte[] arr, int index) {
		return (arr[index] & 0xFF) | ((arr[index + 1] & 0xFF) << 8)
				| ((arr[index + 2] & 0xFF) << 16)
				| ((arr[index + 3] & 0xFF) << 24);
	}

	/**
	 * Decode Bitmap.For ninepatch file, we must handle ninepatch different from
	 * normal png
	 */
	public static Bitmap decodeNinePatch(InputStream is) {
		// If the stream can't be decoded, bitmap is null and getWidth throws; the catch below
		// swallows this, so null is returned.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// The chunk is laid out as little-endian ints: 32 header bytes, then x divisions, y
			// divisions and one color entry per region. Header bytes 0 to 3 and the padding at 12
			// to 27 are filled in later, so the placeholders must start as zeros.
			ByteArrayOutputStream base = new ByteArrayOutputStream();
			// reserve space for the chunk header
			for (int i = 0; i < 32; i++) {
				base.write(0);
			}
			// calculate x-axis divide
			int[] temp = new int[w - 2];
			// Reads the top border row without its corners, so temp[i] is image column i+1; a
			// width of 10 gives 8 entries.
			bitmap.getPixels(temp, 0, w, 1, 0, w - 2, 1);
			boolean startWithColor = false, endWithColor = false;
			if (temp[0] == Color.BLACK) {
				startWithColor = true;
			}
			if (temp[temp.length - 1] == Color.BLACK) {
				endWithColor = true;
			}
			// Each change from the previous pixel value writes a boundary, starting from 0 so a
			// leading transparent run adds nothing. Black at indices 2 to 4 of 8 writes 2 and 5,
			// so x_div_count is 2.
			int x_last_color = 0, x_div_count = 0;
			for (int i = 0; i < temp.length; i++) {
				if (x_last_color != temp[i]) {
					x_div_count++;
					writeIntToStream(base, i);
					x_last_color = temp[i];
				}
			}
			// A black run that reaches the last pixel has no closing change, so its end,
			// temp.length, is written here.
			if (endWithColor) {
				x_div_count++;
				writeIntToStream(base, temp.length);
			}
			// The number of regions is boundaries plus one, minus one for each edge that a black
			// run touches; in the 2-and-5 example neither edge is black, so div_size is 3.
			int div_size = x_div_count + 1;
			if (startWithColor) {
				div_size--;
			}
			if (endWithColor) {
				div_size--;
			}
			// calculate y-axis divide
			temp = new int[h - 2];
			startWithColor = endWithColor = false;
			// Stride 1 with a 1 by (h-2) area reads the left border column from row 1 down.
			bitmap.getPixels(temp, 0, 1, 0, 1, 1, h - 2);
			if (temp[0] == Color.BLACK) {
				startWithColor = true;
			}
			if (temp[temp.length - 1] == Color.BLACK) {
				endWithColor = true;
			}
			int y_last_color = 0, y_div_count = 0;
			for (int i = 0; i < temp.length; i++) {
				if (y_last_color != temp[i]) {
					y_div_count++;
					writeIntToStream(base, i);
					y_last_color = temp[i];
				}
			}
			if (endWithColor) {
				y_div_count++;
				writeIntToStream(base, temp.length);
			}
			int y_size = y_div_count + 1;
			if (startWithColor) {
				y_size--;
			}
			if (endWithColor) {
				y_size--;
			}
			// The total number of color entries is x regions times y regions, so 3 by 3 gives 9.
			div_size *= y_size;

			for (int i = 0; i < div_size; i++) {
				writeIntToStream(base, 1);
			}

			byte[] array = base.toByteArray();
			// write divide size,for 9-path draw use.
			array[0] = (byte) 0x01; // wasDeserialized
			// The (byte) casts keep only the low eight bits, so a count above 255 is truncated.
			array[1] = (byte) x_div_count; // mDivX.length
			array[2] = (byte) y_div_count; // mDivY.length
			array[3] = (byte) div_size; // mColor.length

			// write padding data
			setNinePatchPadding(bitmap, array);

			// If the platform rejects the assembled chunk, the bordered bitmap is returned as
			// decoded, with no chunk.
			if (NinePatch.isNinePatchChunk(array)) {
				Bitmap copy = Bitmap.createBitmap(bitmap, 1, 1,
						bitmap.getWidth() - 2, bitmap.getHeight() - 2);
				// The chunk is set on a private field by reflection. Where the field is absent,
				// the exception is caught and logged, and the original is returned unrecycled.
				Field mNinePatchChunk = copy.getClass().getDeclaredField(
						"mNinePatchChunk");
				mNinePatchChunk.setAccessible(true);
				mNinePatchChunk.set(copy, array);
				bitmap.recycle();
				bitmap = copy;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null when the asset can't be opened or decoded. A bitmap without a chunk becomes a
	 * plain BitmapDrawable.
	 */
	public static Drawable loadNinePatchDrawable(Context context, String filePath) {
		Bitmap bitmap = loadBitmapFromAssets(context, filePath);
		Drawable d = null;
		if (bitmap != null) {
			if (bitmap.getNinePatchChunk() == null) {
				d = new BitmapDrawable(context.getResources(), bitmap);
			} else {
				Rect padding = new Rect();
				byte[] chunk = bitmap.getNinePatchChunk();
				// Offsets 12, 16, 20 and 24 are where setNinePatchPadding stores left, right, top
				// and bottom.
				padding.left = readLittleEndianInt(chunk, 12);
				padding.right = readLittleEndianInt(chunk, 16);
				padding.top = readLittleEndianInt(chunk, 20);
				padding.bottom = readLittleEndianInt(chunk, 24);

				d = new NinePatchDrawable(context.getResources(), bitmap,
						bitmap.getNinePatchChunk(), padding, null);
			}
		}

		return d;
	}

	/**
	 * Only parseAd writes these fields; the class offers getters and no setters.
	 */
	private int id;

	private String title;

	private String desc;

	private String iconUrl;

	private String imageUrl;

	private String clickUrl;

	private String impressUrl;

	private String downloadUrl;

	private String installUrl;

	/**
	 * Returns null when AdType.valueOf gives null for ad_type. Missing keys fall back to optInt's
	 * 0 and optString's empty string, so an ad with no click_url still parses.
	 */
	public static AdUtils parseAd(JSONObject jsonObject) {
		AdUtils ad = null;

		int adTypeValue = jsonObject.optInt("ad_type");
		AdType adType = AdType.valueOf(adTypeValue);
		if (adType != null) {
			int id = jsonObject.optInt("id");
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("desc");
			String pkg = jsonObject.optString("pkg");
			String iconUrl = jsonObject.optString("icon_url");
			String imageUrl = jsonObject.optString("image_url");
			String clickUrl = jsonObject.optString("click_url");

			String impressUrl = jsonObject.optString("impress_track_url");
			String downloadUrl = jsonObject.optString("download_track_url");
			String installUrl = jsonObject.optString("insall_track_url");

			ad = new AdUtils();

			ad.id = id;
			ad.title = title;
			ad.desc = desc;
			ad.iconUrl = iconUrl;
			ad.imageUrl = imageUrl;
			ad.clickUrl = clickUrl;

			ad.impressUrl = impressUrl;
			ad.downloadUrl = downloadUrl;
			ad.installUrl = installUrl;

		}
		return ad;
	}

	/**
	 * Returns null for a null, missing or non-regular file, when the stream can't be opened, or on
	 * a read error. The charset is the file.encoding property, or utf-8 if that is unset. Text is
	 * copied 4096 chars at a time until read returns -1, and the stream is closed once opened.
	 */
	public static String readTextFile(File file) {
		String readText = null;
		if (file != null && file.exists() && file.isFile()) {
			FileInputStream stream = openFileStream(file);

			if (stream != null) {
				try {
					String encoding = null;
					if (TextUtils.isEmpty(encoding)) {
						encoding = System.getProperty("file.encoding", "utf-8");
					}
					InputStreamReader reader = new InputStreamReader(stream,
							encoding);
					StringWriter writer = new StringWriter();
					char[] buffer = new char[4096];
					int length = reader.read(buffer);
					while (length > 0) {
						writer.write(buffer, 0, length);
						length = reader.read(buffer);
					}
					readText = writer.toString();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(stream);
				}
			}
		}

		return readText;
	}

	public static String readTextFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		return readTextFile(new File(filePath));
	}

	/**
	 * Gives the encoded path, with '?' and the encoded query added only when a query exists; path
	 * /a/b with query x=1 yields /a/b?x=1.
	 */
	public static String buildRequestTarget(HttpUrl url) {
		String target = url.encodedPath();

		String query = url.encodedQuery();
		if (query != null) {
			target += ('?' + query);
		}

		return target;
	}

	/**
	 * Joins method, target and version with single spaces; a direct GET for path /p gives "GET /p
	 * HTTP/1.1".
	 */
	public static String buildRequestLine(Request request, Proxy.Type proxyType) {
		StringBuilder builder = new StringBuilder();
		builder.append(request.method());
		builder.append(' ');

		// 经 HTTP 代理的非 HTTPS 请求使用完整 URL
		if (!request.isHttps() && proxyType == Proxy.Type.HTTP) {
			builder.append(request.url()); // request.url
		} else {
			// 只写路径和查询参数
			builder.append(buildRequestTarget(request.url()));
		}

		builder.append(" HTTP/1.1");

		return builder.toString();
	}

	/**
	 * Reads the bottom border row and right border column without their corners. Left and top are
	 * the index of the first black pixel. Right and bottom are temp.length - i - 2 for the last
	 * black index i, so 8 entries with the last black at 5 give 1. An edge with no black keeps the
	 * reserved zeros.
	 */
	private static void setNinePatchPadding(Bitmap bitmap, byte[] local_padding) {
		int[] temp = new int[bitmap.getWidth() - 2];
		bitmap.getPixels(temp, 0, temp.length, 1, bitmap.getHeight() - 1,
				temp.length, 1);
		for (int i = 0; i < temp.length; i++) {
			if (Color.BLACK == temp[i]) {
				writeIntLittleEndian(local_padding, 12, i);
				break;
			}
		}
		for (int i = temp.length - 1; i >= 0; i--) {
			if (Color.BLACK == temp[i]) {
				writeIntLittleEndian(local_padding, 16, temp.length - i - 2);
				break;
			}
		}
		temp = new int[bitmap.getHeight() - 2];
		bitmap.getPixels(temp, 0, 1, bitmap.getWidth() - 1, 1, 1, temp.length);
		for (int i = 0; i < temp.length; i++) {
			if (Color.BLACK == temp[i]) {
				writeIntLittleEndian(local_padding, 20, i);
				break;
			}
		}
		for (int i = temp.length - 1; i >= 0; i--) {
			if (Color.BLACK == temp[i]) {
				writeIntLittleEndian(local_padding, 24, temp.length - i - 2);
				break;
			}
		}
	}

	/**
	 * A null argument is ignored, and failures on close are printed and swallowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the least significant byte first, since OutputStream.write keeps only the low eight
	 * bits of its argument; 5 becomes 05 00 00 00.
	 */
	private static void writeIntToStream(OutputStream os, int value)
			throws IOException {
		os.write(0x000000FF & value);
		os.write((0x0000FF00 & value) >> 8);
		os.write((0x00FF0000 & value) >> 16);
		os.write(value >>> 24);
	}

	/**
	 * Uses the same byte order as writeIntToStream but patches the array in place; offset+3 must
	 * lie within the array.
	 */
	private static void writeIntLittleEndian(byte[] targetByteArray, int offset,
			int value) {
		targetByteArray[offset] = (byte) value;
		targetByteArray[offset + 1] = (byte) (value >> 8);
		targetByteArray[offset + 2] = (byte) (value >> 16);
		targetByteArray[offset + 3] = (byte) (value >> 24);
	}

	/**
	 * True only when a ConnectivityManager exists, it reports an active network, and that network
	 * is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isConnected();
			}
		}
		return false;
	}

	/**
	 * Load bitmap from assets
	 */
	public static Bitmap loadBitmapFromAssets(Context context, String filePath) {
		Bitmap bm = null;
		try {
			InputStream is = context.getAssets().open(filePath);
			bm = decodeNinePatch(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}

	private static FileInputStream openFileStream(File file) {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * The check is case-sensitive, and a null name throws NullPointerException.
	 */
	public static boolean isKnownHttpMethod(String httpMethod) {
		return isBodyMethod(httpMethod) || httpMethod.equals("OPTIONS")
				|| httpMethod.equals("DELETE")
				|| httpMethod.equals("PROPFIND")
				|| httpMethod.equals("MKCOL") || httpMethod.equals("LOCK");
	}

	public static boolean isBodyMethod(String httpMethod) {
		return httpMethod.equals("POST") || httpMethod.equals("PUT")
				|| httpMethod.equals("PATCH")
				|| httpMethod.equals("PROPPATCH") || httpMethod.equals("REPORT");
	}

	public static String getAdwoMissingMessage() {
		return String.format(
				"You haven't integrated %s in your project or it is a wrong version, Adwo ads will not be showed!",
				"Adwo_Android_SDK6.2.jar HapticMediaSync-v1.4.10");
	}

	/**
	 * check if activity registered
	 */
	public static boolean isActivityRegistered(Context context,
			String className) {
		// Class.forName is tried first. Only a class that loads is then looked up in
		// PackageManager under this package's ComponentName, and NameNotFoundException gives
		// false.
		boolean isLoaded = false;
		try {
			Class.forName(className);
			isLoaded = true;
		} catch (ClassNotFoundException e) {
		}

		if (isLoaded) {
			ComponentName comp = new ComponentName(context, className);
			try {
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(comp, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * check if service registered
	 */
	public static boolean isServiceRegistered(Context context, String className) {
		// Runs the same two-step check as isActivityRegistered, using service info.
		boolean isLoaded = false;
		try {
			Class.forName(className);
			isLoaded = true;
		} catch (ClassNotFoundException e) {
		}

		if (isLoaded) {
			ComponentName comp = new ComponentName(context, className);
			try {
				PackageManager pm = context.getPackageManager();
				pm.getServiceInfo(comp, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		return true;
	}

	public static boolean isReceiverRegistered(Context context,
			String className) {
		// Runs the same two-step check as isActivityRegistered, using receiver info.
		boolean isLoaded = false;
		try {
			Class.forName(className);
			isLoaded = true;
		} catch (ClassNotFoundException e) {
		}

		if (isLoaded) {
			ComponentName comp = new ComponentName(context, className);
			try {
				PackageManager pm = context.getPackageManager();
				pm.getReceiverInfo(comp, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 广告项目ID
	 */
	public final int getId() {
		return id;
	}

	/**
	 * 广告标题
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * 广告描述
	 */
	public final String getDesc() {
		return desc;
	}

	/**
	 * 应用图标
	 */
	public final String getIconUrl() {
		return iconUrl;
	}

	/**
	 * 广告图片
	 */
	public final String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 点击页面跳转地址
	 */
	public final String getClickUrl() {
		return clickUrl;
	}

	public final String getImpressUrl() {
		return impressUrl;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getInstallUrl() {
		return installUrl;
	}
}
