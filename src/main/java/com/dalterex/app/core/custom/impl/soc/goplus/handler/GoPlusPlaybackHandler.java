/*
 * Builds the camera's media list during playback. A count message resets the state, and file-name
 * batches become RemoteVideo and RemoteImage entries through CamWrapper lookups by index. Once
 * every index has been handled, both lists are sorted and handed to AlbumService. Thumbnail-done
 * messages move the downloaded thumbnail to the matching entry's local path, and raw-data messages
 * report progress or completion to the static downloadListener. The lists and counters live on the
 * instance, so the count message has to arrive before the name batches for the totals to line up.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.handler;

import android.util.Log;

import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.listener.DownloadProgressListener;

import tortenia.com.GPCamLib.CamWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GoPlusPlaybackHandler {

    public static final String TAG = "GoPlusPlaybackHandler";

    /**
     * Static and shared by all instances; a nonzero count message sets it to null, so a listener
     * assigned before the list reloads hears no further events.
     */
    public static DownloadProgressListener downloadListener;

    /**
     * fileCount is the camera's reported total; totalHandledCount counts the indexes processed
     * across name batches, including those whose name lookup returned null.
     */
    private int fileCount = 0;
    private int totalHandledCount = 0;

    List<RemoteFile> videoList = new ArrayList<>();
    List<RemoteFile> imageList = new ArrayList<>();

    public GoPlusPlaybackHandler() {
    }

    /**
     * Dispatches on cmdID, and only the name case looks at type. Apart from the clamped name
     * lengths, the byte offsets are read without checking data's length.
     */
    public void handleMsg(int index, int type, int mode, int cmdID, int dataSize, byte[] data) {
        switch (cmdID) {
            // Start
            case 0:
                VLog.v(TAG, "GPSOCK_Playback_CMD_Start");
                break;

            // 获取文件总数;
            case 2:
                // Two little-endian bytes: 0x2C,0x01 gives 300. A zero count keeps the previous
                // lists and counters.
                int totalFiles = ((int) data[0] & 0xff) + (((int) data[1] & 0xff) << 8);
                if (totalFiles > 0) {
                    fileCount = totalFiles;
                    totalHandledCount = 0;
                    videoList.clear();
                    imageList.clear();
                    videoList = new ArrayList<RemoteFile>();
                    imageList = new ArrayList<RemoteFile>();
                    downloadListener = null;
                    VLog.v(TAG, "file count:" + fileCount);
                }
                break;

            // 缩略图下载完成;
            case 4:
                // The payload is a two-byte index, a two-byte name length, then the name as single
                // bytes from offset 4. The length is clamped to the bytes present, so a claimed 10
                // with 6 bytes of data yields a 2-character path.
                int fileIndex = ((int) data[0] & 0xff) + (((int) data[1] & 0xff) << 8);
                int fileNameLength = ((int) data[2] & 0xff) + (((int) data[3] & 0xff) << 8);
                fileNameLength = Math.min(fileNameLength, Math.max(0, data.length - 4));
                char fileChar[] = new char[fileNameLength];
                if (fileNameLength > 0) {
                    fileChar[0] = 0;
                }
                for (int tmpIndex = 0; tmpIndex < fileNameLength; tmpIndex++) {
                    fileChar[tmpIndex] = (char) ((int) (data[tmpIndex + 4]) & 0xFF);
                }
                String tmpPath = String.valueOf(fileChar);
                RemoteFile tmpResFile = null;
                RemoteFile tmpRemoteVideo = null;
                // Videos are searched before images. The first entry with the same index gets the
                // file renamed to its thumbnail path; an index found in neither list is only
                // logged.
                if(!videoList.isEmpty()) {
                    for (RemoteFile tmp : videoList) {
                        if(tmp.index == fileIndex) {
                            tmpRemoteVideo = tmp;
                            break;
                        }
                    }
                    if(null != tmpRemoteVideo) {
                        FileUtils.rename(tmpPath, tmpRemoteVideo.getThumbnailLocalPath());
                        tmpResFile = tmpRemoteVideo;
                    }
                }
                if(null == tmpResFile) {
                    if(!imageList.isEmpty()) {
                        RemoteFile tmpRemoteImage = null;
                        for (RemoteFile tmp : imageList) {
                            if(tmp.index == fileIndex) {
                                tmpRemoteImage = tmp;
                                break;
                            }
                        }
                        if(null != tmpRemoteImage) {
                            FileUtils.rename(tmpPath, tmpRemoteImage.getThumbnailLocalPath());
                            tmpResFile = tmpRemoteImage;
                        }
                    }
                }
                if(null == tmpResFile) {
                    VLog.e(TAG, "thumb file found failed:" + tmpPath);
                } else {
                    VLog.v(TAG, "thumb downloaded:" + tmpResFile.getThumbnailLocalPath());
                }
                break;

            // GetRawData
            case 5:
                Log.v(TAG, "GPSOCK_Playback_CMD_GetRawData");
                // Byte 0 selects the form: 1 means finished, with an index, a name type and a path
                // prefixed by its length from offset 5; any other value carries a percent in byte
                // 1.
                int downloadInfo = (int) data[0] & 0xff;
                if(downloadInfo == 1) {
                    int tmpFileIndex = (int) data[1] & 0xff;
                    int nameType = (int) data[2] & 0xff;
                    int nameLength = ((int) data[3] & 0xff) + (((int) data[4] & 0xff) << 8);
                    nameLength = Math.min(nameLength, Math.max(0, data.length - 5));
                    char fileName[] = new char[nameLength];
                    if (nameLength > 0) {
                        fileName[0] = 0;
                    }
                    for (int tmpIndex = 0; tmpIndex < nameLength; tmpIndex++) {
                        fileName[tmpIndex] = (char) ((int) (data[tmpIndex + 5]) & 0xFF);
                    }
                    String downloadPath = String.valueOf(fileName);
                    VLog.v(TAG, "file download done:" + downloadPath);
                    if(null != downloadListener) {
                        downloadListener.onFinish(downloadPath);
                    }
                } else {
                    int downLoadPersent = (int) data[1] & 0xff;
                    // Scaled to a fraction, so 45 becomes 0.45 for onDownloadPercent.
                    float downLoadProgress = (float)downLoadPersent * 0.01f;
                    VLog.v(TAG, "file download percent:" + downLoadProgress);
                    if(null != downloadListener) {
                        downloadListener.onDownloadPercent(downLoadProgress);
                    }
                }
                break;

            // 获取文件名;
            case 3:
                // Type 3 is an error reply. Code 65535 (both bytes 0xFF) is taken as the end of
                // the list and publishes what was collected, but this path leaves
                // isFileListQuerying set.
                if(type == 3) {
                    VLog.e(TAG, "get file name error.");
                    int errorCode = ((int) data[0] & 0xff) + ((((int) data[1] & 0xff) << 8));
                    if(errorCode == 65535) {
                        VLog.v(TAG, "all file name done.");
                        if(imageList.size() > 0 || videoList.size() > 0) {
                            Collections.sort(imageList);
                            Collections.sort(videoList);
                            DalterexSDK.getModule(AlbumService.class).remoteResService.
                                    remoteFileListChanged(imageList, videoList, new ArrayList<RemoteFile>(), new ArrayList<RemoteFile>());
                        }
                    }
                } else {
                    GoPlusCmd.isFileListQuerying = true;
                    // 返回媒体列表;
                    int startIndex = ((int) data[0] & 0xff) + (((int) data[1] & 0xff) << 8);
                    int batchCount = (int) data[2] & 0xff;
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // 限制 startIndex + batchCount 不超过文件总数;
                    if((startIndex+batchCount) > fileCount) {
                        batchCount = fileCount-startIndex;
                    }
                    for (int tmpIndex = startIndex; tmpIndex < (startIndex+batchCount); tmpIndex++) {
                        totalHandledCount++;
                        String filePath = CamWrapper.getComWrapperInstance().GPCamGetFileName(tmpIndex);
                        VLog.v(TAG, "index:" + tmpIndex + ", path:" + filePath);
                        if(filePath != null) {
                            long fileSize = CamWrapper.getComWrapperInstance().GPCamGetFileSize(tmpIndex);
                            // The size from CamWrapper is multiplied by 1024 before it is stored.
                            fileSize = fileSize * 1024;

                            byte[] timeBytes = new byte[6];
                            CamWrapper.getComWrapperInstance().GPCamGetFileTime(tmpIndex, timeBytes);
                            // The six time bytes are each printed as at least two digits after a
                            // leading "20" to match the yyyyMMddHHmmss pattern. If parsing fails,
                            // startTime stays at the current time in seconds.
                            StringBuilder filebuilder = new StringBuilder("20");
                            for (byte timeIndex = 0; timeIndex < 6; timeIndex++) {
                                filebuilder.append(String.format("%02d", timeBytes[timeIndex]));
                            }
                            String dateTimeStr = filebuilder.toString();
                            long startTime = System.currentTimeMillis() / 1000;
                            try {
                                Date fileDate = df.parse(dateTimeStr);
                                startTime = fileDate.getTime();
                                startTime = startTime / 1000;
                            } catch (ParseException pe) {}

                            // FileUtils.isVideo decides the list, and everything else becomes an
                            // image. Only videos get startTime, and both names prefix the time
                            // string to the file name.
                            if (FileUtils.isVideo(filePath)) {
                                RemoteVideo tmpVideo = new RemoteVideo();
                                tmpVideo.createTime = startTime * 1000;
                                tmpVideo.fileSize = fileSize;
                                tmpVideo.remoteUrl = filePath;
                                tmpVideo.startTime = startTime;
                                tmpVideo.name = dateTimeStr + "_" + FileUtils.getFileName(filePath);
                                tmpVideo.index = tmpIndex;
                                videoList.add(tmpVideo);
                            } else {
                                RemoteImage tmpImage = new RemoteImage();
                                tmpImage.createTime = startTime * 1000;
                                tmpImage.fileSize = fileSize;
                                tmpImage.name = dateTimeStr + "_" + FileUtils.getFileName(filePath);
                                tmpImage.remoteUrl = filePath;
                                tmpImage.index = tmpIndex;
                                imageList.add(tmpImage);
                            }
                        }
                    }
                    VLog.v(TAG, "totalHandledCount:" + totalHandledCount);
                    // The lists are sorted in place and the same list objects are passed with two
                    // empty lists; the next nonzero count message clears them and replaces them.
                    // When both lists are empty, AlbumService is not notified.
                    if(totalHandledCount == fileCount) {
                        VLog.v(TAG, "all file name done.");
                        GoPlusCmd.isFileListQuerying = false;
                        if(imageList.size() > 0 || videoList.size() > 0) {
                            Collections.sort(imageList);
                            Collections.sort(videoList);
                            DalterexSDK.getModule(AlbumService.class).remoteResService.
                                    remoteFileListChanged(imageList, videoList, new ArrayList<RemoteFile>(), new ArrayList<RemoteFile>());
                        }
                    }
                }

                break;

            // Stop
            case 6:
                VLog.v(TAG, "GPSOCK_Playback_CMD_Stop");
                break;
        }
    }

}
