/*
 * Extracts GPS track records embedded in dashcam-style video files, either local or fetched
 * through HTTP range requests, and writes them to a text file as one formatted line per fix. The
 * public entry points pick a container-specific parser from the file extension, the app mode or
 * the device type, and fall back to a second parser when the first returns false. Every parser
 * reads through the instance's scratch byte buffers, so concurrent calls on one instance would
 * overwrite each other's reads. Several parsers report success only when at least VALID_GPS_COUNT
 * lines were written, and isGpsTxtValid can check a produced text file afterwards.
 */
package com.dalterex.app.core.modules.album.handler;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.modules.album.handler.parser.BotaiSpGpsParser;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpRangeDataDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class GpsDataPhraseHandler {
	private static String TAG = GpsDataPhraseHandler.class.getSimpleName();

	/**
	 * Four-byte scratch buffer that getInt and getString share for the big-endian trailer size and
	 * for the four-character tags.
	 */
	private byte[] size4ByteBuffer = new byte[4];
	/**
	 * Header bytes skipped after the size and "skip" fields in phraseFile; 4 + 4 + 84 = 92, the
	 * same offset at which phraseBytesData starts in downloaded trailer data.
	 */
	private byte[] dataHeadBuffer = new byte[84];
	/**
	 * Stride at which TS files are probed for the three-byte "GC\0" record marker.
	 */
	private static final int BLOCK_SIZE = 188;
	/**
	 * Length of one record slot in the trailer format: phraseFileData reads this many bytes per
	 * record, and phraseBytesData advances by it.
	 */
	private static final int BLOCK_BUFFER_SIZE = 132;
	private byte[] dataBlockBuffer = new byte[BLOCK_BUFFER_SIZE];
	private byte[] tsFlagBuffer = new byte[3];
    private static final int TS_FLAG_COUNT = 3;
    /**
     * Length of a TS GPS record as decoded by phaserTsGpsLine, whose fields end exactly at offset
     * 104 + 8 = 112.
     */
    private static final int TS_DATA_COUNT = 112;
    /**
     * Minimum number of written lines for the count-based parsers to report success; it is also
     * the number of 36-byte records decoded after each "freeGPS" tag.
     */
    private static final int VALID_GPS_COUNT = 10;
    private byte[] tsDataBuffer = new byte[TS_DATA_COUNT];

	/**
	 * Rejects any file name starting with "video_" (case-insensitive) before reading anything,
	 * then dispatches to a parser; segCount is only passed on to the xbhk path. The ts check is a
	 * plain suffix test on the lowercased path, so "clip.TS" goes to phraseTsFile.
	 */
	public boolean phraseLocalVideoFile(String videoFilePath, String textFile,
										int segCount) {
		VLog.v(TAG, "start tp phrase gps info from :" + videoFilePath);
		boolean bOk = false;
        String retFileName = FileUtils.getFileName(videoFilePath);
        retFileName = retFileName.toLowerCase();
        if(retFileName.startsWith("video_")){
            VLog.v(TAG, "end tp phrase gps info from :" + videoFilePath
                + ", rst: unsupport.");
            return false;
        }

		if (videoFilePath.toLowerCase().endsWith("ts")) {
			bOk = phraseTsFile(videoFilePath, textFile);
        } else if (AppMode.xbhk == DalterexSDK.appMode) {
            bOk = phraseXbhkFile(videoFilePath, textFile, segCount);
            if (!bOk) {
                bOk = new BotaiSpGpsParser().phaserLocalFile(videoFilePath,
                        textFile);
            }
        }else{
			// Other modes try the "&&&&" trailer format first and fall back to the Mstar tag
			// search, and each of them truncates textFile again when it opens it.
			bOk = phraseFile(videoFilePath, textFile);
			if (!bOk) {
				bOk = phraseMstarFile(videoFilePath, textFile);
			}
		}
		VLog.v(TAG, "end tp phrase gps info from :" + videoFilePath
				+ ", rst:" + bOk);
		return bOk;
	}

	/**
	 * Devices of type 2 try the Mstar layout first. Every device then falls back to the "&&&&"
	 * trailer format when the earlier attempt returned false.
	 */
	public boolean phaserHttpVideoFile(Device device, String videoUrl, String textFile) {
        boolean bOk = false;
		if (device.devType == 2) {
			bOk = phaserMstarHttpVideoFile(videoUrl, textFile);
		}
        if (!bOk) {
            bOk = phaserHttpFile(videoUrl, textFile);
        }
        return bOk;
	}

	/**
	 * Reads a trailer at the end of the file: the last 4 bytes hold a big-endian total size and
	 * the 4 bytes before them hold "&&&&". The header found that many bytes from the end must
	 * repeat the size and be followed by "skip" and 84 more bytes, then 132-byte text records.
	 * Returns true as soon as the header matches, whatever number of records follows.
	 */
	private boolean phraseFile(String videoFilePath, String textFile) {
		RandomAccessFile ramRandomAccessFile = null;
		FileWriter fWriter = null;
		try {
			ramRandomAccessFile = new RandomAccessFile(videoFilePath, "r");
			// At least 8 bytes are needed for the size and tag fields read next.
			if (ramRandomAccessFile.length() <= 8) {
				return false;
			}
			ramRandomAccessFile.seek(ramRandomAccessFile.length() - 4);
			long size = getInt(ramRandomAccessFile, size4ByteBuffer);
			// A size of -1 means the 4-byte read came up short. The size must also stay below the
			// file length so that the later seek to length - size lands inside the file.
			if (size == -1 || ramRandomAccessFile.length() <= size) {
				return false;
			}
			ramRandomAccessFile.seek(ramRandomAccessFile.length() - 8);
			String sTag = getString(ramRandomAccessFile, size4ByteBuffer);
			if (!sTag.equals("&&&&")) {
				return false;
			}

			ramRandomAccessFile.seek(ramRandomAccessFile.length() - size);
			long headSize = getInt(ramRandomAccessFile, size4ByteBuffer);
			// The header's own size field must equal the trailer size, which rejects files that
			// only happen to end in "&&&&".
			if (headSize == size
					&& getString(ramRandomAccessFile, size4ByteBuffer)
							.equalsIgnoreCase("skip")) {
				getString(ramRandomAccessFile, dataHeadBuffer);
				// The text file is created or truncated only after the header matched, so a
				// rejected file leaves any existing text file untouched.
				fWriter = new FileWriter(textFile);
				phraseFileData(ramRandomAccessFile, fWriter, headSize - 16);
				return true;
			}
			return false;
		} catch (Exception e) {
			VLog.e(e.getMessage(), e);
			return false;
		} finally {
			IoUtils.closeRandomAccessFile(ramRandomAccessFile);
			IoUtils.closeSilently(fWriter);
		}
	}

	/**
	 * Same trailer format, read with two range downloads: the last 8 bytes ("&&&&" followed by the
	 * size), then the whole block of gpsSize bytes. Sizes of 102400 bytes or more are refused.
	 */
	private boolean phaserHttpFile(String videoFilePath, String textFile) {
		HttpRangeDataDownloader dataDownloader = new HttpRangeDataDownloader();

		int size = dataDownloader.getFileLength(videoFilePath);
		if (size == -1) {
			return false;
		}
		byte[] data = dataDownloader.downloadData(videoFilePath, true,
				size - 8, 8);

		if (data != null && data.length == 8
				&& new String(data, 0, 4).equalsIgnoreCase("&&&&")) {
			// The block is downloaded starting gpsSize bytes before the end, so its byte 0 is the
			// header that phraseFile seeks to, and the records start at byte 92.
			int gpsSize = (int) CommonUtil.readUint32(data, 4);
			if (gpsSize > 0 && gpsSize < 100 * 1024) {
				data = dataDownloader.downloadData(videoFilePath, true, size
						- gpsSize, gpsSize);
				if (data != null && data.length == gpsSize) {
					boolean bOk = false;
					FileWriter fileWriter = null;
					try {
						fileWriter = new FileWriter(textFile);
						bOk = phraseBytesData(data, fileWriter, gpsSize);
						return bOk;
					} catch (IOException e) {
						VLog.e(TAG, e);
					} finally {
						IoUtils.closeSilently(fileWriter);
						File file = new File(textFile);
						// Output shorter than 100 bytes is treated as empty and deleted. This runs
						// in finally, so it also applies after the successful return above.
						if (file.exists() && file.length() < 100) {
							file.delete();
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads consecutive 132-byte records until the byte budget is used up or a read comes back
	 * short. Each record's text runs to its first zero byte (or fills the whole slot), and records
	 * that are blank after trimming are skipped.
	 */
	private void phraseFileData(RandomAccessFile ramRandomAccessFile,
			FileWriter fileWriter, long size) throws IOException {
		int len = 0;
		while (size > 0) {
			len = ramRandomAccessFile.read(dataBlockBuffer);
			if (len == dataBlockBuffer.length) {
				String sGpsInfo = new String(dataBlockBuffer, 0,
						findStringEndPos(dataBlockBuffer, 0));
				if (sGpsInfo.trim().length() > 0) {
					System.out.println("" + sGpsInfo);
					fileWriter.write(sGpsInfo);
					fileWriter.write("\n");
				}
			} else {
				break;
			}
			size -= len;
		}
	}

	/**
	 * Walks the downloaded block in 132-byte steps from byte 92 and stops before the final 8
	 * trailer bytes. For example, with nSize 1420 the loop runs while pos < 1412, visiting pos 92,
	 * 224, …, 1280: exactly ten records. Those ten pass VALID_GPS_COUNT only if none is blank.
	 */
	private boolean phraseBytesData(byte[] data, FileWriter fileWriter,
			int nSize) throws IOException {
		int pos = 92;
		boolean bOk = false;
		String sGpsInfo = "";
		int count = 0;
		while (pos < nSize - 8) {
			sGpsInfo = new String(data, pos, findStringEndPos(data, pos)
					- pos);
			pos += BLOCK_BUFFER_SIZE;
			if (sGpsInfo.trim().length() > 0) {
				VLog.v(TAG, sGpsInfo);
				fileWriter.write(sGpsInfo);
				fileWriter.write("\n");
				count++;
			}
		}
		if (count >= VALID_GPS_COUNT) {
			bOk = true;
		}
		return bOk;
	}

	/**
	 * Returns -1 when fewer than 4 bytes could be read; otherwise the bytes are combined most
	 * significant first.
	 */
	private long getInt(RandomAccessFile ramRandomAccessFile, byte[] buffer)
			throws IOException {
		int nCount = ramRandomAccessFile.read(buffer);
		if (nCount == buffer.length) {
			return byteArrayToInt(buffer);
		}
		return -1;
	}

	/**
	 * Returns "" on a short read. Otherwise the text ends at the first zero byte, or uses the
	 * whole buffer when none is present.
	 */
	private String getString(RandomAccessFile ramRandomAccessFile, byte[] buffer)
			throws IOException {
		if (ramRandomAccessFile.read(buffer) == buffer.length) {
			return new String(buffer, 0, findStringEndPos(buffer, 0));
		}
		return "";
	}

	/**
	 * Returns the index of the first zero byte at or after nPos, or buffer.length when no zero is
	 * found. For example, "ab\0x" with nPos 0 gives 2, so the caller builds the string "ab".
	 */
	private int findStringEndPos(byte[] buffer, int nPos) {
		for (int i = nPos; i < buffer.length + nPos; i++) {
			if (buffer[i] == 0) {
				return i;
			}
		}
		return buffer.length;
	}

	/*
	 * 将高字节在前的4字节数组转为int
	 */
	public static int byteArrayToInt(byte[] b) {
		// Example: bytes 00 00 01 02 give 1 << 8 plus 2, which is 258. The & 0xFF mask stops a
		// byte such as 0xFF from being sign-extended to -1 before the shift.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;// 往高位游
		}
		return value;
	}

	/**
	 * Returns true if any of the first three lines of the file parses as a valid Gnrmc sentence.
	 * Blank lines are skipped but still count toward the three. A missing file, or any exception
	 * while reading, gives false.
	 */
	public static boolean isGpsTxtValid(String gpsTxtPath) {
		boolean bRet = false;
		File file = new File(gpsTxtPath);
		InputStreamReader in = null;
		try {
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				in = new InputStreamReader(new FileInputStream(file));
				BufferedReader br = new BufferedReader(in);
				String line;
				for (int i = 0; (line = br.readLine()) != null && i < 3; i++) {
					if(StringUtils.isEmpty(line.trim())){
						continue;
					}
					Gnrmc gnrmc = new Gnrmc(line);
					if (gnrmc.valid) {
						bRet = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			IoUtils.closeSilently(in);
		}

		return bRet;
	}

	/**
	 * Probes the start of each 188-byte block for the bytes 'G', 'C', 0. When they match, 112
	 * bytes are read 10 bytes into that block and formatted as a line. Success needs just one such
	 * record, and files of 188 bytes or less are rejected before the text file is created.
	 */
	private boolean phraseTsFile(String tsLocalPath, String gpsTxtPath) {
		RandomAccessFile ramRandomAccessFile = null;
		FileWriter fWriter = null;
		boolean bOk = false;
		try {
			ramRandomAccessFile = new RandomAccessFile(tsLocalPath, "r");
			long fileSize = ramRandomAccessFile.length();
			if (fileSize <= BLOCK_SIZE) {
				return false;
			}
			fWriter = new FileWriter(gpsTxtPath);
			long offset = 0;
			// The condition adds 188 to the previous probe position and the body then resets
			// offset to the next block start. With a 1000-byte file this probes 0, 188, 376, 564,
			// 752 and 940; at 940 the 112-byte read comes up short, so that block is skipped.
			for (int i = 0; (offset += BLOCK_SIZE) < fileSize;) {
                offset = i++ * BLOCK_SIZE;
				ramRandomAccessFile.seek(offset);
				int nCount = ramRandomAccessFile.read(tsFlagBuffer);
				if (nCount == TS_FLAG_COUNT && tsFlagBuffer[0] == 'G'
						&& tsFlagBuffer[1] == 'C' && tsFlagBuffer[2] == 0) {
					// The record begins after the 3 marker bytes and 7 further bytes of the block.
					offset = offset + TS_FLAG_COUNT + 7;
					ramRandomAccessFile.seek(offset);
					nCount = ramRandomAccessFile.read(tsDataBuffer);
					if (tsDataBuffer.length == nCount) {
						fWriter.write(phaserTsGpsLine(tsDataBuffer));
						fWriter.write("\n");
						if(!bOk){
							bOk = true;
						}
					}
				}
			}
			return bOk;
		} catch (Exception e) {
			VLog.e(TAG, e);
		} finally {
			IoUtils.closeRandomAccessFile(ramRandomAccessFile);
			IoUtils.closeSilently(fWriter);
		}
		return bOk;
	}

	/**
	 * HTTP variant of the TS scan using 3-byte range downloads per block. An unknown length falls
	 * back to 10,000,000 bytes. The block index i advances only after a flag download returns
	 * exactly 3 bytes, so a failed download asks for the same block again.
	 */
	private boolean phaserTsHttpVideoFile(String videoUrl, String gpsTxtPath) {
		boolean bOk = false;
		HttpRangeDataDownloader dataDownloader = new HttpRangeDataDownloader();
		int fileSize = dataDownloader.getFileLength(videoUrl);
		if(fileSize <= 0){
			fileSize = 10*1000*1000;
		}
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(gpsTxtPath);
			byte[] buffer = null;
			long offset = 0;
			for (int i = 0; (offset += BLOCK_SIZE) < fileSize;) {
                offset = i * BLOCK_SIZE;
				buffer = dataDownloader.downloadData(videoUrl, true, offset, TS_FLAG_COUNT);
				if (buffer == null || buffer.length != TS_FLAG_COUNT) {
					continue;
				}
				i++;
				if (buffer[0] == 'G'
						&& buffer[1] == 'C' && buffer[2] == 0) {
					offset = offset + TS_FLAG_COUNT + 7;
					buffer = dataDownloader.downloadData(videoUrl, true, offset, TS_DATA_COUNT);
					if (TS_DATA_COUNT == buffer.length) {
						fileWriter.write(phaserTsGpsLine(buffer));
						fileWriter.write("\n");
						if(!bOk){
							bOk = true;
						}
					}
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		} finally {
			IoUtils.closeSilently(fileWriter);
		}
		return bOk;
	}

    /**
     * Reads the file in overlapping windows spread over its length. It looks for the first
     * "freeGPS" tag in each window, skips 12 bytes, and decodes ten 36-byte little-endian records
     * per tag. Only records with hemisphere bytes 'N' and 'E' are written, and success needs at
     * least ten written lines overall.
     */
    private boolean phraseXbhkFile(String videoFilePath, String gpsTxtPath,
            int segmentCount) {
        long before = System.currentTimeMillis();
        RandomAccessFile ramRandomAccessFile = null;
        FileWriter fWriter = null;
        int count = 0;
        try {
            // The text file is truncated before the size check, so a file of 1 MiB or less still
            // leaves an empty text file.
            fWriter = new FileWriter(gpsTxtPath);
            ramRandomAccessFile = new RandomAccessFile(videoFilePath, "r");
            long fileLength = ramRandomAccessFile.length();
            if (fileLength <= 1 * 1024 * 1024) {
                return false;
            }
            if (segmentCount <= 0) {
                segmentCount = 60;
            }
            // For a 60,000,000-byte file with segmentCount 60: the stride is 1,000,000 × 0.9 =
            // 900,000 and there are 66 windows. Each window reads 900,360 bytes, so neighbouring
            // windows overlap by 360 bytes.
            int offset = (int) (fileLength / segmentCount * 0.9);
            int segCount = (int) (fileLength / offset);
            int readSize = offset + 360;
            byte[] buffer = new byte[readSize];

            int searchPos = 0;
            for (int k = 0; k < segCount; k++) {
                int readOffset = k * offset;
                ramRandomAccessFile.seek(readOffset);
                int readCount = ramRandomAccessFile.read(buffer);
                // Windows near the end that read less than half of readSize are skipped
                // unsearched.
                if(readCount < readSize/2){
                    continue;
                }
                searchPos = 0;
                while (searchPos < readCount - 7) {
                    if (buffer[searchPos] != 'f') {
                        searchPos++;
                        continue;
                    }
                    if (buffer[searchPos + 1] != 'r'
                            || buffer[searchPos + 2] != 'e'
                            || buffer[searchPos + 3] != 'e'
                            || buffer[searchPos + 4] != 'G'
                            || buffer[searchPos + 5] != 'P') {
                        searchPos++;
                        continue;
                    }
                    if (buffer[searchPos + 6] != 'S') {
                        searchPos++;
                        continue;
                    }
                    break;
                }
                // The scan stopped without a full "freeGPS" match in this window, so the window
                // contributes nothing.
                if (searchPos >= readCount - 7) {
                    continue;
                }
                // skip the "freeGPS" tag and the following 5 bytes
                int headCount = 7 + 5;
                int year, month, day;
                byte NS, EW;
                double latDouble = 0.0, longDouble = 0.0;
                int satelliteCount = 0;
                double speed = 0;
                double course = 0;
                double hml = 0;
                int accelValue = 0;
                int fixQual = 0;
                int heartrate = 0;
                int extraValue = 0;

                searchPos += headCount;
                // All ten 36-byte records must lie inside the bytes read; a tag too close to the
                // window end is ignored here.
                if (searchPos + VALID_GPS_COUNT * 36 > readCount) {
                    continue;
                }
                for (int i = 0; i < VALID_GPS_COUNT; i++) {
                    fixQual = buffer[searchPos++];
                    year = buffer[searchPos++];
                    month = buffer[searchPos++];
                    day = buffer[searchPos++];
                    int hour = buffer[searchPos++];
                    int minute = buffer[searchPos++];
                    int second = buffer[searchPos++];
                    // The record layout is: fix, year, month, day, hour, minute and second bytes,
                    // 2 skipped bytes, NS, EW and satellite bytes, course (2 bytes), heart-rate
                    // byte, 1 skipped byte, then latitude, longitude, hml and speed (4 bytes
                    // each), then accel and extra (2 bytes each). That adds up to 36 bytes.
                    searchPos += 2;
                    NS = buffer[searchPos++];
                    EW = buffer[searchPos++];
                    satelliteCount = buffer[searchPos++];
                    course = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte2ToIntLittle(buffer, searchPos) / 100.0;
                    searchPos += 2;
                    heartrate = buffer[searchPos++];
                    searchPos += 1;
                    latDouble = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte4ToIntLittle(buffer, searchPos) / 10000.0;
                    searchPos += 4;
                    longDouble = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte4ToIntLittle(buffer, searchPos) / 10000.0;
                    searchPos += 4;
                    hml = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte4ToIntLittle(buffer, searchPos);
                    searchPos += 4;
                    speed = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte4ToIntLittle(buffer, searchPos);
                    searchPos += 4;
                    accelValue = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte2ToIntLittle(buffer, searchPos) * 100;
                    searchPos += 2;
                    extraValue = com.dalterex.libs.comnutils.utils.CommonUtil
                            .byte2ToIntLittle(buffer, searchPos);
                    searchPos += 2;
                    {
                        // The year byte is printed with a "20" prefix. Latitude and longitude were
                        // scaled by 1/10000, and course by 1/100.
                        String line = String
                                .format("20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                                        year, month, day, hour, minute, second,
                                        NS, latDouble, EW, longDouble,
                                        satelliteCount, speed, course, hml,
                                        fixQual, heartrate, accelValue,
                                        extraValue);
                        if (NS == 'N' && EW == 'E') {
                            fWriter.write(line);
                            fWriter.write("\n");
                            count++;
                        } else {
                            VLog.w(TAG, "latDouble error");
                        }
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(ramRandomAccessFile);
            IoUtils.closeSilently(fWriter);
        }
        VLog.v(TAG,
                "cost:" + (System.currentTimeMillis() - before) + ",count:"
                        + count);
        return count >= VALID_GPS_COUNT ? true : false;
    }

	/**
	 * Searches backwards through up to five 102400-byte windows at the end of the file for "gsen"
	 * or "gsea". From 32 bytes before that tag it then steps back 32 bytes at a time, up to 3000
	 * probes, until the 4 bytes just before a step read "gps0". The k records found this way are
	 * downloaded and decoded.
	 */
	private boolean phaserMstarHttpVideoFile(String videoUrl, String gpsTxtPath) {
		long before = System.currentTimeMillis();
		HttpRangeDataDownloader dataDownloader = new HttpRangeDataDownloader();

		int size = dataDownloader.getFileLength(videoUrl);
		if (size <= 0) {
			VLog.e(TAG, "can't get file length:" + videoUrl);
			return false;
		}
		boolean bOk = false;
		FileWriter fWriter = null;
		int segment = 1;
		int offset = 102400;
		int count = 0;
		long gpsSegSize = 0;
		try {
			while (segment <= 5 && size - offset * segment > 0) {
				byte[] buffer = dataDownloader.downloadData(videoUrl, true,
						size - offset * segment, offset);
				if (buffer.length == offset) {
					for (int i = offset - 1; i >= 3; i--) {
						if (buffer[i] == 'n' && buffer[i - 1] == 'e'
								&& buffer[i - 2] == 's' && buffer[i - 3] == 'g') {
							// This converts the match into an absolute file offset of the tag's
							// 'g'. For example, a match in window 1 at i - 3 = 100000 gives size -
							// (0 + 2400), which is 2400 bytes before the end.
							gpsSegSize = size - (offset * (segment - 1) + (offset - (i - 3)));
							break;
						} else if (buffer[i] == 'a' && buffer[i - 1] == 'e'
								&& buffer[i - 2] == 's' && buffer[i - 3] == 'g') {
							// 存在gpstag
							gpsSegSize = size - (offset * (segment - 1) + (offset - (i - 3)))
									+ 29;
							// skip dataSize and gpsinfo
							break;
						}
					}
					if (gpsSegSize > 0) {
						break;
					}
				}
				segment++;
			}

			long gpsdataOffset = 0;
			if (gpsSegSize > 0) {
				// size is reused here as a probe budget of 3000 records of 32 bytes each.
				size = 32 * 3000;
				gpsdataOffset = gpsSegSize - 32;
				segment = 1;
				while (segment <= 3000 && size > 0) {
					offset = segment * 32;
					if (gpsdataOffset - offset - 4 > 0) {
						byte[] buffer = dataDownloader.downloadData(videoUrl,
								true, gpsdataOffset - offset - 4, 4);
						if (buffer.length == 4) {
							if (buffer[0] == 'g' && buffer[1] == 'p'
									&& buffer[2] == 's' && buffer[3] == '0') {
								gpsdataOffset = gpsdataOffset - offset;
								break;
							}
						}
					} else {
						gpsdataOffset = 0;
						break;
					}
					size -= 32;
					segment++;
				}
				// When no "gps0" marker turns up within 3000 steps, no records are downloaded.
				if (segment > 3000) {
					gpsdataOffset = 0;
				}

				// A marker k steps back means k records of 32 bytes ending 32 bytes before the
				// tag. Fewer than ten records are not downloaded at all.
				if (gpsdataOffset > 0 && segment >= VALID_GPS_COUNT) {
					// get gps info
					fWriter = new FileWriter(gpsTxtPath);

					byte[] gpsData = dataDownloader.downloadData(videoUrl,
							true, gpsdataOffset, 32 * (segment));
					if (gpsData.length == 32 * (segment)) {
						int pos = 0;
						if (gpsData[2] == 0 && gpsData[3] == 0
								&& gpsData[4] != 0) {
							pos += 4;
						}
						for (int i = 0; i < (segment); i++) {
							String line = phaserMstarGpsLine(gpsData, pos);
							if (line != null) {
								fWriter.write(line);
								fWriter.write("\n");
								count++;
							}
							pos += 32;
							// The 4-byte start shift can leave room for one record fewer than
							// segment; this check stops before a record that would run past the
							// downloaded data.
							if (pos + 32 > gpsData.length) {
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		} finally {
			IoUtils.closeSilently(fWriter);
			// Success is computed in finally, so an exception part-way through still reports the
			// lines already written.
			bOk = count >= VALID_GPS_COUNT;
			VLog.v(TAG, "phrase http MstarFile cost:"
					+ (System.currentTimeMillis() - before) + ",count:" + count);
		}
		return bOk;
	}

    /**
     * Local version of the Mstar search: a backward scan of up to five 102400-byte windows from
     * the end for "gsen" or "gsea", then up to 10000 steps of 32 bytes back to the "gps0" marker,
     * then segment records of 32 bytes each. Files of 102400 bytes or less are never searched, and
     * no text lines are written.
     */
    private boolean phraseMstarFile(String videoFilePath, String gpsTxtPath) {
		long before = System.currentTimeMillis();
        RandomAccessFile ramRandomAccessFile = null;
        FileWriter fWriter = null;
        boolean bOk = false;
        int count = 0;
        try {
            fWriter = new FileWriter(gpsTxtPath);
            ramRandomAccessFile = new RandomAccessFile(videoFilePath, "r");
            if (ramRandomAccessFile.length() <= 8) {
                return false;
            }
            int segment = 1;
            long dataOffset = 0;
            byte[] buffer = new byte[102400];
            long fileSize = ramRandomAccessFile.length();
            // Window k covers the bytes from fileSize - 102400·k up to the start of window k - 1.
            // Each window is scanned from its end, so the tag nearest the end of the file is the
            // one used.
            while (segment <= 5 && fileSize - 102400*segment > 0 ) {
                ramRandomAccessFile.seek(fileSize-102400*segment);
                ramRandomAccessFile.read(buffer);
                for (int i = 102399 ; i >= 3; i--) {
                    if (buffer[i] == 'n'
                            && buffer[i - 1] == 'e'
                            && buffer[i - 2] == 's'
                            && buffer[i - 3] == 'g') {
                        dataOffset = fileSize - (102400*(segment-1) + (102400 - (i - 3)));
                        break;
                    } else if (buffer[i] == 'a'
                            && buffer[i - 1] == 'e'
                            && buffer[i - 2] == 's'
                            && buffer[i - 3] == 'g') {
                        //存在gpstag
                        dataOffset = fileSize - (102400*(segment-1) + (102400 - (i - 3))) + 29;
                        //skip dataSize and gpsinfo
                        break;
                    }
                }
                if(dataOffset > 0){
                    break;
                }
                ++segment;
            }
            if(dataOffset > 0){
                long offset = dataOffset - 32;
                long gpsOffset = 0;
                segment = 1;
                byte[] buf = new byte[4];
                while(segment <= 10000 && offset - segment * 32 - 4 > 0){
                    ramRandomAccessFile.seek(offset - segment * 32 - 4);
                    ramRandomAccessFile.read(buf);
                    if( buf[0] == 'g'&&
                            buf[1] == 'p'&&
                            buf[2] == 's'&&
                            buf[3] == '0'){
                        gpsOffset = offset - segment*32;
                        break;
                    }
                    ++segment;
                }
                // Records run from just after "gps0" up to 32 bytes before the tag, and at least
                // ten of them are required before any are read.
                if(gpsOffset > 0 && segment >= VALID_GPS_COUNT){
                    {
                        // get gps info
                        buffer = new byte[segment*32];
                        ramRandomAccessFile.seek(gpsOffset);
                        ramRandomAccessFile.read(buffer);
                        int pos = 0;
                        for (int i = 0; i < segment; ++i) {
                            String line = phaserMstarGpsLine(buffer, pos);
                            if (line != null) {
                                fWriter.write(line);
                                fWriter.write("\n");
                                count++;
                            }
                            pos += 32;
                        }
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(ramRandomAccessFile);
            IoUtils.closeSilently(fWriter);
        }
        bOk = count >= VALID_GPS_COUNT;
		VLog.v(TAG,
				"phraseMstarFile cost:" + (System.currentTimeMillis() - before)
						+ ",count:" + count);
        return bOk;
    }

	/**
	 * Decodes a 112-byte TS record: six little-endian 4-byte date and time ints, then hemisphere
	 * characters and 8-byte doubles (each character field padded to 8 bytes), speed, course and
	 * altitude, a status byte padded to 8 bytes, and three gyro doubles.
	 */
	private String phaserTsGpsLine(byte[] gpsData) {
		int pos = 0;
		int year = com.dalterex.libs.comnutils.utils.CommonUtil.byte4ToIntLittle(
				gpsData, pos);
		pos += 4;
		int month = com.dalterex.libs.comnutils.utils.CommonUtil.byte4ToIntLittle(
				gpsData, pos);
		pos += 4;
		int day = com.dalterex.libs.comnutils.utils.CommonUtil.byte4ToIntLittle(
				gpsData, pos);
		pos += 4;
		int hour = com.dalterex.libs.comnutils.utils.CommonUtil.byte4ToIntLittle(
				gpsData, pos);
		pos += 4;
		int minute = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte4ToIntLittle(gpsData, pos);
		pos += 4;
		int second = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte4ToIntLittle(gpsData, pos);
		pos += 4;
		int latChar = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte4ToIntLittle(gpsData, pos);
		pos += 8;
		double latDouble = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);
		pos += 8;
		int logChar = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte4ToIntLittle(gpsData, pos);
		pos += 8;
		double longDouble = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);
		pos += 8;
		double speed = com.dalterex.libs.comnutils.utils.CommonUtil.byte8Double(
				gpsData, pos);
		pos += 8;
		double course = com.dalterex.libs.comnutils.utils.CommonUtil.byte8Double(
				gpsData, pos);
		pos += 8;
		double altitude = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);
		pos += 8;
		int status = gpsData[pos];
		pos += 8;
		double gyroxValue = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);
		pos += 8;
		double gyroyValue = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);
		pos += 8;
		double gyrozValue = com.dalterex.libs.comnutils.utils.CommonUtil
				.byte8Double(gpsData, pos);

		{
			// The hour is shifted by 8 and wrapped, so 20 becomes 4; the day is left unchanged.
			hour = (hour + 8) % 24;
			String line = String.format(
					"20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h %.2f %.2f %d x:%.3f y:%.3f z:%.3f",
					year, month, day, hour, minute, second, latChar, latDouble,
					logChar, longDouble, speed, course, altitude, status,
					gyroxValue, gyroyValue, gyrozValue);

			return line;
		}
	}

	/**
	 * Decodes a 32-byte Mstar record at pos: latitude and longitude as 8-byte doubles, speed as a
	 * 4-byte double, a 2-byte little-endian course, then nine single bytes for date, time,
	 * satellites, valid and fix. That covers 31 bytes. The hemisphere letters come from the signs
	 * and the coordinates are printed as absolute values. Records whose valid byte is not 1 return
	 * null and are not written.
	 */
	private String phaserMstarGpsLine(byte[] gpsData, int pos) {
        double latDouble =
                com.dalterex.libs.comnutils.utils.CommonUtil.byte8Double(gpsData,
                        pos);
        pos += 8;
        int latChar = latDouble < 0 ? 'S' : 'N';
        double longDouble =
                com.dalterex.libs.comnutils.utils.CommonUtil.byte8Double(gpsData,
                        pos);
        pos += 8;
        int longChar = longDouble < 0 ? 'W' : 'E';
        double speed =
                com.dalterex.libs.comnutils.utils.CommonUtil.byte4Double(gpsData,
                        pos);
        pos += 4;
        int course =
                com.dalterex.libs.comnutils.utils.CommonUtil.byte2ToIntLittle(
                        gpsData, pos);
        pos += 2;
        int year = gpsData[pos++];
        int month = gpsData[pos++];
        int day = gpsData[pos++];
        int hour = gpsData[pos++];
        int minute = gpsData[pos++];
        int second = gpsData[pos++];
        int satellite = gpsData[pos++];
        int valid = gpsData[pos++];
        int fix = gpsData[pos++];
        if (valid == 1) {
            String line =
                    String.format(
                            "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %d - - -",
                            year, month, day, hour, minute, second, latChar,
                            Math.abs(latDouble), longChar, Math.abs(longDouble), course, speed,
                            satellite);
            return line;
        }
        return null;
	}
}
