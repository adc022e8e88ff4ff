package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tqm.bugreport.logging.LogManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash-report SDK as a game's code calls it. */
@RunWith(RobolectricTestRunner.class)
public class BugReportAgentTest {

    // init chains the SDK's handler to the default one: the JVM gets its own back after each test.
    private final Thread.UncaughtExceptionHandler original =
            Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // The SDK keeps the first application it is given for the whole process, and so its
    // directory: the report lies beside the log file it names.
    private static File reportFile() {
        return new File(new File(LogManager.getLogFilePath()).getParentFile(), "crash_report.txt");
    }

    @Test
    public void csharpExceptionReachesTheNativeReport() throws Exception {
        BugReportAgent.getInstance().init();
        BugReportAgent.getInstance().reportCSharpException("NullReferenceException",
                "at Player.Update () [0x00012]");

        String report = read(reportFile());
        assertTrue(report, report.contains("CRASH_TYPE=2\nERROR_TYPE=NullReferenceException\n"));
        assertTrue(report, report.contains("PKG_NAME=com.tencent.wefpmonitor\n"));
        assertTrue(report, report.contains("ERROR_STACK:\nat Player.Update () [0x00012]\n"));
    }

    @Test
    public void uncaughtExceptionGoesToTheReportWithTheLogFile() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        BugReportAgent.getInstance().init();
        BugReportAgent.getInstance().LogInfo("Game", "level 3 loaded");
        IllegalStateException crash = new IllegalStateException("boom");
        Thread game = new Thread(() -> { throw crash; });
        game.start();
        game.join(5000);

        assertEquals(crash, passedOn.get());
        String report = read(reportFile());
        assertTrue(report, report.contains("CRASH_TYPE=1\nERROR_TYPE=java.lang.IllegalStateException: boom\n"));
        File log = new File(LogManager.getLogFilePath());
        assertTrue(report, report.contains("LOG_FILE=" + log.getAbsolutePath() + "\n"));
        assertTrue(read(log), read(log).contains(" I Game: level 3 loaded"));
    }

    @Test
    public void aLogLineOverTheSizeLimitKeepsItsEnd() throws Exception {
        BugReportAgent.getInstance().init();
        StringBuilder message = new StringBuilder();
        while (message.length() < 31000) {
            message.append("frame ");
        }
        BugReportAgent.getInstance().LogError("Game", message + "END");

        File log = new File(LogManager.getLogFilePath());
        for (int i = 0; i < 50 && log.length() < 30720; i++) {
            Thread.sleep(100);
        }
        assertTrue(read(log).contains("frame END\u0001"));
    }
}
