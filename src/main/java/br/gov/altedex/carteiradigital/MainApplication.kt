package br.gov.altedex.carteiradigital

import android.app.Application
import android.util.Log
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainApplication : Application(), ReactApplication {

  companion object {
    private const val TAG = "MainApplication"
    
    // Set when the application is created
    private var appStartTime: Long = 0
  }

  /**
   * This is built on first access rather than at construction.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked yet can be added manually here
        },
    )
  }

  /**
   * The exception handler is installed before React Native loads, so crashes thrown while React
   * Native starts up are also reported.
   */
  override fun onCreate() {
    super.onCreate()
    
    // Record app start time
    appStartTime = System.currentTimeMillis()
    
    // Setup global exception handler to catch all uncaught exceptions
    setupGlobalExceptionHandler()
    
    // Load React Native
    ReactNativeApplicationEntryPoint.loadReactNative(this)
  }

  /**
   * Installs a process-wide handler that reports uncaught exceptions to Crashlytics,
   * tagging known React Native Fabric view hierarchy errors, and then passes them on
   * to the previously installed handler.
   */
  private fun setupGlobalExceptionHandler() {
    // This handler is captured before ours replaces it, so the finally block can pass every
    // exception on to it. If none was installed, nothing runs after reporting.
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      try {
        // This is measured from onCreate, because appStartTime is set there before the handler
        // exists. A crash 3200 ms after start logs "3200ms".
        val timeSinceStart = System.currentTimeMillis() - appStartTime
        
        // Log to Logcat for immediate visibility
        Log.e(TAG, "═══════════════════════════════════════════════════")
        Log.e(TAG, "Uncaught exception on thread: ${thread.name}")
        Log.e(TAG, "Time since app start: ${timeSinceStart}ms")
        Log.e(TAG, "Exception type: ${throwable.javaClass.simpleName}")
        Log.e(TAG, "═══════════════════════════════════════════════════", throwable)
        
        // Record exception to Crashlytics with context
        val crashlytics = FirebaseCrashlytics.getInstance()
        
        // Set custom keys for better filtering in Firebase Console
        crashlytics.setCustomKey("crash_thread", thread.name)
        crashlytics.setCustomKey("elapsed_since_start_ms", timeSinceStart)
        // Crashes within the first 5000 ms are flagged as happening during startup; 4999 is true
        // and 5000 is false.
        crashlytics.setCustomKey("occurred_during_init", timeSinceStart < 5000)
        crashlytics.setCustomKey("fabric_enabled", BuildConfig.IS_NEW_ARCHITECTURE_ENABLED)
        crashlytics.setCustomKey("debug_build", BuildConfig.DEBUG)
        crashlytics.log("═══ Uncaught Exception Handler ═══")
        crashlytics.log("Thread: ${thread.name}")
        crashlytics.log("Time since app start: ${timeSinceStart}ms")
        crashlytics.log("Exception: ${throwable.javaClass.simpleName}")
        
        // Check if it's a known React Native issue
        when {
          // Only an IllegalStateException whose message contains one of these substrings matches.
          // A null message makes every check false, so the exception falls through to the plain
          // recording below.
          throwable is IllegalStateException && 
          (throwable.message?.contains("already has a parent") == true ||
           throwable.message?.contains("addViewAt") == true ||
           throwable.message?.contains("removeView") == true ||
           throwable.message?.contains("addView") == true ||
           throwable.message?.contains("SurfaceMountingManager") == true ||
           throwable.message?.contains("ReactClippingViewManager") == true) -> {
            
            crashlytics.setCustomKey("error_category", "ViewHierarchyError")
            crashlytics.setCustomKey("error_subcategory", "FabricMountingIssue")
            crashlytics.setCustomKey("error_likely_cause", "Race condition during view mounting")
            
            crashlytics.log("═══ VIEW HIERARCHY ERROR DETECTED ═══")
            crashlytics.log("This is a known React Native Fabric issue")
            crashlytics.log("Related to: addViewAt / removeView operations")
            // The logged message is cut to its first 200 characters. The full text is kept in the
            // wrapped exception.
            crashlytics.log("Message: ${throwable.message?.take(200)}")
            
            // Create custom exception with better categorization
            val categorizedException = IllegalStateException(
              "UI Hierarchy Error (Fabric): ${throwable.message}",
              throwable
            )
            // The wrapper carries the original as its cause, so that stack trace is still
            // reported. The original is not recorded separately.
            crashlytics.recordException(categorizedException)
            
            Log.w(TAG, "⚠️  Detected View Hierarchy Error - This is a known Fabric issue")
          }
          
          else -> {
            crashlytics.recordException(throwable)
          }
        }
        
      } catch (e: Exception) {
        // Fallback: Ensure we don't crash the crash handler
        Log.e(TAG, "Error in GlobalExceptionHandler itself:", e)
      } finally {
        // Always call the default handler to maintain normal crash behavior
        defaultHandler?.uncaughtException(thread, throwable)
      }
    }
    
    Log.i(TAG, "✓ Global exception handler configured")
  }
}
