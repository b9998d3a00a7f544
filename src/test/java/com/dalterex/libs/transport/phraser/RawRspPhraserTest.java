/*
 * Calls phrase(text, httpCode) of each camera family's handler and checks the result class,
 * faultNo and parsed data. The XML handlers give an XmlRspMsg holding a DOM, the Hisi handler
 * gives a plain RspMsg with dataMap filled from var lines, and the JSON handlers give a JsonRspMsg
 * holding the object. The checks for unreadable or missing replies pin the fault codes 4114, 4116
 * and 4120.
 */
package com.dalterex.libs.transport.phraser;

import static org.junit.Assert.assertEquals;

import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.third.HuiYingRawRspHandler;
import com.dalterex.libs.transport.phraser.third.allwin.AllWinRawRspHandler;
import com.dalterex.libs.transport.phraser.third.hisilicon.HisiRawRspHandler;
import com.dalterex.libs.transport.phraser.third.mstar.MSTARRawResHandler;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each camera family's reply, shaped as its handlers read it, parsed into the RspMsg they get.
 */
@RunWith(RobolectricTestRunner.class)
public class RawRspPhraserTest {

    @Test
    public void nvtXmlReplyBecomesADocument() {
        XmlRspMsg rsp = (XmlRspMsg) new XMLRawRspHandler().phrase(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3012</Cmd><Status>0</Status><String>V1.2</String></Function>", 200);
        assertEquals(0, rsp.faultNo);
        assertEquals("V1.2", rsp.rstDom.getElementsByTagName("String").item(0).getTextContent());
        // XML cut off mid-element gives fault 4116 rather than an exception.
        assertEquals(4116, new XMLRawRspHandler().phrase("<Function><Cmd>", 200).faultNo);
    }

    @Test
    public void mstarXmlFileListGoesToTheXmlParser() {
        RspMsg rsp = new MSTARRawResHandler().phrase(
                "<?xml version=\"1.0\"?><DCIM><file><name>/SD/Normal/F/A.MP4</name></file><amount>1</amount></DCIM>", 200);
        assertEquals("1", ((XmlRspMsg) rsp).rstDom.getElementsByTagName("amount").item(0).getTextContent());
        // An empty body with HTTP 500 gives fault 4114.
        assertEquals(4114, new MSTARRawResHandler().phrase("", 500).faultNo);
    }

    @Test
    public void hisiVarsAndResultCode() {
        RspMsg rsp = new HisiRawRspHandler().phrase("var model=\"HS1\";\r\nvar sdstatus=\"1\";\r\n", 200);
        assertEquals("HS1", rsp.dataMap.get("model"));
        assertEquals("1", rsp.dataMap.get("sdstatus"));
        // The quoted result "00255" is read as the number 255, so leading zeros are dropped.
        assertEquals(255, new HisiRawRspHandler().phrase("SvrFuncResult=\"00255\";\r\n", 200).faultNo);
        // A null body with code -1 gives 4120, the same code HttpTransport reports when no reply
        // comes in time.
        assertEquals(4120, new HisiRawRspHandler().phrase(null, -1).faultNo);
    }

    @Test
    public void jsonFamiliesKeepTheObjectAndTheirStatus() {
        JsonRspMsg huiying = (JsonRspMsg) new HuiYingRawRspHandler().phrase("{\"status\":3,\"info\":\"busy\"}", 200);
        assertEquals(3, huiying.faultNo);
        assertEquals("busy", huiying.jsonRstData.optString("info"));
        JsonRspMsg allwin = (JsonRspMsg) new AllWinRawRspHandler().phrase("{\"event\":1,\"status\":2}", 200);
        // AllWin leaves faultNo at 0 even though the reply has status 2, unlike HuiYing, where
        // status becomes faultNo.
        assertEquals(0, allwin.faultNo);
        assertEquals(1, allwin.jsonRstData.optInt("event"));
        // Text that is not JSON gives fault 4114.
        assertEquals(4114, new AllWinRawRspHandler().phrase("not json", 200).faultNo);
    }
}
