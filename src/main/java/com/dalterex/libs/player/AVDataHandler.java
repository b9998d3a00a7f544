/*
 * Forwards transport data into a decoder: each received byte chunk is appended to the decoder's
 * buffer, and a transport error code ends decoding with that code. Asynchronous response messages
 * are ignored.
 */
package com.dalterex.libs.player;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;
import com.dalterex.libs.utils.decoder.IDecoder;

public class AVDataHandler implements IDataHandler {
	private static final String TAG = "AVDataHandler";
	private IDecoder decoder = null;

	public AVDataHandler(IDecoder decoder) {
		this.decoder = decoder;
		VLog.d(TAG, "decodeThread stsart");
	}

	@Override
	public void handleData(byte[] buff, int length) {
		this.decoder.add2buffer(buff, length);
	}

	@Override
	public void handleData(AsynRspMsg rspMsg) {

	}

	@Override
	public void handleDataException(int code) {
		this.decoder.decodeEnd(code);
	}
}
