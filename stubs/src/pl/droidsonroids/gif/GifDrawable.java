/*
 * Stand-in for android-gif-drawable (a native GIF decoder with no JVM build): it shows the GIF's
 * first frame, decoded by Android's BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Never animates and lacks Animatable, unlike the library's GifDrawable.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		super(decode(assets, assetName));
	}

	private static Bitmap decode(AssetManager assets, String assetName) throws IOException {
		InputStream in = assets.open(assetName);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + assetName);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
