/*
 * Checks that ORALogger splits a long message into several log entries under one tag, and that
 * setLogLevel drops messages below the set level, with NONE silencing errors too.
 */
package com.oracle.cx.mobilesdk.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ORALoggerTest {
  @After
  public void tearDown() {
    // The level is put back so that later tests are not filtered.
    ORALogger.setLogLevel(ORALogger.DEBUG);
  }

  @Test
  public void longMessagesPrintInPiecesAndTheLevelFilters() {
    // 4000 + 4000 + 1000 characters; the joined pieces must give the message back, and the last
    // must hold the 1000.
    String message = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);
    ORALogger.d("core", message);
    List<ShadowLog.LogItem> pieces = ShadowLog.getLogsForTag("core");
    assertEquals(3, pieces.size());
    assertEquals(message, pieces.get(0).msg + pieces.get(1).msg + pieces.get(2).msg);
    assertEquals(1000, pieces.get(2).msg.length());
    assertEquals(Log.DEBUG, pieces.get(0).type);

    ShadowLog.clear();
    // At WARN, info is dropped while warn and error pass; at NONE below, even an error is dropped.
    ORALogger.setLogLevel(ORALogger.WARN);
    ORALogger.i("core", "hidden");
    ORALogger.w("core", "shown");
    ORALogger.e("core", "shown too", new IllegalStateException());
    ORALogger.setLogLevel(ORALogger.NONE);
    ORALogger.e("core", "off");
    pieces = ShadowLog.getLogsForTag("core");
    assertEquals(2, pieces.size());
    assertEquals("shown", pieces.get(0).msg);
    assertEquals("shown too", pieces.get(1).msg);
  }
}
