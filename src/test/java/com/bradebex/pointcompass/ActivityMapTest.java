/*
 * Tests ActivityMap against three places put into DBTools before each test and a deep-stubbed mock
 * map handed to onMapReady. defaultMarker is statically mocked so that each hue gets one mock
 * icon, remembered in icons, which lets a marker's icon show which hue the activity asked for.
 * Each test grants a different location permission, or none, before building the screen, and then
 * checks the markers, the marker tap listener and the map-type menu.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.PopupMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapTest {

    private MockedStatic<BitmapDescriptorFactory> factory;
    /** The icon handed out for each hue, so a marker's icon tells its hue. */
    private final Map<Float, BitmapDescriptor> icons = new HashMap<>();
    /**
     * Kept as a field so that readyScreen and the verifications share the same mock.
     */
    private final GoogleMap map = mock(GoogleMap.class, RETURNS_DEEP_STUBS);

    @Before
    public void setUp() {
        factory = mockStatic(BitmapDescriptorFactory.class);
        factory.when(() -> BitmapDescriptorFactory.defaultMarker(anyFloat()))
                .thenAnswer(call -> icons.computeIfAbsent(call.getArgument(0), hue -> mock(BitmapDescriptor.class)));
        DBTools db = new DBTools(RuntimeEnvironment.getApplication());
        store(db, "Athens", "37.9838", "23.7275", "RED");
        store(db, "Corfu", "39.6243", "19.9217", "PURPLE");
        store(db, "Berlin", "52.52", "13.405", "AZURE");
    }

    @After
    public void tearDown() {
        factory.close();
    }

    private static void store(DBTools db, String name, String platos, String mikos, String color) {
        HashMap<String, String> place = new HashMap<>();
        place.put("onoma_merous", name);
        place.put("platos", platos);
        place.put("mikos", mikos);
        // info is stored as a single space, matching what ActivityAddTest expects a saved place to
        // hold.
        place.put("info", " ");
        place.put("color", color);
        // Written through the app's own database, so ActivityMap reads them when it loads its
        // places.
        db.eisagogi_merous(place);
    }

    private ActivityMap readyScreen() {
        ActivityMap screen = Robolectric.buildActivity(ActivityMap.class).setup().get();
        screen.onMapReady(map);
        return screen;
    }

    @Test
    public void everyStoredPlaceIsAMarkerInItsColour() {
        // Coarse location alone is granted, and all three markers are still expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        readyScreen();

        ArgumentCaptor<MarkerOptions> added = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, times(3)).addMarker(added.capture());
        List<MarkerOptions> markers = added.getAllValues();
        // Markers are expected in name order, Athens, Berlin, Corfu, not in the order the rows
        // were stored.
        String[] names = {"Athens", "Berlin", "Corfu"};
        double[][] points = {{37.9838, 23.7275}, {52.52, 13.405}, {39.6243, 19.9217}};
        // RED and AZURE are expected to map to the library's hue constants, and PURPLE to hue
        // 200f.
        float[] hues = {BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_AZURE, 200f};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], markers.get(i).getTitle());
            // A delta of 0 because the stored strings must parse to exactly these doubles.
            assertEquals(points[i][0], markers.get(i).getPosition().latitude, 0);
            assertEquals(points[i][1], markers.get(i).getPosition().longitude, 0);
            assertSame(icons.get(hues[i]), markers.get(i).getIcon());
        }
    }

    @Test
    public void withoutLocationPermissionNoMarkerIsAddedAndMapTypeIsIgnored() {
        ActivityMap screen = readyScreen();
        // With no permission granted, onMapReady is expected to add no marker at all.
        verify(map, never()).addMarker(any(MarkerOptions.class));

        screen.findViewById(R.id.map_type).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picking hybrid in that state must not throw and must still report the item as handled.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.hybrid)));
    }

    @Test
    public void markerTapShowsItsInfoWindowAndMapTypeIsSet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMap screen = readyScreen();

        ArgumentCaptor<GoogleMap.OnMarkerClickListener> tap = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener.class);
        verify(map).setOnMarkerClickListener(tap.capture());
        Marker marker = mock(Marker.class);
        // A marker tap is expected to open that marker's info window.
        tap.getValue().onMarkerClick(marker);
        verify(marker).showInfoWindow();

        screen.findViewById(R.id.map_type).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.hybrid));
        // Once the map is ready with permission, the hybrid item is expected to set
        // MAP_TYPE_HYBRID on it.
        verify(map).setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }
}
