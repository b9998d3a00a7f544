/*
 * Adds a parsed XML document to RspMsg, with constructors that mirror RspMsg's own.
 */
package com.dalterex.libs.transport.model;

import org.w3c.dom.Document;

/**
 * Reply whose body is XML.
 */
public class XmlRspMsg extends RspMsg {

    /**
     * Null until assigned; neither constructor sets it.
     */
    public Document rstDom;

    public XmlRspMsg() {
        super();
    }

    public XmlRspMsg(int faultNo) {
        super(faultNo);
    }
}
