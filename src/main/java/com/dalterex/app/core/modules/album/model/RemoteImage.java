package com.dalterex.app.core.modules.album.model;

import java.io.Serializable;

public class RemoteImage extends RemoteFile implements Serializable {

    /**
     * Always marked as an image, so its download and save paths go to the image folder.
     */
    public RemoteImage() {
        mediaType = MEDIA_TYPE_IMAGE;
    }
}
