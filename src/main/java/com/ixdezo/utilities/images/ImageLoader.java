/*
 * Shared entry point for image loading. It wraps one Picasso instance, logs each requested URL and
 * each failed load, and hands back Picasso's request builder so callers can configure the request
 * and pick its target.
 */
package com.ixdezo.utilities.images;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.ixdezo.App;
import com.ixdezo.utilities.Logger;

public class ImageLoader {
	public static final ImageLoader self = new ImageLoader();
	public static final Logger logger = Logger.self.create(ImageLoader.class);

	public RequestCreator load(String url) {
		logger.d("loading image: " + url);
		return mPicasso.load(url);
	}

	public void cancelRequest(Target target) {
		mPicasso.cancelRequest(target);
	}

	private ImageLoader() {
		// The Picasso instance is built once, in the singleton's constructor, with a listener that
		// logs failures as warnings.
		mPicasso = new Picasso.Builder(App.self()).listener(new Listener()).build();
	}

	private Picasso mPicasso;

	private static class Listener implements Picasso.Listener {
		@Override
		public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
			logger.w("failed to load image: " + uri + " -> " + exception.getLocalizedMessage());
		}
	}
}
