/*
 * Turns a camera's snapshot response into a RemoteImage, registers it through AlbumService's
 * remoteResService and posts a RESOURCE_IMG_NEED_DOWNLOAD event on the default EventBus so it gets
 * fetched. handlerSnapshot reads an XML list of File entries and handles each named one.
 * handlerVoiceSnapshot takes a single path string from the response. Each returns the last image
 * it created, or null.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.helper;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NvtLiveHelper {
    private static final String TAG = "NvtLiveHelper";

    /**
     * Returns the image for the last File entry that has a name; every named entry is registered
     * and announced, not just the returned one.
     */
    public static RemoteImage handlerSnapshot(RspMsg rsp) {
        String remoteUrl = "";
        String name = "";
        String tempS = "";
        long size = 0L;
        long create = 0L;

        // A "Page Not found" reply returns null before the response is cast to XmlRspMsg.
        if(rsp.dataStr.contains("Page Not found")) {
            return null;
        }

        Document thumbsDoc = ((XmlRspMsg) rsp).rstDom;
        RemoteImage mRemoteImage = null;
        if (thumbsDoc != null) {
            NodeList list = thumbsDoc.getElementsByTagName("File");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            for (int i = 0; i < list.getLength(); i++) {
                Node thumbNode = list.item(i);
                NodeList list1 = thumbNode.getChildNodes();
                // All fields are reset for each File, so no value carries over from the previous
                // entry.
                tempS = "";
                name = "";
                remoteUrl = "";
                size = 0L;
                create = 0L;
                for (int j = 0; j < list1.getLength(); j++) {
                    Node propNode = list1.item(j);
                    tempS = propNode.getNodeName();
                    if (tempS.equalsIgnoreCase("NAME")) {
                        name = propNode.getTextContent();
                    } else if (tempS.equalsIgnoreCase("FPATH")) {
                        remoteUrl = propNode.getTextContent();
                    } else if (tempS.equalsIgnoreCase("SIZE")) {
                        // Non-numeric SIZE text throws NumberFormatException out of the method,
                        // leaving the files handled before it registered.
                        size = Long.valueOf(propNode.getTextContent());
                    } else if (tempS.equalsIgnoreCase("TIME")) {
                        try {
                            String timeStr = propNode.getTextContent();
                            if(!StringUtils.isEmpty(timeStr)) {
                                // A TIME that is missing, empty or fails to parse leaves create at
                                // 0, which triggers the file-name fallback below.
                                create = sdf.parse(timeStr).getTime();
                            }
                        } catch (Exception e) {
                            // unparsable time, fall back to the file name below
                        }

                    }
                }

                if (!StringUtils.isEmpty(name)) {
                    if (create == 0) {
                        String pureName = FileUtils.getFileNameNoEx(name);
                        // The fallback reads the time from the file name without its extension,
                        // using the underscore pattern; if that also fails, the current time is
                        // used.
                        SimpleDateFormat nameSdf = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");

                        try {
                            create = nameSdf.parse(pureName).getTime();
                        } catch (ParseException e) {
                            create = System.currentTimeMillis();
                        }
                    }


                    mRemoteImage = new RemoteImage();
                    mRemoteImage.createTime = create;
                    mRemoteImage.fileSize = size;
                    mRemoteImage.name = name;
                    mRemoteImage.remoteUrl = remoteUrl;
                    mRemoteImage.makeType = 3;
                    VLog.v(TAG, "new snapshot from voiceL" +  mRemoteImage.remoteUrl);
                    AlbumService service = DalterexSDK.getModule(AlbumService.class);
                    // Registration comes before the event is posted, so listeners receive an image
                    // the album service already knows about.
                    service.remoteResService.newRemoteFile(mRemoteImage);
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_IMG_NEED_DOWNLOAD, mRemoteImage));
                }
            }
        }
        return mRemoteImage;
    }

    /**
     * Builds one image from the string that NvtUtils.getString takes out of the response, and
     * returns null when that string is empty.
     */
    public static RemoteImage handlerVoiceSnapshot(RspMsg rsp) {
        XmlRspMsg xmlRspMsg = (XmlRspMsg) rsp;
        RemoteImage mRemoteImage = null;
        String info = NvtUtils.getString(xmlRspMsg);
        if(!StringUtils.isEmpty(info)) {
            mRemoteImage = new RemoteImage();
            // Backslashes are turned into slashes only to derive the name, while remoteUrl keeps
            // the string exactly as received.
            mRemoteImage.name = FileUtils.getFileName(info.replace("\\","/"));
            mRemoteImage.createTime = System.currentTimeMillis();
            mRemoteImage.remoteUrl = info;
            mRemoteImage.makeType = 3;
            AlbumService service = DalterexSDK.getModule(AlbumService.class);
            service.remoteResService.newRemoteFile(mRemoteImage);
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_IMG_NEED_DOWNLOAD, mRemoteImage));
        }
        return mRemoteImage;
    }
}
