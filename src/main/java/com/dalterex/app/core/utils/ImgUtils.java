package com.dalterex.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;

import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.utils.VPlayerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImgUtils {

    private static final String TAG = "ImgUtils";

    /** Longest side of a MINI_KIND video frame, as in ThumbnailUtils. */
    private static final int MINI_KIND_MAX_SIDE = 512;

    /**
     * Writes the bitmap to path; see {@link VPlayerUtil#saveBitmapToFile(Bitmap, String)}.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return VPlayerUtil.saveBitmapToFile(bitmap, path);
    }

    public static void saveBytesToFile(byte[] data, String path) {
        if (data == null || StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            VLog.e(TAG, "saveBytesToFile failed: " + path, e);
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /**
     * Decodes the image subsampled by a power of two so it is no smaller than width x height.
     * With isExtract it is then centre-cropped and scaled to exactly width x height. Returns null
     * when the file cannot be decoded; an OutOfMemoryError is left to the caller.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height, boolean isExtract) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap != null && isExtract && width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * Decodes the image and scales it, keeping its aspect ratio, to fit within width x height.
     * Returns null when it cannot be decoded or memory runs out.
     */
    public static Bitmap getImageScale(String path, int width, int height) {
        try {
            Bitmap bitmap = decodeSampled(path, width, height);
            return scaleToFit(bitmap, width, height);
        } catch (OutOfMemoryError e) {
            VLog.e(TAG, "getImageScale out of memory: " + path);
            return null;
        }
    }

    /**
     * Writes a JPEG copy of src to dst, scaled down to the given width with its aspect ratio
     * kept (images already narrower keep their size). False when src cannot be decoded or dst
     * cannot be written.
     */
    public static boolean compressImage(String src, String dst, int width) {
        int[] size = getImgSize(src);
        if (size[0] <= 0 || size[1] <= 0) {
            VLog.w(TAG, "compressImage, can not decode: " + src);
            return false;
        }
        int height = width > 0 ? (int) ((long) size[1] * width / size[0]) : size[1];
        Bitmap bitmap = decodeSampled(src, width, height);
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = bitmap;
        if (width > 0 && bitmap.getWidth() > width) {
            int dstHeight = Math.max(1, (int) ((long) bitmap.getHeight() * width / bitmap.getWidth()));
            scaled = Bitmap.createScaledBitmap(bitmap, width, dstHeight, true);
        }
        boolean ok = saveBitmapToFile(scaled, dst);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
        return ok;
    }

    /**
     * Width and height of the image file without decoding its pixels; {-1, -1} when it cannot be
     * read.
     */
    public static int[] getImgSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * A frame of a local video from the system thumbnailer, centre-cropped to width x height.
     * Null when none can be made.
     */
    public static Bitmap getImageThumbnailByOs(String videoPath, int width, int height) {
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Throwable e) {
            VLog.e(TAG, "getImageThumbnailByOs failed: " + videoPath, e);
        }
        return null;
    }

    /**
     * A frame of a video served over HTTP. kind MINI_KIND limits the longest side to 512 pixels;
     * MICRO_KIND centre-crops to the album thumbnail size (VBaseFile.THUMB_WIDTH x THUMB_HEIGHT).
     * Null when the frame cannot be read.
     */
    public static Bitmap getThumbFromHttpVideo(String url, int kind) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            VLog.e(TAG, "getThumbFromHttpVideo failed: " + url, e);
        } finally {
            IoUtils.releaseMediaRetriever(retriever);
        }
        if (bitmap == null) {
            return null;
        }
        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            bitmap = scaleToFit(bitmap, MINI_KIND_MAX_SIDE, MINI_KIND_MAX_SIDE);
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * Draws the view, at its current size, into a new bitmap. Null when the view has no size yet.
     */
    public static Bitmap loadBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Scales down, keeping the aspect ratio, so the bitmap fits within maxWidth x maxHeight. A
     * bitmap that already fits is returned as is; a replaced one is recycled.
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        if (scale >= 1f) {
            return bitmap;
        }
        int dstW = Math.max(1, Math.round(w * scale));
        int dstH = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
