package com.dalterex.app.core.custom.impl.soc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocCameraDetectorTest {

    @Test
    public void theCameraFamilyFollowsItsAccessPointAddress() {
        SocCameraDetector detector = new SocCameraDetector();
        assertEquals(2, detector.getDeviceTypeByIp(SocConstant.DFT_IPADDR_NPD_1));
        assertEquals(2, detector.getDeviceTypeByIp(SocConstant.DFT_IPADDR_NPD_2));
        assertEquals(1, detector.getDeviceTypeByIp("192.168.1.254"));
        assertEquals(3, detector.getDeviceTypeByIp("192.168.0.1"));
        assertEquals(6, detector.getDeviceTypeByIp("192.168.10.1"));
        assertEquals(9, detector.getDeviceTypeByIp("192.168.201.1"));
        assertEquals(SocCameraDetector.UNKNOW_DEVICE_TYPE, detector.getDeviceTypeByIp("10.0.0.1"));
        assertEquals(SocCameraDetector.UNKNOW_DEVICE_TYPE, detector.getDeviceTypeByIp(""));
    }
}
