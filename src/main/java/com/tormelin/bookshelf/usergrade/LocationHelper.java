/*
 * Looks for the newest last-known position among the enabled location providers on a pool thread.
 * It turns that position into one address with the system geocoder and posts a LocationInfo, or
 * null, to the listener on the main thread. A single shared LocationClient gets an application
 * context in onCreate and loses it in onDestroy, and requestLocation does nothing outside that
 * window. Any failure during the lookup, including a missing permission, gives a null result
 * instead of an exception.
 */
package com.tormelin.bookshelf.usergrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tormelin.libutil.ThreadPools;

import java.util.List;
import java.util.Locale;

/** The device's last known position turned into a place name by the system geocoder. */
public class LocationHelper {

    /** A place: country, province (admin area), city (locality) and district. */
    public static class LocationInfo {
        /**
         * Each of the four fields may be null when the geocoded address lacks that part.
         */
        public String country;
        public String province;
        public String city;
        public String district;
    }

    public interface LocationListener {
        /** Called on the main thread; null when no position or place is known. */
        void onLocated(LocationInfo information);
    }

    /** Gives the client; it is shared by the screens. */
    public static class LocationManager {
        /**
         * There is one client per process, so the most recent onCreate or onDestroy call from any
         * activity sets the context for every caller.
         */
        private static final LocationClient CLIENT = new LocationClient();

        public static LocationClient getInstance() {
            return CLIENT;
        }
    }

    /** Looks up the place of the last known position; bound to an activity between onCreate and onDestroy. */
    public static class LocationClient {
        private Context context;
        /**
         * Bound to the main looper, so listeners run on the UI thread whichever thread called
         * requestLocation.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void onCreate(Activity activity) {
            // The application context is kept rather than the activity, so the client does not
            // hold on to the activity itself.
            context = activity.getApplicationContext();
        }

        public void onDestroy(Activity activity) {
            context = null;
        }

        @SuppressLint("MissingPermission")
        public void requestLocation(final LocationListener listener) {
            // The context is copied once, so an onDestroy during the lookup does not affect a task
            // already running. A null context or listener means no callback at all.
            final Context ctx = context;
            if (ctx == null || listener == null) {
                return;
            }
            ThreadPools.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    LocationInfo info = null;
                    try {
                        android.location.LocationManager manager =
                                (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                        Location best = null;
                        // getProviders(true) lists only enabled providers, and the fix with the
                        // latest time wins. Example: a network fix at time 1000 beats a gps fix at
                        // time 900.
                        for (String provider : manager.getProviders(true)) {
                            Location l = manager.getLastKnownLocation(provider);
                            if (l != null && (best == null || l.getTime() > best.getTime())) {
                                best = l;
                            }
                        }
                        // With no fix, or no geocoder available, info stays null.
                        if (best != null && Geocoder.isPresent()) {
                            List<Address> list = new Geocoder(ctx, Locale.getDefault())
                                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                            if (list != null && !list.isEmpty()) {
                                Address a = list.get(0);
                                info = new LocationInfo();
                                info.country = a.getCountryName();
                                info.province = a.getAdminArea();
                                info.city = a.getLocality();
                                info.district = a.getSubLocality();
                            }
                        }
                    } catch (Exception e) {
                        // Errors such as a SecurityException when location permission is missing,
                        // or an IOException from the geocoder, are printed. The listener still
                        // gets null.
                        e.printStackTrace();
                    }
                    final LocationInfo result = info;
                    // The callback is posted even when info is null, so each accepted request
                    // produces exactly one onLocated.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocated(result);
                        }
                    });
                }
            });
        }
    }
}
