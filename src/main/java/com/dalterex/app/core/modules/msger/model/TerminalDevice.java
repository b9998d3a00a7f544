/*
 * Turns a connected camera Device into a flat record for reporting. Name, firmware version and
 * uuid are copied as they are, and model and brand are either copied or replaced by generic
 * values. The numeric device API type is turned into a SoC vendor name.
 */
package com.dalterex.app.core.modules.msger.model;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class TerminalDevice {

    public TerminalDevice(Device dev) {
        // In honourrobot app mode an f730x model is reported as "camera" with brand "default". The
        // isEmpty check runs first, so a null model never reaches equals.
        if(DalterexSDK.appMode == AppMode.honourrobot && false == StringUtils.isEmpty(dev.model) && dev.model.equals("f730x")){
            this.model = "camera";
            this.brand = "default";
        }else{
            this.model = dev.model;
            this.brand = dev.brand;
        }

        this.name = dev.deviceName;
        this.fwversion = dev.version;
        this.uuid = dev.devUuid;
        // map the device API type to its SoC vendor name
        if(dev.devApiType == 1){
            this.soc = "nvt";
        }else if (dev.devApiType == 2){
            this.soc = "mstar";
        }else if (dev.devApiType == 3){
            this.soc = "hisilicon";
        }else if (dev.devApiType == 4){
            this.soc = "jieli";
        }else if (dev.devApiType == 5){
            this.soc = "nello-hisilicon";
        }else if (dev.devApiType == 6) {
            this.soc = "allwin";
        }else{
            // API types without a vendor name keep their number as text; for example, type 9
            // becomes "9".
            this.soc = String.valueOf(dev.devApiType);
        }
    }

    public String name;
    public String model;
    public String fwversion;
    public String uuid;
    public String soc;
    public String brand;
}
