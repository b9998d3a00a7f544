/*
 * An upload listener that also reports whether the upgrade succeeded and whether a reboot is
 * needed.
 */
package com.dalterex.libs.transport.listener;

public interface UpdateProgressListener extends UploadProgressListener {
	public void onUpgradeFinish(boolean isSuccess, boolean isNeedReboot);
}
