package com.tencent.wefpmonitor;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.wetest.common.c.TextValue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.CloudGameServer;
import server.ControllerServer;
import server.SignInServer;

/**
 * Starts the program under its host (not part of the test suite): every stand-in server the
 * program talks to, pointed at as the tests do, then the manifest's launcher; prints each screen
 * that comes up. With -Dsession=true a signed-in session is stored first, as a sign-in stores it,
 * and the run ends on the main screen; without it, on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    static final String KEY = "start-key";

    @Test
    public void run() throws Exception {
        BackendServer.pointAppAt();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 1, 1, "");
        SignInServer.pointAppAt();
        new ControllerServer(KEY).start().asGateway();
        new ControllerServer(KEY).start().asImageServer();
        CloudGameServer cloud = new CloudGameServer(KEY);
        System.out.println("session key " + KEY + "; cloud-game server 127.0.0.1 tcp " + cloud.tcpPort()
                + ", udp " + cloud.udpPort() + ", WebSocket " + cloud.wsPort());
        if (Boolean.getBoolean("session")) {
            TextValue cookie = new TextValue();
            cookie.setText(BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true));
            LoginManager.setCookie(WTApplication.getAppContext(), cookie, 2002);
        }
        System.setProperty("printScreens", "true");
        AppHost.launch();
    }
}
