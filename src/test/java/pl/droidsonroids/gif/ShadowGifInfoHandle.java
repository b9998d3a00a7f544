package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of android-gif-drawable: its native decoder (libpl_droidsonroids_gif.so) is built
 * for phones only, so on the host the library loads nothing and opens no file, refusing each as
 * not a GIF. GifImageView then shows the file as a plain ImageView does (a GIF, its first frame).
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String filePath) throws GifIOException {
        throw GifIOException.fromCode(GifError.NOT_GIF_FILE.getErrorCode());
    }
}
