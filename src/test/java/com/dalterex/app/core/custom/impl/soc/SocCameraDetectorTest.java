/*
 * Checks two things: that SocCameraDetector maps a camera address to a device family number, and
 * that SystemUtils.guessDeviceIP turns the Wi-Fi gateway from DhcpInfo into a camera address, with
 * the mufu.camera system property as the expected camera.
 */
package com.dalterex.app.core.custom.impl.soc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocCameraDetectorTest {

    @Test
    public void theFamilyIsChosenByTheAddressAndTheCameraSettingIsTheMStarOne() {
        SocCameraDetector detector = new SocCameraDetector();
        // The expected address is read from the mufu.camera system property rather than written
        // here, and it must map to family 2.
        String camera = System.getProperty("mufu.camera");
        assertEquals(2, detector.getDeviceTypeByIp(camera));
        assertEquals(1, detector.getDeviceTypeByIp("192.168.1.254"));
        assertEquals(3, detector.getDeviceTypeByIp("192.168.0.1"));
        assertEquals(4, detector.getDeviceTypeByIp("192.168.1.1"));
        assertEquals(6, detector.getDeviceTypeByIp("192.168.10.1"));
        assertEquals(9, detector.getDeviceTypeByIp("192.168.201.1"));
        // An address outside the listed ones maps to -1, and so does an empty one.
        assertEquals(-1, detector.getDeviceTypeByIp("10.0.0.1"));
        assertEquals(-1, detector.getDeviceTypeByIp(""));
    }

    @Test
    public void theGatewayGuessNamesTheCameraAtItsPortWhenTheSettingIsThatGateway() {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        // Robolectric's WifiManager shadow hands this DhcpInfo to the code under test; the object
        // is changed in place below and set only once.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        assertEquals(System.getProperty("mufu.camera"), SystemUtils.guessDeviceIP(app));

        dhcp.gateway = 0xfe01a8c0;
        assertEquals("192.168.1.254", SystemUtils.guessDeviceIP(app));
    }
}
