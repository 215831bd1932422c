package lifecycle;

import android.app.Application;
import android.os.SystemClock;

import com.tormelin.changdulib.util.LogUtil;

/**
 * Times the app's start-up milestones (first page, first store page, first book opened) and its
 * usage sessions; a session ends after {@link #SESSION_TIMEOUT_MS} away from the home screen. Results go to the log.
 */
public class AppLifecycleHelper {
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000;
    private static Application application;
    private static long startTime;
    private static long storeLoadStart;
    private static long lastResume;
    private static boolean firstPageLogged;
    private static int launchCount;
    private static int sessionCount;

    public static void init(Application app) {
        application = app;
    }

    /** Marks the start of the process. */
    public static void start() {
        startTime = SystemClock.elapsedRealtime();
        lastResume = startTime;
        sessionCount = 1;
    }

    public static void release(Application app) {
        if (application == app) {
            application = null;
        }
    }

    private static long sinceStart() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public static void onPageLoaded() {
        if (!firstPageLogged) {
            firstPageLogged = true;
            LogUtil.info("first page shown " + sinceStart() + " ms after start");
        }
    }

    public static void onStoreLoadStart() {
        storeLoadStart = SystemClock.elapsedRealtime();
    }

    public static void onStoreLoaded() {
        if (storeLoadStart > 0) {
            LogUtil.info("store page loaded in " + (SystemClock.elapsedRealtime() - storeLoadStart) + " ms");
            storeLoadStart = 0;
        }
    }

    public static void onReadStart() {
        LogUtil.info("reading started " + sinceStart() + " ms after start");
    }

    /** Counts a book opened from the shelf. */
    public static void recordLaunch() {
        launchCount++;
        LogUtil.info("book opened, " + launchCount + " this run");
    }

    public static void onAppResume() {
        checkSession();
        lastResume = SystemClock.elapsedRealtime();
    }

    /** Starts a new session when the home screen was away longer than the session timeout. */
    public static void checkSession() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastResume > SESSION_TIMEOUT_MS) {
            sessionCount++;
            LogUtil.info("session " + sessionCount + " started");
        }
        lastResume = now;
    }
}
