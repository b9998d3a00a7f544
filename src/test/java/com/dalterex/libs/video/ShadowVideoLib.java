package com.dalterex.libs.video;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of VideoLib: its native ffmpeg library (libvvi.so) is built for phones only, so
 * on the host no conversion runs and each one is refused as unsupported, as the library answers
 * a file it can't convert.
 */
@Implements(value = VideoLib.class, isInAndroidSdk = false)
public class ShadowVideoLib {

    @Implementation
    protected int optVideo(String[] command, boolean isShow) {
        return VideoLib.ERR_JNI_UNSUPPORT;
    }

    @Implementation
    protected void stopConvert() {
    }

    @Implementation
    protected boolean isStoppedConvert() {
        return true;
    }
}
