/*
 * Static helpers for an Android app: free-space checks on external and data storage, dp/px
 * conversion, archive extraction and zip creation, version-string comparison, byte-array/number
 * conversions in both byte orders, and H.264 start-code inspection. The three extractors share one
 * pattern: open an archive stream, resolve each entry under a canonical output directory, skip
 * entries that resolve outside it, and copy file bodies straight from the archive stream. zipFiles
 * and the private zipFile recurse through directories, and each file becomes one entry named by
 * its relative path. The remaining methods stand alone and keep no state.
 */
package com.dalterex.libs.comnutils.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonUtil {

    private static String TAG = "CommonUtil";
    /**
     * 512 KiB, used both as the copy buffer and as the BufferedOutputStream/BufferedInputStream
     * size when zipping.
     */
    public static final int BUFF_SIZE = 1024 * 512;
    public static final String ZIP_SUFFIX = ".zip";

    public static boolean sdCardIsAvailable() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns false when external storage is not mounted; otherwise the required size must be
     * strictly below the free bytes.
     */
    public static boolean enoughSpaceOnSdCard(long updateSize) {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return updateSize < getRealSizeOnSdcard();
        }
        return false;
    }

    public static long getRealSizeOnSdcard() {
        File path = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        StatFs stat = new StatFs(path.getPath());
        // Available blocks times block size gives free bytes; availableBlocks is long, so the
        // product is computed in long.
        long count = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * count; // 利用StatFs来获取SD卡可用大小
    }

    /**
     * Measures the data partition, not external storage; an equal free size counts as not enough.
     */
    public static boolean enoughSpaceOnPhone(long updateSize) {
        return getRealSizeOnPhone() > updateSize;
    }

    public static long getRealSizeOnPhone() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long count = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return count * availableBlocks;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 1.5 gives 15.5,
        // truncated to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest dp: 30px at density 2 gives 15.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Recursive search over a range sorted ascending, with start and end both inclusive; returns
     * the index of key or -1. Example: A={1,3,5,7}, start 0, end 3, key 5: m=1 and A[1]=3<5, so
     * the search recurses on (2,3), where m=2 and A[2]=5 returns 2.
     */
    public static int binSearch(int[] A, int start, int end, int key) {
        int m = start + (end - start) / 2;
        if (A[m] == key) {
            return m;
        }
        // Reached only after A[m] missed, so a range of one element, or an empty range after m-1,
        // ends the search.
        if (start >= end) {
            return -1;
        } else if (key > A[m]) {
            return binSearch(A, m + 1, end, key);
        } else if (key < A[m]) {
            return binSearch(A, start, m - 1, key);
        } else {
            return -1;
        }
    }

    /**
     * Extracts a .tar archive into outputDir, optionally deleting the archive afterwards.
     */
    public static boolean unTar(String tarFile, String outputDir, boolean delSource) {
        TarArchiveInputStream in = null;
        OutputStream os = null;
        File source = new File(tarFile);
        try {
            in = (TarArchiveInputStream) new ArchiveStreamFactory()
                    .createArchiveInputStream("tar", new FileInputStream(source));
            // Canonical paths resolve ".." and symlinks. With outputDir /out, the entry "../a"
            // resolves to /a and is skipped, and appending the separator keeps /out2 from matching
            // /out.
            String basePath = new File(outputDir).getCanonicalPath();
            TarArchiveEntry entry = null;
            while ((entry = (TarArchiveEntry) in.getNextEntry()) != null) {
                String entryName = entry.getName();
                VLog.v(TAG, "entryName:" + entryName);
                File target = new File(outputDir, entryName);
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    // skip entries that would land outside outputDir
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.exists()) {
                        target.mkdirs();
                    }
                } else {
                    // The stream is reassigned for each file and closed right after its copy; the
                    // finally block only closes the last one if copying throws.
                    os = new FileOutputStream(target);
                    IOUtils.copy(in, os);
                    os.close();
                }
            }
        } catch (Exception e) {
            VLog.e("unTarFile", e);
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(os);
            // Runs in finally, so the archive is removed even when extraction failed.
            if (delSource) {
                source.delete();
            }
        }
        return true;
    }

    /**
     * Extracts a .zip archive into outputDir, optionally deleting the archive afterwards.
     */
    public static boolean unZip(String zipFile, String outputDir, boolean delSource) {
        ZipArchiveInputStream in = null;
        OutputStream os = null;
        File source = new File(zipFile);
        try {
            in = (ZipArchiveInputStream) new ArchiveStreamFactory()
                    .createArchiveInputStream("zip", new FileInputStream(source));
            String basePath = new File(outputDir).getCanonicalPath();
            ZipArchiveEntry entry = null;
            while ((entry = (ZipArchiveEntry) in.getNextEntry()) != null) {
                String entryName = entry.getName();
                VLog.v(TAG, "entryName:" + entryName);
                File target = new File(outputDir, entryName);
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    // skip entries that would land outside outputDir
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.exists()) {
                        target.mkdirs();
                    }
                } else {
                    // Creates the missing parent folders because zip entries for files can appear
                    // without separate directory entries.
                    target.getParentFile().mkdirs();
                    os = new FileOutputStream(target);
                    IOUtils.copy(in, os);
                    os.close();
                }
            }
        } catch (Exception e) {
            VLog.e("unTarFile", e);
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(os);
            if (delSource) {
                source.delete();
            }
        }
        return true;
    }

    /**
     * Same flow as unTar, but the file is read through a gzip decompressor first, so it expects a
     * .tar.gz input.
     */
    public static boolean doUnTarGz(String tarFile, String outputDir, boolean delSource) {
        TarArchiveInputStream in = null;
        OutputStream os = null;
        File source = new File(tarFile);
        try {
            in = new TarArchiveInputStream(
                    new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(source))));
            String basePath = new File(outputDir).getCanonicalPath();
            TarArchiveEntry entry = null;
            while ((entry = (TarArchiveEntry) in.getNextEntry()) != null) {
                String entryName = entry.getName();
                VLog.v(TAG, "entryName:" + entryName + " tarFile:" + tarFile);
                File target = new File(outputDir, entryName);
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    // skip entries that would land outside outputDir
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.exists()) {
                        target.mkdirs();
                    }
                } else {
                    os = new FileOutputStream(target);
                    IOUtils.copy(in, os);
                    os.close();
                }
            }
        } catch (Exception e) {
            VLog.e("unTarFile", e);
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(os);
            if (delSource) {
                source.delete();
            }
        }
        return true;
    }

    /**
     * Writes every file in the list, recursing into directories, to zipFile with entries prefixed
     * by baseDir; failures on single files are logged inside zipFile and the rest are still added.
     */
    public static void zipFiles(List<File> fileList, File zipFile, String baseDir) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
            for (File file : fileList) {
                zipFile(file, zos, baseDir);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    VLog.e("CommonUtil.zipFiles", e);
                }
            }
        }
    }

    private static void zipFile(File file, ZipOutputStream zos, String dir) {
        // A blank dir adds no leading separator. zipFile(d, zos, "") names the folder "d", and its
        // child b is then called with dir "d", giving "d/b".
        String entryName = dir + (dir.trim().length() == 0 ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for unreadable directories; those, and empty directories, add
            // no entry.
            if (files == null) {
                return;
            }
            for (File items : files) {
                zipFile(items, zos, entryName);
            }
        } else {
            byte data[] = new byte[CommonUtil.BUFF_SIZE];
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file),
                        BUFF_SIZE);
                ZipEntry entry = new ZipEntry(entryName);
                zos.putNextEntry(entry);
                int len = 0;
                while ((len = bis.read(data)) != -1) {
                    zos.write(data, 0, len);
                }
                bis.close();
                zos.flush();
                zos.closeEntry();
            } catch (FileNotFoundException e) {
                VLog.e("CommonUtil.zipFile", e);
            } catch (IOException e) {
                VLog.e("CommonUtil.zipFile", e);
            } finally {
                IoUtils.closeSilently(bis);
            }

        }
    }

    /**
     * Compares dot-separated parts in order, numerically when both parts parse as int and
     * otherwise by case-insensitive string order. It returns 1, -1 or 0. Examples: "1.10" vs "1.9"
     * gives 1 because 10>9, and "1.2" vs "1.2.1" gives -1 from the length check.
     */
    public static int versionCompare(String currentVersion, String minVersion) {
        String[] currVerArray = currentVersion.split("\\.");
        String[] minVerArray = minVersion.split("\\.");
        try {
            for (int i = 0; i < currVerArray.length; i++) {
                if (isAllNum(currVerArray[i]) && isAllNum(minVerArray[i])) {
                    if (Integer.parseInt(currVerArray[i]) > Integer.parseInt(minVerArray[i])) {
                        return 1;
                    } else if (Integer.parseInt(currVerArray[i]) < Integer.parseInt(minVerArray[i])) {
                        return -1;
                    }
                } else {
                    int cmp = currVerArray[i].toLowerCase().compareTo(minVerArray[i].toLowerCase());
                    if (cmp != 0) {
                        return cmp > 0 ? 1 : -1;
                    }
                    continue;
                }
            }
            // Reached only when every part of currentVersion matched; a longer minVersion means
            // current is older.
            if (minVerArray.length > currVerArray.length) {
                return -1;
            }
        } catch (Exception e) {
            VLog.e("versionCompare", e);
            // When currentVersion has more parts, indexing minVerArray throws and lands here.
            // Plain string order then decides: "1.2.1" vs "1.2" gives 1.
            try {
                int cmp = currentVersion.compareTo(minVersion);
                if (cmp != 0) {
                    return cmp > 0 ? 1 : -1;
                }
            } catch (Exception e2) {
            }
        }

        return 0;
    }

    /**
     * True only for text Integer.valueOf accepts: "-3" passes, while "2147483648" overflows and is
     * then compared as a string.
     */
    private static boolean isAllNum(String input) {
        if (!StringUtils.isEmpty(input)) {
            try {
                Integer.valueOf(input);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the first underscore-separated piece that parses as a long, or 0 when none does:
     * "clip_12345_a" gives 12345.
     */
    public static long getVedioTimeByFileName(String fileName) {
        String[] nameArray = fileName.split("_");
        for (int i = 0; i < nameArray.length; i++) {
            try {
                return Long.parseLong(nameArray[i]);
            } catch (Exception e) {
            }
        }
        return 0L;
    }

    //大端模式
    public static long byte8ToLong(byte[] buf, int offset) {
        long payload = 0;
        for(int i = offset; i < offset + 8; i++) {
            payload = (payload << 8) | (buf[i] & 0xff);
        }
        return payload;
    }

    public static long byte4ToLong(byte[] buf, int offset) {
        long num = 0;
        // The first byte lands in the int sign bit and is widened with sign, so the result equals
        // byte4ToInt of the same bytes.
        num |= (buf[offset]<<24)&0xFF000000;
        num |= (buf[offset + 1]<<16)&0x00FF0000;
        num |= (buf[offset + 2]<<8)&0x0000FF00;
        num |= (buf[offset + 3])&0x000000FF;
        return num;
    }

    /**
     * Big-endian unsigned 16-bit value in 0..65535: {0x01, 0x02} gives 258.
     */
    public static int byte2ToInt(byte[] buf,int offset){
        int num = 0;
        num |= (buf[offset] <<8)&0xFF00;
        num |= (buf[offset + 1])&0xFF;
        return num;
    }

    /**
     * Masking turns the signed byte into 0..255, so (byte)0xFF gives 255.
     */
    public static int byte1ToInt(byte[] buf,int offset){
        return buf[offset]&0xFF;
    }

    /**
     * Allows an optional sign followed by zero or more digits, so "" and "-" match; there is no
     * range check.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Same as byte8ToLong with offset 0; inverse of longToBytes.
     */
    public static long bytesToLong(byte[] res) {
        long payload = 0;
        for (int i = 0; i < 8; i++) {
            payload = (payload << 8) | (res[i] & 0xff);
        }
        return payload;
    }

    //大端模式
    public static int byte4ToInt(byte[] buf) {
        // Each mask keeps a sign-extended byte from spilling into the higher bits: {0,0,1,0} gives
        // 256.
        int num = 0;
        num |= (buf[3])&0x000000FF;
        num |= (buf[2] << 8)&0x0000FF00;
        num |= (buf[1] << 16)&0x00FF0000;
        num |= (buf[0] << 24)&0xFF000000;
        return num;
    }

    public static int byte4ToInt(byte[] buf,int offset){
        int num = 0;
        num |= (buf[offset + 3])&0x000000FF;
        num |= (buf[offset + 2] << 8)&0x0000FF00;
        num |= (buf[offset + 1] << 16)&0x00FF0000;
        num |= (buf[offset + 0] << 24)&0xFF000000;
        return num;
    }

    //小端模式
    public static int byte4ToIntLittle(byte[] buf,int offset){
        // Least significant byte first: {0x00, 0x01, 0, 0} gives 256.
        int num = 0;
        num |= (buf[offset + 0])&0x000000FF;
        num |= (buf[offset + 1] << 8)&0x0000FF00;
        num |= (buf[offset + 2] << 16)&0x00FF0000;
        num |= (buf[offset + 3] << 24)&0xFF000000;
        return num;
    }

    //小端模式
    public static int byte2ToIntLittle(byte[] buf,int offset){
        int num = 0;
        num |= (buf[offset + 0])&0xFF;
        num |= (buf[offset + 1] << 8)&0xFF00;
        return num;
    }

    /**
     * Inverse of byte4ToInt: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] intToByte4(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res >> 24 & 0xFF);
        targets[1] = (byte) (res >> 16 & 0xFF);
        targets[2] = (byte) (res >> 8 & 0xFF);
        targets[3] = (byte) (res & 0xFF);
        return targets;
    }

    public static byte[] longToBytes(long res) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Shifts of 56, 48, … 0 put the most significant byte at index 0, matching
            // bytesToLong.
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((res >> offset) & 0xff);
        }
        return buffer;
    }


    /**
     * Builds the IEEE 754 bits little-endian. Each mask clears the sign-extension bits left by the
     * previous byte before the next one is OR-ed in. Bytes 00 00 80 3F give 0x3F800000, which is
     * 1.0f.
     */
    public static float byte4Float(byte[] b, int offset) {
        int l;
        l = b[offset + 0];
        l &= 0xff;
        l |= ((long) b[offset + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[offset + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[offset + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    //小端模式
    public static double byte4Double(byte bytes[], int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value |= ((long) (bytes[offset + i] & 0xff)) << (i * 8);
        }
        // The 4 bytes are read as a single-precision float and only widened to double on return.
        return Float.intBitsToFloat((int) value);
    }

    //小端模式
    public static double byte8Double(byte bytes[], int offset) {
        // Reads 8 little-endian bytes as IEEE 754 double bits.
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (bytes[offset + i] & 0xff)) << (i * 8);
        }
        return Double.longBitsToDouble(value);
    }

    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'};

    public static String bytesToHex(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) { // 利用位运算进行转换
            // b is sign-extended to int before the shift, but masking with 0xf keeps only its high
            // nibble, so (byte)0xAB gives "ab".
            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR[b & 0xf];

        }
        return new String(buf);
    }

    /**
     * Returns the low 5 bits of the byte after a 3- or 4-byte start code, which is the H.264 NAL
     * unit type, for example 00 00 00 01 65 gives 5. Returns -1 when no start code is found. The
     * buffer needs at least 5 bytes for the long start code.
     */
    public static int getH264FrameType(byte[] buffer) {
        int pos = -1;
        if (!(buffer[0] == 0x0 && buffer[1] == 0x0)){
            return pos;
        }
        if (buffer[2] == 0x1) {
            pos = buffer[3];
        } else if (buffer[2] == 0x0 && buffer[3] == 0x1) {
            pos = buffer[4];
        }
        int hStartCode = -1;
        // pos holds a signed byte, so a header byte of 0xFF equals -1 and is treated like a
        // missing start code.
        if (-1 != pos) {
            hStartCode = (pos & 0x1f);
        }
        return hStartCode;
    }


    public static  int FRAME_TYPE_I = 0xA1A1;
    public  static  int FRAME_TYPE_P = 0xC2C2;
    public  static  int FRAME_TYPE_B = 0xB3B3;
    public  static  int FRAME_TYPE_UNKNOWN = 0x0000;
    /**
     * 根据h264裸数据判断帧的类型，I帧还是P帧
     * **/
    public static  int checkFrameType(byte[] data) {

        //h264 标准1： 00 00 01 67 开始的是I帧
        //h264 标准2： 00 00 00 01 67 开始的是I帧
        byte[] start = new byte[5];
        int ret = FRAME_TYPE_UNKNOWN;

        // Requires at least 6 bytes even though only the first 5 are examined.
        boolean startBe = (data != null && data.length > 5);
        if(!startBe) {
            return FRAME_TYPE_UNKNOWN;
        }
        System.arraycopy(data, 0, start, 0, start.length);

        if (!(start[0] == 0x0 && start[1] == 0x0)){
            return FRAME_TYPE_UNKNOWN;
        }

        // Only the exact header bytes 0x67 and 0x41 are classified; any other header gives
        // FRAME_TYPE_UNKNOWN.
        if(start[2] == 0x1) {
            if(start[3] == 0x67) {
                ret = FRAME_TYPE_I;
            } else if(start[3] == 0x41) {
                ret = FRAME_TYPE_P;
            }
        } else {
            if(start[2] == 0x0 && start[3] == 0x1) {
                if(start[4] == 0x67) {
                    ret = FRAME_TYPE_I;
                } else if(start[4] == 0x41) {
                    ret = FRAME_TYPE_P;
                }
            }
        }

        return ret;
    }

    public static boolean isAndroid_R_AndLater() {
        // True on API level 30 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

}
