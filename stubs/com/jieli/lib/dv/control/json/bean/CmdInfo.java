/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

/**
 * A command or notification: topic, operation ("GET"/"PUT") and parameters, as given.
 */
public class CmdInfo {
    private String topic;
    private String operation;
    private ArrayMap<String, String> params;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }

    public void setParams(ArrayMap<String, String> params) {
        this.params = params;
    }
}
