/*
 * Builds Wi-Fi name, Wi-Fi password and SD card commands from the caller's parameter, and parses
 * the SD card list reply into the device parameters. Each Option element becomes a DeviceSdCard.
 * The cards are sorted, and the sorted list, together with parallel arrays of card indexes and
 * names, replaces the stored card data, but only when at least one card was listed. Notifications
 * are ignored.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 摄像机文件相关管理接口
 */
public class NvtManageHandler extends NvtAbsHandler {
    private static final String TAG = "NvtManageHandler";

    @Override
    public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
        Device device = (Device)sendMsg.device;
        String action = getRealCmd(absApi,device);
        switch (absApi) {
            case Manage_Wifi_Name:
                // paramObj must be a JSONObject here, or the cast fails; optString appends an
                // empty string when the key is missing.
                action += ((JSONObject)sendMsg.paramObj).optString("username");
                break;
            case Manage_Wifi_Password:
                action += ((JSONObject)sendMsg.paramObj).optString("password");
                break;
            case Manage_Sdcard_Select:
            case Manage_Sdcard_SetDefault:
            case Manage_Sdcard_Format:
                // The SD card commands append paramObj in its string form, which for these calls
                // is expected to be a card index or value.
                action += sendMsg.paramObj;
                break;
        }
        sendMsg.sendCmdStr = action;
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
        if (rspMsg instanceof XmlRspMsg && rspMsg.faultNo == 0 ) {
            XmlRspMsg rspMsgNvt = (XmlRspMsg) rspMsg;
            Device device = (Device) rspMsgNvt.device;
            if (rspMsgNvt.rstDom == null) {
                return;
            }
            switch (absApi ) {
                case Manage_Sdcard_List:
                    // Each Option element describes one card; its child elements are matched by
                    // name, and unknown children are skipped.
                    NodeList nList = rspMsgNvt.rstDom.getElementsByTagName("Option");
                    int count = nList.getLength();
                    if (count > 0) {
                        List<DeviceSdCard> cardList = new ArrayList<DeviceSdCard>(count);
                        for (int i = 0; i < count; i++) {
                            DeviceSdCard card = new DeviceSdCard();
                            cardList.add(card);
                            NodeList tempList = nList.item(i).getChildNodes();
                            for (int j = 0; j < tempList.getLength(); j++) {
                                Node temp = tempList.item(j);
                                if ("Driver".equals(temp.getNodeName())) {
                                    card.driver = temp.getTextContent();
                                } else if ("Name".equals(temp.getNodeName())) {
                                    card.name = temp.getTextContent();
                                } else if ("FreeSize".equals(temp.getNodeName())) {
                                    // The size text must be a plain integer, or Long.parseLong
                                    // throws NumberFormatException and the rest of the reply is
                                    // not processed.
                                    card.sdFree = Long.parseLong(temp.getTextContent());
                                } else if ("TotalSize".equals(temp.getNodeName())) {
                                    card.sdCapacity = Long.parseLong(temp.getTextContent());
                                } else if ("Index".equals(temp.getNodeName())) {
                                    card.index = temp.getTextContent();
                                } else if ("Type".equals(temp.getNodeName())) {
                                    card.type = temp.getTextContent();
                                }
                            }
                            // A card without a Type falls back to its Index, so type is filled
                            // whenever Index was present.
                            if (StringUtils.isEmpty(card.type)) {
                                card.type = card.index;
                            }
                        }
                        if (cardList.size() > 0) {
                            // The cards are ordered by DeviceSdCard's own ordering, and the option
                            // and label arrays below follow that sorted order.
                            Collections.sort(cardList);
                            // The stored list and arrays are replaced only when at least one card
                            // was parsed, so an empty reply leaves the previous card data in
                            // place.
                            device.params.sdcardList = cardList;
                            device.params.sdcardOptions = new String[cardList.size()];
                            device.params.sdcardLabels = new String[cardList.size()];
                            for (int i = 0; i < cardList.size(); i++ ) {
                                DeviceSdCard card = cardList.get(i);
                                // Used space is derived from the two sizes: a capacity of 32000
                                // with 12000 free gives sdUsed 20000.
                                card.sdUsed = card.sdCapacity - card.sdFree;
                                // sdcardOptions and sdcardLabels stay parallel: position i holds
                                // the index and the name of the same card.
                                device.params.sdcardOptions[i] = card.index;
                                device.params.sdcardLabels[i] = card.name;
                            }
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailType, Object object) {
    }
}
