/*
 * Turns mark messages from the start and end buttons into output: a toast for code 3, a JSON line
 * in samplingWriter for a normal test, or a CubeXTest mark for a Unity test.
 */
package com.tencent.cube.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.manager.FileLogger;
import com.uw.cubex.CubeXTest;

import java.io.IOException;

class SamplingHandler extends Handler {
    final FloatViewService service;

    SamplingHandler(FloatViewService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        String eventMark = "";
        if (msg.what == 3) {
            // Code 3 comes from EndClickListener when the interval is too short, and nothing is
            // written.
            Toast.makeText(this.service, "标记区间至少为3S才可结束", 0).show();
        } else {
            if (!this.service.unityTest) {
                // 0 marks a start; any other code, such as 1 from the end button, marks an end.
                if (msg.what == 0)
                    eventMark = "{\"label\":\"StartEnd\",\"type\":\"start\",\"time\":";
                else {
                    eventMark = "{\"label\":\"StartEnd\",\"type\":\"end\",\"time\":";
                }
                try {
                    this.service.samplingWriter.append(eventMark);
                    // The written line is {"label":"StartEnd","type":"start","time":N} followed by
                    // \r\n. With isApmSdk, N is epoch seconds; otherwise it is seconds since
                    // startTimeMillis, truncated, so 7900 ms after start gives 7.
                    if (this.service.isApmSdk)
                        this.service.samplingWriter
                                .append(
                                        String.valueOf(String
                                                .valueOf(System
                                                        .currentTimeMillis() / 1000L)))
                                .append("}\r\n");
                    else
                        this.service.samplingWriter.append(String.valueOf(String
                                .valueOf((System.currentTimeMillis() - service.startTimeMillis) / 1000L)))
                                .append("}\r\n");
                    // Flushed per mark so it is written right away. An IOException is logged and
                    // may leave a partial line.
                    this.service.samplingWriter.flush();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                    FileLogger.log("IOException 写入sampling.txt时出现 "
                            + localIOException.getMessage(), true);
                }
            } else {
                // Unity tests send the same mark for both start and end.
                CubeXTest.sendMark();
                System.out.println("#####mark");

            }

        }

    }
}
