/*
 * Converts dp to pixels, rounding to the nearest pixel, and loads an asset image scaled to a size
 * given in dp.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ResourceUtils {

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds; 15 dp at density 1.5 gives 22.5 + 0.5, stored as
		// 23.
		return (int) (dp * scale + 0.5f);
	}

	public static Bitmap loadScaledBitmap(Context context, String asset, int width, int height) {
		Bitmap bitmap = ((BitmapDrawable) AssetLoader.getDrawable(context, asset)).getBitmap();
		// Width and height are in dp and converted here; a 30 by 30 request at density 2 yields a
		// bitmap of 60 by 60 pixels.
		return Bitmap.createScaledBitmap(bitmap, dpToPx(context, width), dpToPx(context, height), true);
	}
}
