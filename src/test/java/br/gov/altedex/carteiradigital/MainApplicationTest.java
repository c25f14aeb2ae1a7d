/*
 * Robolectric tests of the application's start-up and crash handling. They check that the app
 * installs its own default uncaught-exception handler and that its ReactHost lists the RalveTo
 * module first. They also throw crashes on named threads and read what was reported from the log
 * lines tagged FirebaseCrashlytics, then check that each crash still reaches the handler that was
 * installed before.
 */
package br.gov.altedex.carteiradigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  @Test
  public void startInstallsHandlerAndStartsTheFaceScanModule() {
    // The installed handler's class name must start with MainApplication's name, so the handler is
    // MainApplication itself or a class declared inside it.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(MainApplication.class.getName()));
    ReactHost reactHost = app.getReactHost();
    reactHost.start();
    assertEquals("RalveTo", reactHost.getNativeModules().get(0).getName());
  }

  @Test
  public void uncaughtExceptionsAreReportedThenPassedOn() throws Exception {
    List<Throwable> passedOn = new ArrayList<>();
    // The recording lambda is installed before onCreate runs, so the app's handler takes it as the
    // handler to pass crashes on to.
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
    app.onCreate();

    // A message containing "addView" is expected to be put in the ViewHierarchyError category and
    // re-wrapped with a "UI Hierarchy Error (Fabric): " prefix, with the original exception kept
    // as the cause.
    IllegalStateException viewError = new IllegalStateException("addView failed: child already mounted");
    crashOnThread("worker-1", viewError);
    List<String> reported = crashlyticsLines();
    assertTrue(reported.contains("key crash_thread=worker-1"));
    assertTrue(reported.contains("key occurred_during_init=true"));
    assertTrue(reported.contains("key fabric_enabled=true"));
    assertTrue(reported.contains("key debug_build=false"));
    assertTrue(reported.contains("key error_category=ViewHierarchyError"));
    assertTrue(reported.contains("log Thread: worker-1"));
    assertTrue(reported.stream().anyMatch(line -> line.startsWith("key elapsed_since_start_ms=")));
    Throwable recorded = recordedException();
    assertEquals("UI Hierarchy Error (Fabric): addView failed: child already mounted", recorded.getMessage());
    assertSame(viewError, recorded.getCause());
    assertSame(viewError, passedOn.get(0));

    // Clearing the log makes recordedException find the second crash rather than the first.
    ShadowLog.clear();
    // An exception without a message is recorded unchanged and gets no view-hierarchy category,
    // yet it is still passed on.
    IllegalStateException noMessage = new IllegalStateException();
    crashOnThread("worker-2", noMessage);
    assertSame(noMessage, recordedException());
    assertTrue(!crashlyticsLines().contains("key error_category=ViewHierarchyError"));
    assertSame(noMessage, passedOn.get(1));
  }

  private static void crashOnThread(String name, RuntimeException exception) throws InterruptedException {
    Thread thread = new Thread(() -> {
      throw exception;
    }, name);
    thread.start();
    // The default handler runs on the dying thread before it ends, so once join returns its log
    // lines and the passed-on list are complete.
    thread.join();
  }

  private static List<String> crashlyticsLines() {
    return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().map(item -> item.msg).collect(Collectors.toList());
  }

  private static Throwable recordedException() {
    // get() throws when no log line carries a throwable, which fails the test.
    return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
      .filter(item -> item.throwable != null).findFirst().get().throwable;
  }
}
