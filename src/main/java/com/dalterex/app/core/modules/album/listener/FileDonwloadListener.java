/*
 * Callbacks for downloading one RemoteFile: start at a byte offset, size received, error, stop and
 * finish, plus isInterrupt, a boolean query about that file.
 */
package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.libs.transport.exception.TransportException;

public interface FileDonwloadListener {

    /**
     * @param offset  file position;
     */
    void onStart(RemoteFile f,long offset);

    void onDownError(RemoteFile f, TransportException e);

    void onStopped(RemoteFile f);

    void onDownloadSize(RemoteFile f, long sizeByte);

    void onFinish(RemoteFile f);

    boolean isInterrupt(RemoteFile f);
}
