package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command, left out of the test run: starts the app as a user does and writes the
 * screen it ends on under target/start/. -Dstart.extra=WidgetAddNote starts it from the widget.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity last = AppRunner.start(System.getProperty("start.extra"));
        assertNotNull(last);
        System.out.println("Ended on " + last.getClass().getName() + ": "
                + AppRunner.capture(last, new File("target/start")).getPath());
    }
}
