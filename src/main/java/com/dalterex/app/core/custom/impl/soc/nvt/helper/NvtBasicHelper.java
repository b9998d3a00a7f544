/*
 * Reads the list of commands a device supports from an XML document and turns it into capability
 * flags. handleSupportOption collects the text of each element child under the document's first
 * node. It replaces the static CameraService.supportCmdSet with those command keys. It then sets
 * five flags on the device's support object by checking for the matching AbsApi nvtKey.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.helper;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 功能: 设备基本信息的处理帮助类
 */
public class NvtBasicHelper {
    private final static String TAG = "NvtBasicHelper";


    public void handleSupportOption(Device curDev,  Document rstDom){
        NodeList nodeList = rstDom.getChildNodes();
        // An empty document returns before supportCmdSet is cleared, so the previous commands and
        // flags stay as they were.
        if(nodeList.getLength() <=0) return;
        Node optionsNode = nodeList.item(0);
        NodeList optionNodes = optionsNode.getChildNodes();
        final int len = optionNodes.getLength();
        List<String> cmdSupports = new ArrayList<String>();
        Node tmpNode;
        for(int i=0; i< len; ++i){
            tmpNode = optionNodes.item(i);
            // Only element children count; whitespace text nodes between options are skipped.
            if(tmpNode.getNodeType() == Node.ELEMENT_NODE){
                cmdSupports.add(optionNodes.item(i).getTextContent());
            }
        }

        // Clearing before addAll replaces the shared set rather than merging into it, so keys from
        // an earlier reply are dropped.
        CameraService.supportCmdSet.clear();
        CameraService.supportCmdSet.addAll(cmdSupports);

        final DftDevSupportFunctions support = AppLib.getInstance().funcMgr.getDevFunctions(curDev);

        // Each flag becomes false when its key is absent, overwriting any earlier true value.
        support.isCanModifyWifiName = cmdSupports.contains(AbsApi.Manage_Wifi_Name.nvtKey);
        support.isCanModifyWifiPwd = cmdSupports.contains(AbsApi.Manage_Wifi_Password.nvtKey);
        support.isCanFormatSdcard = cmdSupports.contains(AbsApi.Manage_Sdcard_Format.nvtKey);
        support.isCanResetDevice = cmdSupports.contains(AbsApi.Manage_Reset_Config.nvtKey);
        support.isCanSetVoltageLevel = cmdSupports.contains(AbsApi.Config_Volgate_level.nvtKey);
    }

}
