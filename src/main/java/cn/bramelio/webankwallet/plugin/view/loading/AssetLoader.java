package cn.bramelio.webankwallet.plugin.view.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

class AssetLoader {

    /**
     * The named image from the SDK's assets, or null when it cannot be read.
     */
    public static Drawable getDrawable(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
