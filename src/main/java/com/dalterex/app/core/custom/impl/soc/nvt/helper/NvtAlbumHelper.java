/*
 * Turns a device's XML file-list reply into album entries and publishes them.
 * handlerRemoteResListQuery walks each File element and reads its name, paths, size, lock
 * attribute and times. It then sorts each entry into one of four lists (locked video, parking
 * video, normal video or image) with the help of isLockFile and isRearFile. The four lists are
 * sorted and handed to the album service in one call. While walking the entries it also sums file
 * sizes to update the device's SD usage, and it persists a new SD capacity when that value
 * changes.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.helper;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 功能: 资源操作回调
 */
public class NvtAlbumHelper {
    private final static String TAG = "NvtResMsgHelper";

    /**
     * Returns the FPATH text exactly as the device sent it, before the drive prefix is stripped
     * and backslashes are converted.
     */
    public String getDelRemoteFile(RemoteFile item) {
        return item.remoteOrginUrl;
    }

    /**
     * 处理远程录像文件列表查询的数据
     */
    public void handlerRemoteResListQuery(RspMsg rsp){
        final Device curDev = (Device)rsp.device;
        final String respStrData = rsp.dataStr;
        // A "Page Not found" body returns before remoteFileListChanged is called, so nothing is
        // published for this reply.
        if(respStrData.contains("Page Not found")){
            return;
        }
        // The cast expects rsp to be an XmlRspMsg; a null DOM also returns without publishing.
        final Document rstDom = ((XmlRspMsg)rsp).rstDom;
        if (rstDom == null) {
            return;
        }
        final NodeList nList = rstDom.getElementsByTagName("File");
        Node node;
        long stopTime;
        long size, time;
        final List<RemoteFile> retVideoFileList = new LinkedList<RemoteFile>();
        final List<RemoteFile> retPictureFileList = new LinkedList<RemoteFile>();

        final List<RemoteFile> retLockFileList = new LinkedList<RemoteFile>();

        final List<RemoteFile> retParkingList = new LinkedList<RemoteFile>();
        // sdfCfg parses the TIME, TIME_START and TIME_STOP tags, while timeFormat is passed to
        // SocUtils.getCreateTime to read a time out of the file name.
        final SimpleDateFormat sdfCfg = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        boolean lockFlag;
        String tmpStr;
        // These are reset at the start of each File entry, so an entry missing one of these tags
        // leaves that value empty.
        String fileName = "",  remoteUrl = "", orgUrl = "", thumUrl = "" ;
        // Running byte total over all entries that have a name and a positive size; it feeds the
        // SD usage update after the loop.
        long totalUsed = 0;

        for (int i = 0; i < nList.getLength(); ++i) {
            node = nList.item(i);
            lockFlag = false;
            fileName = "";
            remoteUrl = "";
            orgUrl = "";
            thumUrl = "";
            NodeList nodeLst = node.getChildNodes();
            long startTime = 0;
            stopTime = 0;
            size = 0;
            time = 0;
            for (int j=0; j < nodeLst.getLength(); ++j){
                // This reassigns node to each child; the File element itself is not needed again
                // after its child list is taken.
                node = nodeLst.item(j);
                tmpStr = node.getNodeName();
                if (tmpStr.equalsIgnoreCase("NAME")){
                    fileName = node.getTextContent();

                }else if(tmpStr.equalsIgnoreCase("FPATH")){
                    tmpStr = node.getTextContent();
                    orgUrl = node.getTextContent();
                    // Everything up to the first colon is dropped, and only when that colon is
                    // past position 0. For example, "A:\CARDV\MOVIE\x.MP4" becomes
                    // "/CARDV/MOVIE/x.MP4".
                    int index = tmpStr.indexOf(":");
                    if (index > 0) {
                        remoteUrl = tmpStr.substring(index + 1).replace("\\", "/");
                    }else {
                        remoteUrl = tmpStr.replace("\\", "/");
                    }
                }else if(tmpStr.equalsIgnoreCase("THUMBNAIL")){//缩略图
                    tmpStr = node.getTextContent();
                    int index = tmpStr.indexOf(":");
                    if (index > 0) {
                        thumUrl = tmpStr.substring(index + 1).replace("\\", "/");
                    } else {
                        thumUrl = tmpStr.replace("\\", "/");
                    }
                }else if(tmpStr.equalsIgnoreCase("SIZE")){
                    // A non-numeric SIZE throws NumberFormatException here, which nothing catches,
                    // so the method ends and publishes no lists.
                    size = Long.valueOf(node.getTextContent());
                }else if (tmpStr.equalsIgnoreCase("ATTR")){
                    // ATTR is read as hex, and only bit 0 sets lockFlag. For example, "21" is
                    // 0x21, bit 0 is set, so the entry is locked; "20" is not.
                    int attr = Integer.valueOf(node.getTextContent(), 16);
                    if ((attr & 0x01) == 1) {
                        lockFlag = true;
                    } else {
                        lockFlag = false;
                    }
                }else if (tmpStr.equalsIgnoreCase("TIME")){
                    // An unparsable time is swallowed and time stays 0, which later triggers the
                    // file-name fallback.
                    try {
                        tmpStr = node.getTextContent();
                        if (!StringUtils.isEmpty(tmpStr)) {
                            time = sdfCfg.parse(tmpStr).getTime();
                        }

                    } catch (Exception e) {
                    }
                }else if(tmpStr.equalsIgnoreCase("TIME_START")){
                    try {
                        tmpStr = node.getTextContent();
                        if (!StringUtils.isEmpty(tmpStr)) {
                            startTime = sdfCfg.parse(tmpStr).getTime();
                            // Whichever of TIME and TIME_START appears last sets time, but
                            // startTime is kept apart and overrides createTime below.
                            time =  startTime;
                        }
                    } catch (Exception e) {

                    }

                }else if(tmpStr.equalsIgnoreCase("TIME_STOP")){
                    try {
                        tmpStr = node.getTextContent();
                        if (!StringUtils.isEmpty(tmpStr)) {
                            stopTime = sdfCfg.parse(tmpStr).getTime();
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // Entries without a NAME are skipped entirely, so they add nothing to totalUsed and
            // appear in no list.
            if (StringUtils.isEmpty(fileName)) {
                continue;
            }

            if (time == 0) {
                time = SocUtils.getCreateTime(fileName, timeFormat);
            }
            if (size > 0) {
                // Each sized file adds 4096 bytes on top of its size; a 100000000-byte file counts
                // as 100004096.
                totalUsed += size + 4096;
            }
            if (FileUtils.isVideo(fileName)) {
                RemoteVideo video = new RemoteVideo();
                video.createTime = time;
                video.fileSize = size;
                video.name = fileName;
                video.remoteUrl = remoteUrl;
                video.remoteOrginUrl = orgUrl;
                video.thumbnailRemotePath = thumUrl;
                // Set in seconds from time, before createTime may be replaced by startTime; for
                // example, 5000 ms gives 5.
                video.startTime = video.createTime / 1000;//开始播放偏移时间;
                if (startTime > 0) {
                    video.createTime = startTime;
                    if (stopTime > 0) {
                        // Duration is in milliseconds and is set only when both TIME_START and
                        // TIME_STOP parsed to positive values.
                        video.duration = stopTime - startTime;
                    }
                }

                // postion is set only on double-camera devices, with 2 meaning rear and 1 front;
                // otherwise it keeps its default.
                if(curDev.isDoubleCam()){
                    boolean isRear = isRearFile(curDev, video.name,video.remoteUrl);
                    video.postion = isRear? 2: 1;
                }

                // The lock check runs first, so a locked file whose path also matches a parking
                // marker goes to the lock list. Among the parking markers, only "parking" is
                // matched case-insensitively; "_T" is a broad substring match.
                if(isLockFile(curDev, video.remoteUrl ,lockFlag)){
                    video.makeType = 1 ;
                    retLockFileList.add(video);
                }else if(video.remoteUrl != null && (video.remoteUrl.contains("MOVIE_TL") ||
                        video.remoteUrl.toLowerCase().contains("parking") || video.remoteUrl.contains("24HOUR")
                        || video.remoteUrl.contains("_T"))){
                    video.makeType = 8 ;
                    retParkingList.add(video);
                }else {
                    retVideoFileList.add(video);
                }
            } else {
                // Any name that FileUtils.isVideo rejects becomes an image; images get no
                // thumbnail path, duration or playback offset.
                RemoteImage image = new RemoteImage();
                image.createTime = time;
                image.fileSize = size;
                image.name = fileName;
                image.remoteUrl = remoteUrl;
                image.remoteOrginUrl = orgUrl;
                if (startTime > 0) {
                    image.createTime = startTime;
                }
                if(curDev.isDoubleCam()){
                    boolean isRear = isRearFile(curDev, image.name,image.remoteUrl);
                    image.postion = isRear? 2: 1;
                }
                retPictureFileList.add(image);
            }
        }

        // Each list is ordered by RemoteFile's natural ordering.
        Collections.sort(retPictureFileList);
        Collections.sort(retVideoFileList);
        Collections.sort(retLockFileList);
        Collections.sort(retParkingList);
        // SD usage is replaced only when some sized file was seen. Capacity is derived from used
        // plus the device's reported free space and is written to the database only when it
        // differs.
        if (totalUsed > 0){
            curDev.params.sdUsed = totalUsed;
            long capacity = com.dalterex.app.core.utils.FileUtils.computeSdCardCapacity(totalUsed + curDev.params.sdFree);
            if(curDev.sdCapacity != capacity) {
                curDev.sdCapacity = capacity;
                DalterexSDK.getModule(CameraService.class).devDao.updateSdCapacity(curDev);
            }
        }
        // This runs even when the reply had no File elements, in which case all four lists are
        // empty.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(retPictureFileList,
                retVideoFileList, retLockFileList, retParkingList);
    }



    /**
     * Case-sensitive path markers RO, EMR or SOS mark a file as locked regardless of brand.
     * Otherwise the WJC brand ignores the ATTR bit, and every other brand uses it.
     */
    private boolean isLockFile(Device device, String path, boolean attrLock){
        if (!StringUtils.isEmpty(path) && (path.contains("RO") || path.contains("EMR") || path.contains("SOS"))) {
            return true;
        } else if (!StringUtils.isEmpty(device.brand) && device.brand.equals("WJC")) {
            return false;
        }
        return attrLock;
    }

    /**
     * The WJC E88 treats a name containing "e." as rear. Other devices check the name for "b." or
     * "b_t." and the URL for "_rear", "emr_e" or "movie_e", all lowercased; for example,
     * "0001B.MP4" is rear.
     */
    private boolean isRearFile(Device device, String name, String url){
        String nameLower = name.toLowerCase();
        String urlLower = url.toLowerCase();
        String tmpModel = device.getModel();
        String tmpBrand = device.getBrand();
        if (!StringUtils.isEmpty(tmpModel) && !StringUtils.isEmpty(tmpBrand) && tmpModel.equals("E88") && tmpBrand.equals("WJC")) {
            return nameLower.contains("e.");
        } else {
           return nameLower.contains("b.") || nameLower.contains("b_t.") || urlLower.contains("_rear")
                    || urlLower.contains("emr_e") || urlLower.contains("movie_e");
        }
    }

}
