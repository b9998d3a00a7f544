/*
 * Picks the H.264 decoder for live video and records it in the static decoder field. The hardware
 * path is taken only when it is requested and isSupportMediaCodec agrees, and it reuses one cached
 * MdCodecH264. The software path builds a new H264Decoder on every call.
 */
package com.dalterex.libs.player;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.utils.decoder.AbsH264Decoder;
import com.dalterex.libs.utils.decoder.H264Decoder;
import com.dalterex.libs.utils.decoder.MdCodecH264;

public class MediaDecoderFactory {
	public static AbsH264Decoder decoder;
	public static MdCodecH264 mdCoder;
	public static String CODE_SUPORT_STATUS_ACTION = "mdcode_suport_status";
	public static String CODE_IS_SUPORT = "mdcode_is_suport";

	public static final int LIVE_SOFT_DECODER = 1;
	public static final int LIVE_HW_DECODER = 2;
	private static String TAG = "MediaDecoderFactory";

	public synchronized static AbsH264Decoder getLiveDecoder(Context ctx,
			boolean isHwDecode) {
		if (isHwDecode && isSupportMediaCodec(ctx)) {
			if(mdCoder == null){
				mdCoder = new MdCodecH264();
			}
			decoder = mdCoder;
		} else {
			if (VPlayerConfig.IS_DEV_MOD && isHwDecode) {
				try{
				Toast.makeText(ctx, "此机器不支持预览硬解，需定位！！！",
						Toast.LENGTH_LONG).show();
				}catch(Exception e){}
			}
			decoder = new H264Decoder();
		}
		return decoder;
	}

	/**
	 * 判断是否支持media code 硬解
	 */
	private static boolean isSupportMediaCodec(Context ctx) {
		boolean ret = false;
		try {
			Class<?> classType = Class.forName("android.media.MediaCodec");
			if (classType != null)
				ret = true;
		} catch (ClassNotFoundException e) {
			ret = false;
			VLog.v(TAG, "isSupportMediaCodec:ClassNotFoundException");
		}
		// The broadcast reports only whether the MediaCodec class loads, before the config check
		// below, so receivers may see true even when this method returns false.
		Intent intent = new Intent(CODE_SUPORT_STATUS_ACTION);
		intent.putExtra(CODE_IS_SUPORT, ret);
		ctx.sendBroadcast(intent);
		// Class presence is not enough: isSupportMdCodec must equal MDCODEC_PLAY_SUPPORT, so the
		// unknown default of -1 yields false.
		if (ret) {
			ret = VPlayerConfig.isSupportMdCodec == VPlayerConfig.MDCODEC_PLAY_SUPPORT ? true
					: false;
		}
		VLog.v(TAG, "isSupportMediaCodec=" + ret);
		return ret;
	}
}
