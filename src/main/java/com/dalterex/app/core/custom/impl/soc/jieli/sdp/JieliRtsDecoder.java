/*
 * Feeds received H.264 NAL data to the shared H264SimpleDecoder instance. init must run before
 * onData, because onData uses the decoder without checking it; setDisplaySize calls init itself
 * when needed. The encoding type comes from the first data chunk unless it was set beforehand.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.sdp;

import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.libs.utils.decoder.H264SimpleDecoder;

public class JieliRtsDecoder {
    private H264SimpleDecoder decoder;
    private boolean isInited = false;
    private int encType = -1;

    public void init() {
        this.decoder = H264SimpleDecoder.getInstance();
        this.decoder.init();
        isInited = true;
    }

    public void setDisplaySize(int width, int height) {
        if (!isInited) {
            init();
        }
        this.decoder.destWidth = width;
        this.decoder.destHeight = height;
    }

    public void setEncType(int type) {
        this.encType = type;
    }

    public void onData(byte[] data, long pts, long dts) {
        // -1 means no type has been set, so detection runs only once, on the first chunk.
        if (this.encType == -1) {
            this.encType = CommonUtil.checkEncType(data);
        }
        decoder.decNalUnits(data);
    }

    public void destroy() {
        decoder.destory();
        // Clearing the flag makes a later setDisplaySize re-initialise the decoder.
        isInited = false;
    }

}
