/*
 * Shows every stored place as a colored marker on a Google map. onCreate sets up the layout, asks
 * the map fragment for its map asynchronously and reads all rows from DBTools into list. If a
 * location permission is granted, onMapReady then keeps the map in the map field, turns on
 * location and UI features, and adds one marker per row. map_type changes the map type later
 * through that same field. The listener methods handle taps on markers and on the my-location
 * button.
 */
package com.bradebex.pointcompass;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMap extends ActivityEna implements GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener
{
    /**
     * Null until onMapReady stores it, and it stays null if neither location permission is
     * granted. The handler in map_type checks for that null.
     */
    private GoogleMap map;
    /**
     * Constructing the helper opens no database. The first query in onCreate does, and creates the
     * table if the file is new.
     */
    private DBTools dbtools = new DBTools(this);
    /**
     * Rows from DBTools, one map per place, keyed by kodikos, onoma_merous, platos, mikos, info
     * and color. onCreate replaces the whole list with a fresh read.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();

    //-------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // toolbar_map must contain both the toolbar and map_fragment_2, which are looked up below.
        setContentView(R.layout.toolbar_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation button closes this screen, the same as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityMap.this.finish();
            }
        });

        // getMapAsync returns at once, and the map arrives later through onMapReady on this
        // activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment_2);
        mapFragment.getMapAsync(this);

        // Loaded once, sorted by onoma_merous. Places stored after this point appear only when the
        // activity is created again.
        list = dbtools.get_ola_ta_merh();
    }

    //-------------------------------------------------------------------------

    public void map_type(View view)
    {
        // Popup of map types anchored to the given view. Its handler writes to the map field, so
        // a type picked before onMapReady has stored the map changes nothing.
        PopupMenu popupMenu = new PopupMenu(this, view);
        // menu_map supplies the items whose ids are matched in the switch below.
        popupMenu.getMenuInflater().inflate(R.menu.menu_map, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (map == null)
                    return true;
                // An id outside the four cases leaves the map type unchanged, and returning true
                // still marks the click as handled.
                switch (item.getItemId())
                {
                    case R.id.normal:
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.satellite:
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.terrain:
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case R.id.hybrid:
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    //-------------------------------------------------------------------------

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // If neither fine nor coarse location is granted, the method returns before storing the
        // map. Then no markers are drawn, location stays off and map_type does nothing. The check
        // must come before setMyLocationEnabled, which needs one of these permissions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Stored here so that map_type can reach the map after this callback has returned.
        map = googleMap;
        map.setMyLocationEnabled(true);
        map.setIndoorEnabled(true);
        map.setOnMarkerClickListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMyLocationButtonClickListener(this);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);

        // Loop through all places to add a marker
        for (int i = 0; i < list.size(); i++)
        {
            // Each row becomes one marker. platos is parsed as the LatLng latitude and mikos as
            // the longitude, and onoma_merous becomes the marker title. The color text must match
            // one of the ten names exactly, so "red" in lower case falls to default. A null color,
            // or a coordinate that parseDouble rejects, throws out of onMapReady. LatLng clamps
            // latitude to -90..90 and wraps longitude into -180..180, so mikos "190" lands at
            // -170.
            switch (list.get(i).get("color"))
            {
                case "RED":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "ORANGE":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "YELLOW":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "GREEN":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "CYAN":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "AZURE":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "BLUE":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "VIOLET":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "MAGENTA":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                case "ROSE":
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
                            .title(list.get(i).get("onoma_merous")));
                    break;
                default:
                    // Any other color text gets hue 200 on the 0 to 360 scale that defaultMarker
                    // takes. That hue lies between HUE_CYAN (180) and HUE_AZURE (210).
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(list.get(i).get("platos")), Double.parseDouble(list.get(i).get("mikos"))))
                            .icon(BitmapDescriptorFactory.defaultMarker(200.0F))
                            .title(list.get(i).get("onoma_merous")));
                    break;
            }
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public boolean onMyLocationButtonClick()
    {
        // Returning false lets the map keep its default behavior, which moves the camera to the
        // user's location.
        return false;
    }

    //-------------------------------------------------------------------------

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The info window shows the marker title, which onMapReady set from onoma_merous.
        marker.showInfoWindow();
        // Returning false also lets the map run its default marker handling, which centers the
        // camera on the marker.
        return false;
    }

    //-------------------------------------------------------------------------

    @Override
    public void onMapLongClick(LatLng latLng)
    {
    }

    //---------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        // Closes the activity directly, like the toolbar's navigation button.
        finish();
    }
}
