/*
 * Wraps a Jieli SDK command together with a message id and a params map, and builds PUT setting
 * commands and GET query commands. Both factories first look the caller's topic up in the detected
 * device capability's command table. They use the mapped topic when the lookup returns a non-empty
 * value, and otherwise keep the original topic.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.model;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliSPDetector;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliUtils;
import com.dalterex.app.core.utils.StringUtils;

public class JlCmdInfo {
    /**
     * Stays 0 unless the caller assigns an id after building the command.
     */
    public int msgId;
    public ArrayMap params = new ArrayMap();
    public CmdInfo cmdInfo;

    public JlCmdInfo(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    @Override
    public String toString() {
        // Reads the topic from cmdInfo, so cmdInfo must be non-null here.
        return "JlCmdInfo{" +
                "msgId=" + msgId +
                ", topic=" + cmdInfo.getTopic() +
                '}';
    }

    public static JlCmdInfo makeSettingCmd(String topic, ArrayMap<String, String> params) {
        if (JieliSPDetector.finalCapability != null) { // map the topic through the device's command table
            String cmdTopic = JieliUtils.getCmdTopic(JieliSPDetector.finalCapability.cmdMap, topic);
            if (!StringUtils.isEmpty(cmdTopic)) {
                topic = cmdTopic;
            }
        }

        // The caller's params map becomes the command's params as given.
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        cmd.setParams(params);
        return new JlCmdInfo(cmd);
    }

    public static JlCmdInfo makeQueryCmd(String topic) {
        if (JieliSPDetector.finalCapability != null) { // map the topic through the device's command table
            String cmdTopic = JieliUtils.getCmdTopic(JieliSPDetector.finalCapability.cmdMap, topic);
            if (!StringUtils.isEmpty(cmdTopic)) {
                topic = cmdTopic;
            }
        }

        RequestCmd cmd = new RequestCmd();
        cmd.setTopic(topic);
        cmd.setOperation("GET");
        return new JlCmdInfo(cmd);
    }

}
