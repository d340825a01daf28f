/*
 * Tests LocationService end to end. Fixes are pushed through ShadowLocationManager and turned into
 * addresses by a shadowed Geocoder. Each result goes to a handler that keeps the label, and
 * addresses are stored in GeoAddressTable by geohash. setUp clears the process-wide singletons so
 * every test starts with an empty cache and table. Timeouts are fired by idling the main looper
 * for a set duration. Geocoder results come from a worker thread and are awaited by polling.
 * tearDown detaches the handler and stops whatever service the test started.
 */
package com.cmcm.onionlive.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.cloud.common.dao.sqlite.DatabaseFactory;
import com.cmcm.onionlive.location.geocode.ReverseGeocoder;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.storage.GeoAddressTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drives LocationService as the home page does: start it, give Robolectric's LocationManager a
 * fix, and keep a found place as the go-live location label. Play services is not installed
 * here, so the requester falls back from the primary client to the system LocationManager.
 * The test runs on the app's own Application, whose onCreate sets ContextHolder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    // Hangzhou; the geohash cell wtmknh92 spans lat 30.259094..30.259266, lon 120.148201..120.148544.
    private static final double LAT = 30.2592;
    private static final double LON = 120.1485;

    private Application app;
    private ShadowLocationManager locationManager;
    private LocationService service;
    /**
     * Every location handed to the handler, null-label ones included, in arrival order; tests
     * count entries to know how many callbacks happened.
     */
    private final List<LocationInfo> results = new ArrayList<>();

    private final LocationUpdateHandler homePage = new LocationUpdateHandler() {
        @Override
        public void onLocation(int provider, LocationInfo location) {
            results.add(location);
            // As HomeController.onLocation does.
            if (location != null && !TextUtils.isEmpty(location.getLocation())) {
                UiPreferences.getInstance(app).setLocation(location.getLocation());
            }
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Each test is a fresh process: drop what an earlier test left in the process-wide
        // singletons (its context and its closed database).
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
        ReflectionHelpers.setStaticField(GeoAddressTable.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(DatabaseFactory.class, "helpers").clear();
        // Default geocoder answer is an empty list, so a test that does not call giveAddress gets
        // no address.
        giveAddress(Collections.<Address>emptyList());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.detach();
            service.stop();
        }
    }

    @Test
    public void fixGivesGeohashAndAddressThatIsStoredAndFoundAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        giveAddress(Collections.singletonList(address()));
        startService();

        fix(LAT, LON);
        waitForResults(1);

        LocationInfo info = results.get(0);
        // LAT and LON lie inside the cell given above, so the geohash is that cell's.
        assertEquals("wtmknh92", info.getGeohash());
        assertEquals(LAT, info.getLatitude(), 0);
        // address() fields map as adminArea to province, locality to city, subLocality to district
        // and thoroughfare to street.
        assertEquals("Zhejiang", info.getProvince());
        assertEquals("Hangzhou", info.getCity());
        assertEquals("Xihu", info.getDistrict());
        assertEquals("Nanshan Road", info.getStreet());
        assertEquals("Hangzhou", UiPreferences.getInstance(app).getLocation());

        List<LocationInfo> rows = GeoAddressTable.getInstance(app).findAll();
        // One fix with one geocoded address gives exactly one row.
        assertEquals(1, rows.size());
        assertEquals("wtmknh92", rows.get(0).getGeohash());
        assertEquals("Hangzhou", rows.get(0).getCity());

        // After a restart the cache is rebuilt from the table; a fix in the same cell gets the
        // stored address without the geocoder.
        service.detach();
        service.stop();
        // Only the cache is dropped; GeoAddressTable keeps its row, and with the geocoder now
        // answering nothing, the second address can only come from that table.
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
        giveAddress(Collections.<Address>emptyList());
        startService();

        // 30.25915 and 120.1484 differ from LAT and LON but fall within lat 30.259094..30.259266
        // and lon 120.148201..120.148544, so they hash to the same cell.
        fix(30.25915, 120.1484);
        waitForResults(2);

        assertEquals("wtmknh92", results.get(1).getGeohash());
        assertEquals("Xihu", results.get(1).getDistrict());
    }

    @Test
    public void withoutPermissionNoFixIsRequested() {
        startService();

        // With no permission no listener is registered with LocationManager, and no invalid result
        // is delivered either.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void noFixWithinTheTimeoutsEndsWithAnInvalidLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startService();

        // The secondary client times out after 2 minutes, then the system client does.
        idleMain(Duration.ofSeconds(121));
        assertTrue(results.isEmpty());
        idleMain(Duration.ofSeconds(121));

        assertEquals(1, results.size());
        // A timed-out run yields a location whose label is null, so the handler writes nothing to
        // preferences.
        assertNull(results.get(0).getLocation());
    }

    @Test
    public void noProviderEndsWithAnInvalidLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        startService();
        // Duration.ZERO runs only tasks already due, so the invalid result comes without waiting
        // for any timeout.
        idleMain(Duration.ZERO);

        assertEquals(1, results.size());
        assertNull(results.get(0).getLocation());
    }

    @Test
    public void fixStopsTheTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        giveAddress(Collections.singletonList(address()));
        startService();
        fix(LAT, LON);
        waitForResults(1);

        // 300 seconds is past both timeouts together (242 seconds), so still one result and the
        // kept label show the fix cancelled them.
        idleMain(Duration.ofSeconds(300));

        assertEquals(1, results.size());
        assertEquals("Hangzhou", UiPreferences.getInstance(app).getLocation());
    }

    private void startService() {
        service = new LocationService(homePage);
        service.start();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(location);
    }

    private static Address address() {
        Address address = new Address(Locale.US);
        address.setCountryName("China");
        address.setAdminArea("Zhejiang");
        address.setLocality("Hangzhou");
        address.setSubLocality("Xihu");
        address.setThoroughfare("Nanshan Road");
        return address;
    }

    private void giveAddress(List<Address> addresses) {
        // Gets the Geocoder held in the ReverseGeocoder singleton through its field "geocoder" and
        // sets what its shadow's fromLocation returns, so the service sees that answer.
        Geocoder geocoder = ReflectionHelpers.getField(ReverseGeocoder.getInstance(app), "geocoder");
        shadowOf(geocoder).setFromLocation(addresses);
    }

    private void idleMain(Duration duration) {
        // idleFor advances the paused main looper's clock by duration and runs every task that
        // comes due, firing posted timeouts without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The geocoder answers from a worker thread through the main looper.
     */
    private void waitForResults(int count) {
        // Polls for up to 10 seconds. idle() runs tasks the worker thread posted to the main
        // looper, and the sleep lets the worker progress. The final assertEquals fails both when
        // too few results arrived and when too many did.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(count, results.size());
    }
}
