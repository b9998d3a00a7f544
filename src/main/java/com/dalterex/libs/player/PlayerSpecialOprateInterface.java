/*
 * Callbacks for ending one file's playback, setting the device IP and setting its video list.
 */
package com.dalterex.libs.player;

import java.util.List;

public interface PlayerSpecialOprateInterface {
	void singleFilePlayEnd();
	void setCurDevIp(String ip);
	void setDevVideoFiles(List<? extends VPlayerFile> vFileList);
}
