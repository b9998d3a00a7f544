/*
 * Converts a file of fixed 132-byte records, read from its end, into a text file with one
 * "SP:BOTAI " line per non-blank record text. Only the local-file path writes output; the other
 * two methods return false on every path.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpRangeDataDownloader;

import java.io.FileWriter;
import java.io.RandomAccessFile;

/**
 * Description:
 *  解析盒子 gps sp格式文件
 */
public class BotaiSpGpsParser implements IGpsParser {
    /**
     * Size in bytes of each record; the file's last block of this size holds the record count in
     * its first four bytes, little-endian.
     */
    private static final int BLOCK_SIZE = 132;

    public BotaiSpGpsParser() {
    }

    @Override
    public boolean phaserHttpFile(String httpUrl, String savePath) {
        HttpRangeDataDownloader downloader = new HttpRangeDataDownloader();
        int fileSize = downloader.getFileLength(httpUrl);
        if (fileSize == -1) {
            return false;
        }
        // Requests only the final block, starting at fileSize - 132.
        byte[] header = downloader.downloadData(httpUrl, false, fileSize - BLOCK_SIZE, BLOCK_SIZE);
        if (header == null || (header.length != BLOCK_SIZE)) {
            return false;
        }
        int countPoints = CommonUtil.byte4ToIntLittle(header, 0);
        return  false;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack vTrack) {
        return  false;
    }

    @Override
    public boolean phaserLocalFile(String localFile, String saveFile) {
        boolean phasered = false;
        byte[] header = new byte[BLOCK_SIZE];
        RandomAccessFile raf = null;
        FileWriter fileWriter = null;
        int validCount = 0;
        try {
            raf = new RandomAccessFile(localFile, "r");
            // Files of 9 to 131 bytes pass this check but make the seek below negative, which
            // throws and ends in the catch with false.
            if (raf.length() <= 8) {
                return false;
            }
            raf.seek(raf.length() - BLOCK_SIZE);
            int readLen = raf.read(header);
            if (readLen != BLOCK_SIZE) {
                return false;
            }
            int countPoints = CommonUtil.byte4ToIntLittle(header, 0);
            // Only counts from 4 to 999 are accepted.
            if (countPoints <= 3 || countPoints >= 1000) {
                return false;
            }
            fileWriter = new FileWriter(saveFile);
            // Steps back countPoints whole records, so the last read is the trailing block; e.g.
            // count 10 in a 5000-byte file starts at 3680.
            raf.seek(raf.length() - countPoints * BLOCK_SIZE);
            for (int i = 0; i < countPoints; i++) {
                readLen = raf.read(header);
                int index = CommonUtil.byte4ToIntLittle(header, 0);
                // Stops at the first record whose leading index is below its position or above the
                // count.
                if (index < i || index > countPoints) {
                    break;
                }
                if (readLen == BLOCK_SIZE) {
                    // Bytes 4 to 103 hold the text, decoded with the platform default charset.
                    String text = new String(header, 4, 100);
                    if (text.trim().length() > 0) {
                        validCount++;
                        fileWriter.write(GPS_LINE_SP_FLAG +"BOTAI "+ text);
                        fileWriter.write("\n");
                    }
                }
            }
            phasered = validCount > 3;
        } catch (Exception ex) {
            VLog.e(ex.getMessage(), ex);
            // Lines written before the error still decide the result.
            phasered = validCount > 3;
        } finally {
            IoUtils.closeRandomAccessFile(raf);
            IoUtils.closeSilently(fileWriter);
        }
        return phasered;
    }


}
