/*
 * Models a GPS track text file stored locally for a video at a remote address. The constructor
 * derives the track name from the video address and places it under the user track path, and
 * exist, delete and getGnrmcs all work on that local path. Parsed points are loaded on demand and
 * cached separately for raw and smoothed modes. newVTrack returns a DayVTrack for devices that
 * GpsUtils reports as day-GPS devices. Equality and hashing depend on the name alone.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VTrack {

    public String name;
    public String localUrl;
    public String associaVideoUrl;

    private List<Gnrmc> gnrmcList;
    private List<Gnrmc> gnrmcSmoothList;

    public VTrack(String url) {
        this.name = makeFilename(url);
        // The track path is the constant with the name appended directly; no separator is added
        // here.
        this.localUrl = StorageMgr.USER_TRACk_PATH+this.name;
        this.associaVideoUrl = url;
    }

    public boolean exist(){
        File file = new File(this.localUrl);
        // A file of 100 bytes or less counts as absent, so an empty or cut-short track is treated
        // as missing.
        return file.exists() && file.length() > 100;
    }

    public boolean delete(){
        return FileUtils.deleteFile(this.localUrl);
    }

    /**
     * Each mode parses the file once and keeps the list, and nothing in this class clears it. When
     * the file is absent, a new empty list is returned and not cached, so a later call can still
     * load the file.
     */
    public List<Gnrmc> getGnrmcs(boolean isSMooth){
        if (exist()){
            if (isSMooth){
                if (this.gnrmcSmoothList == null){
                    this.gnrmcSmoothList = MapUtils.getGnrmcs(new File(this.localUrl),true);
                }
                return this.gnrmcSmoothList;
            }else {
                if (this.gnrmcList == null){
                    this.gnrmcList = MapUtils.getGnrmcs(new File(this.localUrl),false);
                }
                return this.gnrmcList;
            }
        }
        return new ArrayList<>();
    }

    public static String makeFilename(String address) {
        // The name must not be empty, since its last character is read. A trailing R becomes F and
        // a trailing B becomes A before .TXT is added: a name ending in 0001R gives 0001F.TXT, and
        // any other ending is kept.
        String name = FileUtils.getUrlFileName(address.replace("\\", "/"));
        char last = name.charAt(name.length() - 1);
        if (last == 'R') {
            name = name.substring(0, name.length() - 1) + "F";
        } else if (last == 'B') {
            name = name.substring(0, name.length() - 1) + "A";
        }
        return name + ".TXT";
    }

    public String getRemoteUrlNoExt() {
        // Replaces a /R/ directory with /F/ in the video address, keeps the directory part and
        // joins it to the track name without its extension.
        return FileUtils.getFileUrlNoName(associaVideoUrl.replace("/R/", "/F/"))
                + File.separator
                + FileUtils.getFileNameNoEx(this.name);
    }

    /**
     *  根据设备参数创建 VTrack
     * @param remoteVideoFileUrl 视频文件的远端地址
     * @param startTime  如果是天天行车的video，需要什么startTime eTime进行对比
     */
    public static VTrack newVTrack(Device device,String remoteVideoFileUrl,long startTime,long eTime){
        // A null device, or one with no model or brand, gets a plain VTrack and the two times are
        // dropped.
        if (device == null || StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)){
            return new VTrack(remoteVideoFileUrl);
        }
        if (GpsUtils.isDayGpsFileDev(device)){
            return new DayVTrack(remoteVideoFileUrl,startTime,eTime);
        }
        return new VTrack(remoteVideoFileUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a VTrack and a DayVTrack with the same name are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;
        VTrack vTrack = (VTrack) o;
        return Objects.equals(name, vTrack.name);
    }

    @Override
    public int hashCode() {

        return Objects.hash(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
