package com.android.filecache.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.filecache.VCacheSDK;
import com.android.filecache.VImageLoader;
import com.android.filecache.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.HashMap;

/**
 * Handles fetching an image from a URL and showing it in this view, with an
 * optional average color shown while the image is loading.
 */

@SuppressWarnings("deprecation")
public class VNetworkImageView extends ImageView {
	private final static String TAG = "VNetworkImageView";
	private static final String PARENT = ImageView.class.getName();
	private HashMap<String, Object> tagMap;
	/** The URL of the network image to load */
	private String mUrl;

	@SuppressWarnings("unused")
	public int index = 0;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	private int mDefaultImageId;
	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int mErrorImageId;

	private boolean isNetCapacityEnable = true;
	/** Local copy of the ImageLoader. */
	private VImageLoader mImageLoader;
	/** Current ImageContainer. (either in-flight or finished) */
	private ImageContainer mImageContainer;
	private ColorDrawable colorDrawable = new ColorDrawable();
	private long delayLoadTime = 0;
	private Thread currentLoadThread;
	private boolean isSleeping = false;
	private String aveColorAarrggbb;

	public VNetworkImageView(Context context) {
		super(context);
	}

	public VNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultImageId = 0;
	}

	public VNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDefaultImageId = 0;
	}

	public void setTagObj(String key, Object value) {
		// The map is created on first use. Get and remove return null while it doesn't exist.
		if (tagMap == null) {
			tagMap = new HashMap<String, Object>();
		}

		tagMap.put(key, value);
	}

	public Object getTagObj(String key) {
		if (tagMap != null) {
			return tagMap.get(key);
		}

		return null;
	}

	public Object removeTagObj(String key) {
		if (tagMap != null) {
			return tagMap.remove(key);
		}

		return null;
	}

	public void cleanTagObj() {
		tagMap = null;
	}

	private Bitmap bitmapHandler = null;

	/**
	 * Calls coming from ImageView itself only update the image; calls from
	 * elsewhere also stop network loading for this view.
	 */
	private void onUserSetImage(Object obj) {
		// Any ImageView frame on the stack means ImageView itself called back into an overridden
		// setter. For example, setImageReal calls super.setImageBitmap, which may go on to call
		// setImageDrawable. Such calls only update the image, so network loading stays enabled.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement rowData : stackTrace) {
			if (PARENT.equals(rowData.getClassName())) {
				this.setImageReal(obj);
				return;
			}
		}
		// Every other call comes from outside the view. It turns network loading off and cancels
		// the request, so a later response cannot overwrite the caller's image. Only setImageUrl
		// turns loading back on.
		isNetCapacityEnable = false;
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		setImageReal(obj);
	}

	private boolean isInLayoutPass = false;

	private void setImageReal(Object obj) {
		if (obj == null) {
			super.setImageBitmap(null);
		} else if (obj instanceof Bitmap) {
			super.setImageBitmap((Bitmap) obj);
		} else if (obj instanceof Drawable) {
			super.setImageDrawable((Drawable) obj);
		} else if (obj instanceof Integer) {
			super.setImageResource((Integer) obj);
		} else if (obj instanceof Uri) {
			super.setImageURI((Uri) obj);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		onUserSetImage(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		onUserSetImage(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		onUserSetImage(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		onUserSetImage(uri);
	}

	public void setImageUrl(String url, String aveColorAarrggbb) {
		setImageUrl(url, aveColorAarrggbb, VCacheSDK.imageLoader);
	}

	public void setDelayLoadNetworkImage(long delay_millisecond) {
		this.delayLoadTime = delay_millisecond;
	}

	/**
	 * Sets the URL of the image that should be loaded into this view and
	 * starts loading it if the view's size is known.
	 *
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param aveColorAarrggbb
	 *            Color shown while the image is loading, may be null.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, String aveColorAarrggbb,
			VImageLoader imageLoader) {
		// An invalid URL changes nothing, so any earlier URL and its load stay in effect.
		if (!Utils.isNetworkUrl(url)) {
			Log.v(TAG, "VNetworkImageView url is invalid:" + url);
			return;
		}
		mUrl = url;
		updateAvecolor(aveColorAarrggbb);
		mImageLoader = imageLoader;
		// This re-enables loading after a user-set image or a detach.
		isNetCapacityEnable = true;
		// The URL has potentially changed. See if we need to load it.
		isInLayoutPass = false;
		loadImageIfNecessary();
	}

	private void updateAvecolor(String aveColorAarrggbb) {
		do {
			if (aveColorAarrggbb == null) {
				break;
			}

			// Every "0x" and "#" is stripped, wherever it appears. The remaining length picks the
			// expansion. For example, "#abc" becomes "ffaabbcc", "1abc" becomes "11aabbcc",
			// "12345" becomes "ff012345" and "1234567" becomes "01234567".
			String string = aveColorAarrggbb.replace("0x", "");
			string = string.replace("#", "");
			int length = string.length();
			String argb;
			switch (length) {
			case 0:
			case 1:
			case 2:
				argb = "00000000";
				break;
			case 3:
				// rgb
				StringBuilder temp = new StringBuilder();
				temp.append("ff");
				for (int i = 0; i < 3; i++) {
					temp.append(string.charAt(i));
					temp.append(string.charAt(i));
				}
				argb = temp.toString();
				break;
			case 4:
				// argb
				temp = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					temp.append(string.charAt(i));
					temp.append(string.charAt(i));
				}
				argb = temp.toString();
				break;
			case 5:
				// rgb
				argb = "ff0" + string;
				break;
			case 6:
				// rgb
				argb = "ff" + string;
				break;
			case 7:
				// argb
				string = "0" + string;
			// Case 7 has no break, so the zero-padded string falls into case 8.
			case 8:
				// argb
				argb = string;
				break;
			default:
				// More than 8 digits gives null, which makes isAveColorValid false.
				argb = null;
				break;
			}
			this.aveColorAarrggbb = argb;
			return;
		} while (false);
		this.aveColorAarrggbb = null;
	}

	/**
	 * Sets the default image resource ID to be used for this view until the
	 * attempt to load it completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event
	 * that the image requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 */
	private void loadImageIfNecessary() {
		if (!isNetCapacityEnable) {
			return;
		}

		int width = getWidth();
		int height = getHeight();
		// if the view's bounds aren't known yet, hold off on loading the image.
		boolean isFullyWrapContent = false;
		if (getLayoutParams() != null
				&& getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
				&& getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			isFullyWrapContent = true;
		}
		// Both sizes are zero before the first layout. Loading waits for onLayout unless both
		// dimensions are WRAP_CONTENT.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			// Same URL with a live bitmap means nothing is reloaded; only the listener is
			// notified.
			if (mImageContainer.getRequestUrl().equals(mUrl)
					&& bitmapHandler != null && !bitmapHandler.isRecycled()) {
				// if the request is from the same URL, return.
				if (null != onLoadedListener) {
					onLoadedListener.onLoaded(this);
				}
				return;
			} else if (mImageContainer.getRequestUrl().equals(mUrl)
					&& mImageContainer.getBitmap() == null) {
				// The request for this URL is still in flight: let it finish.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's
				// fetching a different URL.
				mImageContainer.cancelRequest();
				setDefaultImageOrNull();
			}
		} else {
			setDefaultImageOrNull();
		}

		if (isSleeping && delayLoadTime > 0) {
			isSleeping = false;
			// Interrupts the thread of the previous task while it waits out its delay. That task
			// then finds its url no longer equals mUrl and returns without loading.
			currentLoadThread.interrupt();
		}
		// After the optional delay, try the cache first and otherwise
		// request the image from the network.
		Utils.asyncTaskExec(new AsyncTask<Object, Void, ImageContainer>() {
			// The URL is captured when the task is created. Both phases compare it with mUrl, so a
			// task is dropped if setImageUrl is called again or the view is detached (mUrl becomes
			// "") before it finishes.
			String url = mUrl;

			@Override
			protected ImageContainer doInBackground(Object... params) {
				currentLoadThread = Thread.currentThread();
				isSleeping = true;
				Utils.sleep(delayLoadTime);
				isSleeping = false;
				ImageContainer imageContainer = null;
				if (!isNetCapacityEnable || !url.equals(mUrl)) {
					return imageContainer;
				}
				imageContainer = mImageLoader.getCacheImageContainer(mUrl);
				return imageContainer;
			}

			@Override
			protected void onPostExecute(ImageContainer result) {
				if (!isNetCapacityEnable || !url.equals(mUrl)) {
					return;
				}
				if (result != null) {
					// A cache hit is delivered as immediate. A miss starts a network request
					// through mImageLoader.get.
					imageListener.onResponse(result, true);
					mImageContainer = result;
				} else {
					if (null != mImageContainer) {
						mImageContainer.cancelRequest();
						mImageContainer = null;
					}
					ImageContainer newContainer = mImageLoader.get(url,
							imageListener);

					// Update the ImageContainer to be the new request.
					mImageContainer = newContainer;
				}
			}

		});
	}

	/**
	 * 
	 * @return true->aveColor已经允许使用
	 */
	private boolean isAveColorValid() {
		// The color needs a non-empty URL as well. After detach, mUrl is "", so the color is never
		// shown again.
		return !TextUtils.isEmpty(aveColorAarrggbb)
				&& !TextUtils.isEmpty(mUrl);
	}

	private void setDefaultImageOrNull() {
		if (isAveColorValid()) {
			try {
				colorDrawable.setColor(Color.parseColor("#"
						+ aveColorAarrggbb));
				setImageReal(colorDrawable);
			} catch (Exception e) {
			}
			return;
		}
		if (mDefaultImageId != 0) {
			setImageReal(mDefaultImageId);
		} else {
			setImageReal(null);
		}
	}

	public Bitmap getBitmapColor() {
		Bitmap bitmap = null;
		try {
			if (!isAveColorValid()) {
				return null;
			}
			String color = aveColorAarrggbb;
			int sourceW = this.getWidth();
			int sourceH = this.getHeight();

			if (sourceH == 0 || sourceW == 0) {
				return null;
			}
			int normalRatioW, normalRatioH;

			switch (this.getScaleType()) {
			case FIT_START:
			case FIT_END:
			case FIT_CENTER:
				int d = divisor(sourceW, sourceH);
				normalRatioW = sourceW / d;
				normalRatioH = sourceH / d;
				break;
			}
			// The digits are read from the end, two at a time. For "80ff0010", A is 10, B is 00, C
			// is ff and D is 80. So drawARGB gets alpha 80, red ff, green 00, blue 10.
			int ALength = color.length();
			int A = Integer.parseInt(
					color.substring(ALength - 2, ALength), 16);
			int B = Integer.parseInt(color.substring(ALength - 4,
					ALength - 2), 16);
			int C = Integer.parseInt(color.substring(ALength - 6,
					ALength - 4), 16);
			int D = Integer.parseInt(color.substring(0, ALength - 6), 16);

			bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(D, C, B, A);
			return bitmap;
		} catch (OutOfMemoryError e) {
			// Running out of memory while creating the bitmap returns null instead of failing.
			System.gc();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Euclid's greatest common divisor. For example, divisor(12, 8) gives 12 % 8 = 4, then
	 * divisor(8, 4) returns 4. If m is 0, it returns 1.
	 */
	public static int divisor(int n, int m) {
		if (m == 0) {
			return 1;
		}
		int rem = n % m;
		if (rem == 0) {
			return m;
		}
		return divisor(m, rem);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (!isNetCapacityEnable) {
				super.onDraw(canvas);
				return;
			}
			// While network loading is on, drawing is skipped only for a loaded bitmap that has
			// been recycled since. Exceptions from drawing are swallowed.
			if (isAveColorValid()
					|| bitmapHandler == null || !bitmapHandler.isRecycled()) {
				super.onDraw(canvas);
				return;
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		isInLayoutPass = true;
		loadImageIfNecessary();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (isNetCapacityEnable) {
			if (mImageContainer != null) {
				// If the view was bound to an image request, cancel it.
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
		}
		// After detach, no loading happens until setImageUrl is called again.
		isNetCapacityEnable = false;
		setImageReal(null);
		bitmapHandler = null;
		mUrl = "";
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * Callback notified when a VNetworkImageView has finished loading its
	 * image.
	 */
	public interface OnLoadedListener {
		/**
		 * Notify the successful loading of a VNetworkImageView.
		 */
		abstract void onLoaded(VNetworkImageView view);
	}

	/**
	 * The callback to trigger when the loading of a VNetworkImageView is complete.
	 */
	private OnLoadedListener onLoadedListener;

	/**
	 * Set a listener to receive callbacks when the image is completely loaded.
	 *
	 * @param listener
	 */
	public void setOnLoadedListener(OnLoadedListener listener) {
		this.onLoadedListener = listener;
	}

	private ImageListener imageListener = new ImageListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// With no error image set, the current image stays. The failed request is dropped,
			// so a later layout or setImageUrl loads the URL again.
			mImageContainer = null;
			if (mErrorImageId != 0) {
				setImageReal(mErrorImageId);
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			// With no bitmap and no default image, the current placeholder is kept.
			if (response.getBitmap() == null && mDefaultImageId == 0) {
				return;
			}

			// Responses for a URL other than the current one are ignored.
			if (!mUrl.equals(response.getRequestUrl())) {
				return;
			}

			// An immediate response during a layout pass is handled again
			// as a non-immediate one.
			if (isImmediate && isInLayoutPass) {
				onResponse(response, false);
				return;
			}

			if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
				bitmapHandler = response.getBitmap();
				setImageReal(bitmapHandler);
			} else if (mDefaultImageId != 0) {
				setImageReal(mDefaultImageId);
			} else {
				setImageReal(null);
			}
			if (null != onLoadedListener) {
				onLoadedListener.onLoaded(VNetworkImageView.this);
			}
		}
	};
}
