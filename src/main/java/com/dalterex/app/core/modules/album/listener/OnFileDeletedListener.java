package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;

/**
 * Callbacks for deleting remote files; each call carries the file it concerns.
 */
public interface OnFileDeletedListener {

    void deleteSuccessed(RemoteFile f);

    void deleteFailed(RemoteFile f);
}
