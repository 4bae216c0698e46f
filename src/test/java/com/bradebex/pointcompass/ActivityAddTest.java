/*
 * Drives ActivityAdd under Robolectric with a deep-stubbed mock map, covering map taps, typed
 * coordinates, the colour buttons and saving into the DBTools store. setUp grants fine location
 * and opens static mocks of BitmapDescriptorFactory and CameraUpdateFactory before the activity is
 * built, and tearDown closes them so they don't leak into the next test. Tests that need map
 * listeners first call readyMap, which hands the mock to onMapReady, and then capture the
 * listeners the activity registered on it. Results are read back from the screen's text boxes, the
 * last custom toast and the rows stored in the database.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddTest {

    /**
     * Open from setUp to tearDown, so any call the activity makes to these factories during a test
     * returns Mockito's default instead of running the real static method.
     */
    private MockedStatic<BitmapDescriptorFactory> markers;
    private MockedStatic<CameraUpdateFactory> cameras;
    private ActivityController<ActivityAdd> controller;
    private ActivityAdd add;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before buildActivity, so the permission is already in place when onCreate and
        // onMapReady run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        markers = mockStatic(BitmapDescriptorFactory.class);
        cameras = mockStatic(CameraUpdateFactory.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        controller = Robolectric.buildActivity(ActivityAdd.class).setup();
        add = controller.get();
    }

    @After
    public void tearDown() {
        markers.close();
        cameras.close();
    }

    /** Plays the map host: hands the activity a mocked map and returns it. */
    private GoogleMap readyMap() {
        GoogleMap map = mock(GoogleMap.class, RETURNS_DEEP_STUBS);
        // A real CameraPosition at zoom 7 is returned, so code that reads the current camera gets
        // concrete values rather than a deep-stub mock.
        when(map.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(0, 0), 7f, 0f, 0f));
        add.onMapReady(map);
        return map;
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    /**
     * A new DBTools over the same application context reads back whatever the activity saved.
     */
    private ArrayList<HashMap<String, String>> stored() {
        return new DBTools(RuntimeEnvironment.getApplication()).get_ola_ta_merh();
    }

    /**
     * Expects exactly one row, and expects its info column to hold a single space.
     */
    private void assertOnlyStored(String name, String platos, String mikos, String color) {
        List<HashMap<String, String>> rows = stored();
        assertEquals(1, rows.size());
        assertEquals(name, rows.get(0).get("onoma_merous"));
        assertEquals(platos, rows.get(0).get("platos"));
        assertEquals(mikos, rows.get(0).get("mikos"));
        assertEquals(color, rows.get(0).get("color"));
        assertEquals(" ", rows.get(0).get("info"));
    }

    /**
     * Reads the toast_txt view inside the custom toast layout, so it throws if no toast was shown
     * since the last reset.
     */
    private String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    @Test
    public void mapTapColourAndSaveStoreThePlace() {
        GoogleMap map = readyMap();
        ArgumentCaptor<GoogleMap.OnMapClickListener> tap = ArgumentCaptor.forClass(GoogleMap.OnMapClickListener.class);
        verify(map).setOnMapClickListener(tap.capture());
        // A tap at 37.9838, 23.7275 is expected to put each coordinate's plain double string in
        // its box, clear the map and add exactly one marker.
        tap.getValue().onMapClick(new LatLng(37.9838, 23.7275));

        assertEquals("37.9838", text(R.id.platos));
        assertEquals("23.7275", text(R.id.mikos));
        verify(map).clear();
        verify(map, times(1)).addMarker(any(MarkerOptions.class));

        // button7 is expected to tint both the name title and the coordinates title with color_7,
        // and later to store the colour name "RED".
        add.findViewById(R.id.button7).performClick();
        int red = add.getResources().getColor(R.color.color_7);
        assertEquals(red, ((TextView) add.findViewById(R.id.onoma_topothesias)).getCurrentTextColor());
        assertEquals(red, ((TextView) add.findViewById(R.id.synt_topothesias)).getCurrentTextColor());

        type(R.id.onoma, "Acropolis");
        add.findViewById(R.id.save).performClick();

        // Saving is expected to store the row, toast to_meros_saved and finish the screen.
        assertOnlyStored("Acropolis", "37.9838", "23.7275", "RED");
        assertEquals(add.getString(R.string.to_meros_saved), lastToast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void typedCoordinatesAndColourSurviveRotationAndAreSavedAsTyped() {
        type(R.id.onoma, "Typed");
        type(R.id.platos, "38.5");
        type(R.id.mikos, "-21.25");
        add.findViewById(R.id.button7).performClick();
        // recreate destroys and rebuilds the activity as a rotation does; the chosen colour must
        // still tint the title afterwards, and the typed values, "-21.25" included, must be saved
        // unchanged.
        add = controller.recreate().get();
        assertEquals(add.getResources().getColor(R.color.color_7), ((TextView) add.findViewById(R.id.synt_topothesias)).getCurrentTextColor());
        add.findViewById(R.id.save).performClick();

        assertOnlyStored("Typed", "38.5", "-21.25", "RED");
    }

    @Test
    public void badNameOrPointIsRefusedAndNothingStored() {
        type(R.id.platos, "38");
        type(R.id.mikos, "23");
        // addPlace is called directly with a null View, so it must not use its argument.
        add.addPlace(null);
        assertEquals(add.getString(R.string.dose_onoma), lastToast());

        type(R.id.onoma, "Somewhere");
        // Each pair must be refused with dose_stigma: empty latitude, empty longitude, latitude
        // 91, longitude -181, and text that is not a number.
        String[][] points = {{"", "23"}, {"38", ""}, {"91", "23"}, {"38", "-181"}, {"abc", "23"}};
        for (String[] point : points) {
            // Reset so that lastToast sees only the toast from this attempt.
            ShadowToast.reset();
            type(R.id.platos, point[0]);
            type(R.id.mikos, point[1]);
            add.addPlace(null);
            assertEquals(add.getString(R.string.dose_stigma), lastToast());
        }
        // None of the refusals may store a row or finish the screen.
        assertTrue(stored().isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void myLocationButtonFillsTheBoxesOrSaysThereIsNone() {
        GoogleMap map = readyMap();
        ArgumentCaptor<GoogleMap.OnMyLocationButtonClickListener> button = ArgumentCaptor.forClass(GoogleMap.OnMyLocationButtonClickListener.class);
        verify(map).setOnMyLocationButtonClickListener(button.capture());

        // When the LocationManager has no fix, the listener is expected to return false, so the
        // map keeps its default button behaviour, and to toast topothesia_share_akyro without
        // filling the boxes.
        assertFalse(button.getValue().onMyLocationButtonClick());
        assertEquals(add.getString(R.string.topothesia_share_akyro), lastToast());
        assertEquals("", text(R.id.platos));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.6401);
        here.setLongitude(22.9444);
        // simulateLocation gives the shadow LocationManager a fix, which the second click is
        // expected to copy into the boxes.
        shadowOf((LocationManager) add.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        button.getValue().onMyLocationButtonClick();
        assertEquals("40.6401", text(R.id.platos));
        assertEquals("22.9444", text(R.id.mikos));
    }

    @Test
    public void longPressResetsThePoint() {
        GoogleMap map = readyMap();
        type(R.id.platos, "38");
        type(R.id.mikos, "23");
        ArgumentCaptor<GoogleMap.OnMapLongClickListener> press = ArgumentCaptor.forClass(GoogleMap.OnMapLongClickListener.class);
        verify(map).setOnMapLongClickListener(press.capture());
        // A long press anywhere is expected to reset both boxes to "0.0" and clear the map; the
        // point 1, 2 is never used.
        press.getValue().onMapLongClick(new LatLng(1, 2));

        assertEquals("0.0", text(R.id.platos));
        assertEquals("0.0", text(R.id.mikos));
        verify(map).clear();
    }

    @Test
    public void mapTypePickedBeforeTheMapIsReadyIsIgnored() {
        add.findViewById(R.id.map_type).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picking satellite before onMapReady has run must not throw, and must still report the
        // item as handled by returning true.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.satellite)));
    }
}
