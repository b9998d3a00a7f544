/*
 * Contract for GPS parsers that turn a camera's track data into text files.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Description:
 *  Gps 解析接口
 */
public interface IGpsParser {
    /**
     * Line prefix that BotaiSpGpsParser writes before each record's text.
     */
    public static final String GPS_LINE_SP_FLAG = "SP:";

    /**
     * 解析http url文件
     */
    public boolean phaserHttpFile(String httpUrl, String saveFile);

    public boolean phraseHttpTxt(Device device, VTrack track);

    /**
     * 解析本地文件
     */
    public boolean phaserLocalFile(String localFile, String saveFile);

}
