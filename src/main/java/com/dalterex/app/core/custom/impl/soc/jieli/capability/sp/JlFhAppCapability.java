/*
 * Configures a Jieli device variant by adjusting the settings and topics that JlBaseCapability
 * prepares. Each override calls the base method first and then changes its result, so these edits
 * win over the base values. The adjustments work in four places: option and label arrays, the
 * command map, the list of supported query topics, and parameter values after the setting items
 * load. Timelapse gets its own option list of "0" to "3". JieliCmdHandlerHelper produces the same
 * four values, because it maps device gaps 100, 200 and 500 to 1, 2 and 3.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.sp;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

public class JlFhAppCapability extends JlBaseCapability {

    public JlFhAppCapability(Device dev) {
        super(dev);
    }

    /**
     * Both return paths build the same class, so the result does not depend on model or brand. The
     * check for an empty model or brand only returns early.
     */
    public static JlBaseCapability getCapabilityByModel(Device device) {
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)) {
            return new JlFhAppCapability(device);
        }

        switch (device.brand) {
        }

        return new JlFhAppCapability(device);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        // The base call fills dev.params first. The lines below change that object in place, so
        // the changes have to come after the call.
        DeviceParamInfo dpi = dev.params;
        dpi.antiFlickerOptions = null;
        dpi.antiFlickerLabels = null;
        dpi.displayModeOptions = null;
        dpi.displayModeLabels = null;
        dpi.captureResolutionOptions = null;
        dpi.captureResolutionLabels = null;
        // Options and labels pair by index, so "2" is shown as "2SEC". A device gap of 200 becomes
        // 2 in the helper and selects that entry.
        dpi.timelapseRecFrameRateOptions = new String[]{"0","1","2","3"};
        dpi.timelapseRecFrameRateLabels = new String[]{"off","1SEC","2SEC","3SEC"};
    }

    @Override
    protected void initMutilTopicCmd(){
        super.initMutilTopicCmd();
        // The VIDEO_INV entry is backed by a LAPSE_REC command. The helper handles both topics in
        // one case.
        cmdMap.put("VIDEO_INV", new MyCmd("LAPSE_REC"));
    }

    @Override
    protected void initQueryCmd(Device dev) {
        super.initQueryCmd(dev);
        // These removals run after the base fills supportTopics. Run before it, they would have
        // nothing to remove.
        supportTopics.remove("VIDEO_INV");
        supportTopics.remove("KEY_VOICE");
        supportTopics.remove("SCREEN_PRO");
        supportTopics.remove("MOVE_CHECK");
        supportTopics.remove("LIGHT_FRE");
        supportTopics.remove("PHOTO_RESO");
        supportTopics.remove("TV_MODE");


        supportTopics.remove("GRA_SEN");
        supportTopics.remove("PHOTO_QUALITY");

    }

    @Override
    public RspMsg loadingSettingItems(Device device) {
        RspMsg rspMsg = super.loadingSettingItems(device);
        // The -1 values are written after the base load has stored the device values, so they
        // replace what the base read for these six parameters.
        device.params.toneSwitch = -1;
        device.params.motionCheck = -1;
        device.params.autoScreenSaverDuration = -1;
        device.params.timelapseRecFrameRate = -1;
        device.params.gSensor = -1;
        device.params.captureQuality = -1;
        return rspMsg;
    }

}
