/*
 * Collects the names of every device decoder that accepts a given mime type, using getCodecInfos()
 * from Lollipop on and the index-based getCodecInfoAt() before it. It then moves
 * DEFAULT_GOOGLE_SOFTWARE_DECODER out of first place. A static table from device model strings to
 * decoder names is filled once at class load.
 */
package com.tencent.cloudgamesdk.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the decoders available for a mime type.
 */

public class CodecInfo {
    public static final String TAG = "CodecInfo";

    /**
     * Keys are device model strings and values are decoder names.
     */
    public static Map<String, String> mPhoneCodecCompatibilities = new HashMap<>();
    public static final String DEFAULT_GOOGLE_SOFTWARE_DECODER = "omx.google.h264.decoder";

    static {
        mPhoneCodecCompatibilities.put("Huawei ALE-UL00", "OMX.k3.video.decoder.avc");
        mPhoneCodecCompatibilities.put("Letv X500", "OMX.MTK.VIDEO.DECODER.AVC");
    }

    public static List<String> listDecoderByMime(String mime) {
        List<String> mAllDecoders = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mMediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] mediaCodecInfos = mMediaCodecList.getCodecInfos();
            for (int i = 0; i < mediaCodecInfos.length; i++) {
                MediaCodecInfo mediaCodecInfo = mediaCodecInfos[i];
                if (isDecoderMatchMime(mediaCodecInfo, mime)) {
                    mAllDecoders.add(mediaCodecInfo.getName());
                }
            }
        } else {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (isDecoderMatchMime(codecInfo, mime)) {
                    mAllDecoders.add(codecInfo.getName());
                }
            }
        }
        if (mAllDecoders != null
                && mAllDecoders.size() >= 2) {
            // 不把 google 的软件解码器放在首位
            if (mAllDecoders.get(0).equalsIgnoreCase(DEFAULT_GOOGLE_SOFTWARE_DECODER)) {
                // Only the first two entries swap: [omx.google.h264.decoder, A, B] becomes [A,
                // omx.google.h264.decoder, B]. With fewer than two decoders the list is returned
                // as found, possibly empty.
                Collections.swap(mAllDecoders, 0, 1);
            }
        }
        return mAllDecoders;
    }

    /**
     * Encoders never match. Type names compare case-insensitively, so "VIDEO/AVC" matches
     * "video/avc".
     */
    public static boolean isDecoderMatchMime(MediaCodecInfo codecInfo, String mimeType) {
        // check decoders only
        if (!codecInfo.isEncoder()) {
            String types[] = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }


}
