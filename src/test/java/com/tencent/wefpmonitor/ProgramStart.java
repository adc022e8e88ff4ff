package com.tencent.wefpmonitor;

import com.tencent.cube.application.WTApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * Starts the program under its host (not part of the test suite): the backend stand-in, then the
 * manifest's launcher; prints each screen that comes up. With -Dsession=true a signed-in session
 * is stored first, and the run ends on the main screen; without it, on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void run() throws Exception {
        BackendServer.pointAppAt();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 1, 1, "");
        if (Boolean.getBoolean("session")) {
            String cookie = BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true);
            ((WTApplication) WTApplication.getAppContext()).getSettings().edit()
                    .putInt("LoginType", 2002).putString("OALogincookie", cookie).commit();
        }
        System.setProperty("printScreens", "true");
        AppHost.launch();
    }
}
