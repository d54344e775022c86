package com.alterel.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyCrashHandlerTest {

    @Test
    public void crashIsLoggedToTheSavePathAndHandedOnToThePreviousHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "crashlogs");
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashHandlerSDK.INSTANCE.setChannelIdString("200").setDataVersionInt(1)
                    .setFileSavePath(dir.getAbsolutePath()).setLogFileName("browser_crash");
            CrashHandlerSDK.INSTANCE.init(context, "56");

            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(crash, handedOn[0]);
            File[] logs = dir.listFiles();
            assertNotNull(logs);
            assertEquals(1, logs.length);
            assertTrue(logs[0].getName().startsWith("browser_crash_"));
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(log.contains("crashkey=56"));
            assertTrue(log.contains("channel=200"));
            assertTrue(log.contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
