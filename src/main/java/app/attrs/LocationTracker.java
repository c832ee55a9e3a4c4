package app.attrs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.zennerel.dating.App;

/**
 * Tracks the device location and saves and reports each better, in-range fix. It starts with fast
 * updates, then drops to a slow rate.
 */
public class LocationTracker implements LocationListener {

    private final LocationManager locationManager;

    private Location lastLocation;

    private int pendingUpdates;

    private volatile boolean paused;

    private volatile boolean requesting;

    private String provider;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The bounds are inclusive, so ±90 latitude and ±180 longitude pass.
     */
    private boolean isValid(Location location) {
        double lat = location.getLatitude();
        if (lat > 90) {
            return false;
        }
        if (lat < -90) {
            return false;
        }
        double lng = location.getLongitude();
        if (lng > 180) {
            return false;
        }
        if (lng < -180) {
            return false;
        }
        return true;
    }


    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location                The new Location that you want to evaluate
     * @param currentBestLocation     The current Location fix, to which you want to
     *                                compare the new one
     */
    private boolean isBetterLocation(Location location,
                                     Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 5000;
        boolean isSignificantlyOlder = timeDelta < -5000;
        boolean isNewer = timeDelta > 0;

        // If the new fix is more than five seconds newer, use it
        if (isSignificantlyNewer) {
            return true;
            // If the new fix is more than five seconds older, it is worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = sameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean sameProvider(String provider1,
                                 String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Readings outside valid coordinate ranges are neither stored nor sent.
     */
    private void saveAndReport() {
        if (isValid(lastLocation)) {
            App.getInstance().setLocation(lastLocation);
            App.getApiSession().updateLocation(EmptyRequestListener.getInstance(),
                    lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    public void pauseUpdates() {
        if (requesting) {
            paused = true;
            // Uses the calling thread's Looper. Calling resumeUpdates within 3 s keeps updates
            // running.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    if (paused) {
                        stopUpdates();
                    }
                }
            }, 3 * 1000);
        }
    }

    public void onLocationChanged(Location location) {
        if (location != null && isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            saveAndReport();
        }
        // Decrements only while above zero, so the switch to slow updates happens once, on the
        // fifth callback.
        if (pendingUpdates > 0 && --pendingUpdates == 0) {
            locationManager.removeUpdates(this);
            //noinspection MissingPermission
            locationManager.requestLocationUpdates(provider, 10 * 60 * 1000, 1000f, this);
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void resumeUpdates() {
        if (requesting) {
            paused = false;
        }
    }

    public void startUpdates() {
        if (locationManager == null) {
            return;
        }
        // The network fix only seeds lastLocation. A provider fix replaces it only when it is
        // better.
        @SuppressLint("MissingPermission") Location oldLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        lastLocation = oldLoc;
        // Pick the best enabled fine-accuracy provider that costs nothing
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(false);
        provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            //noinspection MissingPermission
            @SuppressLint("MissingPermission") Location lastLoc = locationManager.getLastKnownLocation(provider);
            if (lastLoc != null && isBetterLocation(lastLoc, lastLocation)) {
                lastLocation = lastLoc;
            }
            // Take the first few updates immediately, then switch to a slower rate
            pendingUpdates = 5;
            //noinspection MissingPermission
            locationManager.requestLocationUpdates(provider, 0, 0f, this);
            requesting = true;
        }
        // Reports a known fix even when no provider is available and nothing was requested.
        if (lastLocation != null) {
            saveAndReport();
        }
    }

    public void stopUpdates() {
        if (locationManager == null) {
            return;
        }
        //noinspection MissingPermission
        locationManager.removeUpdates(this);
        // After this, pauseUpdates and resumeUpdates do nothing until startUpdates runs again.
        requesting = false;
    }
}
