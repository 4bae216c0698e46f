/*
 * Lets the user pick a point, name it and choose a marker colour, then passes it as one entry to
 * DBTools. The point reaches the two coordinate boxes by a map tap, by the my-location button or
 * by typing, and a long press clears the map and zeroes the boxes. Ten colour buttons set
 * marker_color and tint the two labels through allakse_xromata. addPlace checks the boxes and
 * saves. Map listeners exist only after onMapReady finds a location permission, and box texts and
 * colours survive recreation through the saved-state bundle.
 */
package com.bradebex.pointcompass;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Objects;

/**
 * The activity is its own map callback and listener for taps, long presses and the location
 * button, but the map calls these only after onMapReady registers them.
 */
public class ActivityAdd extends ActivityEna
        implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback
{
    /**
     * Null until onMapReady assigns it, which happens only when a location permission is held; the
     * click callbacks that use it are registered in that same call.
     */
    private GoogleMap mMap;
    private DBTools dbtools = new DBTools(this);
    /**
     * Becomes the "color" value of the saved entry; each colour button changes it together with
     * the label tint.
     */
    private String marker_color = "AZURE";
    /**
     * Hold the chosen point. A map tap or the location button sets them and fills the boxes;
     * addPlace reads them back from the box text, so typed and restored points are saved too.
     */
    private double platos,mikos;
    private EditText onoma_edit,mikos_edit,platos_edit;
    /**
     * The two labels whose text colour shows the chosen marker colour.
     */
    private TextView onoma_topothesias, synt_topothesias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_add);
//Αρχικοποίηση
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        onoma_edit = findViewById(R.id.onoma);
        platos_edit = findViewById(R.id.platos);
        mikos_edit = findViewById(R.id.mikos);
        onoma_topothesias = findViewById(R.id.onoma_topothesias);
        synt_topothesias = findViewById(R.id.synt_topothesias);

        // Tints the labels with color_1 so they match the starting marker_color of AZURE.
        allakse_xromata(getResources().getColor(R.color.color_1));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        // The map loads asynchronously and onMapReady runs later, so mMap is still null when
        // onCreate returns.
        mapFragment.getMapAsync(this);


        // Buttons one to ten pair in order with the ten colour names and color_1 to color_10;
        // adding a colour needs a button, a name and a colour resource kept in step.
        Button btn0 = findViewById(R.id.button1);
        Button btn1 = findViewById(R.id.button2);
        Button btn2 = findViewById(R.id.button3);
        Button btn3 = findViewById(R.id.button4);
        Button btn4 = findViewById(R.id.button5);
        Button btn5 = findViewById(R.id.button6);
        Button btn6 = findViewById(R.id.button7);
        Button btn7 = findViewById(R.id.button8);
        Button btn8 = findViewById(R.id.button9);
        Button btn9 = findViewById(R.id.button10);

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "AZURE";
                allakse_xromata(getResources().getColor(R.color.color_1));
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "BLUE";
                allakse_xromata(getResources().getColor(R.color.color_2));
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "CYAN";
                allakse_xromata(getResources().getColor(R.color.color_3));
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "GREEN";
                allakse_xromata(getResources().getColor(R.color.color_4));
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "MAGENTA";
                allakse_xromata(getResources().getColor(R.color.color_5));
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "ORANGE";
                allakse_xromata(getResources().getColor(R.color.color_6));
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "RED";
                allakse_xromata(getResources().getColor(R.color.color_7));
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "ROSE";
                allakse_xromata(getResources().getColor(R.color.color_8));
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "VIOLET";
                allakse_xromata(getResources().getColor(R.color.color_9));
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker_color = "YELLOW";
                allakse_xromata(getResources().getColor(R.color.color_10));
            }
        });
    }

    /**
     * Called by every colour button, once in onCreate and on restore; onSaveInstanceState reads
     * the colour back from onoma_topothesias, so both labels must stay alike.
     */
    public void allakse_xromata (int color)
    {
        onoma_topothesias.setTextColor(color);
        synt_topothesias.setTextColor(color);
    }
    //Προσθήκη τοποθεσίας στη βάση δεδομένων
    public void addPlace(View view) {
        // Box text that is not a number gives NaN, which fails the range check below.
        try {
            platos = Double.parseDouble(platos_edit.getText().toString());
            mikos = Double.parseDouble(mikos_edit.getText().toString());
        } catch (NumberFormatException e) {
            // If either box fails to parse, both values become NaN; an empty box also lands here,
            // but the emptiness check below reports it first.
            platos = mikos = Double.NaN;
        }
        // Checks run in order: name, then both boxes non-empty, then ranges. NaN makes every
        // comparison false, so "abc" fails the range test; "95" in the first box fails as it is
        // above 90, while "37.9" and "23.7" pass.
        if (onoma_edit.getText().toString().matches(""))
            my_toast(getResources().getString(R.string.dose_onoma));
        else if ((platos_edit.getText().toString().matches("")) || (mikos_edit.getText().toString().matches("")))
            my_toast(getResources().getString(R.string.dose_stigma));
        else if (!((-90 <= platos) && (platos <= 90)) || !((-180 <= mikos) && (mikos <= 180)))
            my_toast(getResources().getString(R.string.dose_stigma));
        else {
            // All values are strings; the point goes back through String.valueOf, so a typed
            // "37.90" is stored as "37.9", and info is a single space.
            HashMap<String, String> entry = new HashMap<>();
            entry.put("onoma_merous",onoma_edit.getText().toString());
            entry.put("platos",String.valueOf(platos));
            entry.put("mikos",String.valueOf(mikos));
            entry.put("info"," ");
            entry.put("color", marker_color);

            // The activity finishes only after the insert call returns; after a failed check it
            // stays open with the typed values intact.
            dbtools.eisagogi_merous(entry);
            my_toast(getResources().getString(R.string.to_meros_saved));
            finish();
        }
    }

//Αλλαγή τύπου του χάρτη (menu)
    public void map_type (View v)
    {
        // A new popup is built on each call and anchored to the tapped view.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_map, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // mMap is null if onMapReady has not run, or if it returned early without a
                // location permission; a type picked then changes nothing.
                if (mMap == null)
                    return true;
                // Every branch returns true so the click counts as handled, including unknown ids,
                // which change nothing.
                switch (item.getItemId()) {
                    case R.id.terrain:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        return true;
                    case R.id.normal:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        return true;
                    case R.id.satellite:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        return true;
                    case R.id.hybrid:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        return true;
                    default:
                        return true;
                }
            }
        });
        popup.show();
    }

//Ρυθμίσεις χάρτη
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Either fine or coarse permission is enough. With neither, the method returns before
        // storing the map, so no listeners are set and taps, long presses and the location button
        // do nothing here.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            return;
        }
        mMap = googleMap;
        // setMyLocationEnabled needs one of the permissions checked above, and it shows the
        // location button this activity listens to.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setIndoorEnabled(true);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
    }

//Κεντράρισμα χάρτη στην τρέχουσα θέση
    public boolean onMyLocationButtonClick() {
        // Fills the boxes from the last cached fix, not a fresh one; with no fix the toast is
        // shown and the boxes keep their text.
        Location mLocation = getMyLocation();
        if (mLocation == null)
            my_toast (getResources().getString(R.string.topothesia_share_akyro));
        else
        {
            platos = mLocation.getLatitude();
            mikos = mLocation.getLongitude();
            platos_edit.setText(String.valueOf(platos));
            mikos_edit.setText(String.valueOf(mikos));
        }
        // Returning false does not consume the click, so the map still runs its default action of
        // centring the camera on the user's location.
        return false;
    }

//Λήψη της τρέχουσας θέσης
    private Location getMyLocation() {
        // Checked again because getLastKnownLocation needs the permission; returning null sends
        // the caller down its no-location path.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Throws NullPointerException here if the system gives no location service, instead of
        // failing on the calls below.
        Objects.requireNonNull(locationManager);
        // The last GPS fix is tried first; if there is none, the best enabled provider at coarse
        // accuracy is used, unless every provider is off. Either can still give null when no fix
        // is cached.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location == null){
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null)
                location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

//Επιλογή τοποθεσίας με κλικ στο χάρτη
    @Override
    public void onMapClick(LatLng point) {

        // Clearing first keeps at most one marker on the map, and it also removes anything else
        // drawn on it.
        mMap.clear();

        // The tap marker always uses hue 200, not the colour named by marker_color; the colour
        // choice only goes into the saved entry.
        MarkerOptions marker= new MarkerOptions().position(point).
                icon(BitmapDescriptorFactory.defaultMarker(200.0F));
        mMap.addMarker(marker);

        // The camera keeps its current zoom and only moves its centre to the tapped point.
        float zoom = mMap.getCameraPosition().zoom;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(point)
                .zoom(zoom)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        platos = point.latitude;
        mikos = point.longitude;
        platos_edit.setText(String.valueOf(platos));
        mikos_edit.setText(String.valueOf(mikos));
    }
// Καθαρισμός χάρτη από την επιλεγμένη τοποθεσία
    @Override
    public void onMapLongClick(LatLng latLng)
    {
        // No marker is drawn. The boxes then read 0.0, which lies inside both ranges, so addPlace
        // would accept this point if a name is given.
        mMap.clear();
        platos = 0.0;
        mikos = 0.0;
        platos_edit.setText(String.valueOf(platos));
        mikos_edit.setText(String.valueOf(mikos));
    }


//Επιστροφή στην αρχική ενέργεια
    @Override
    public void onBackPressed() {
        // Closes the activity the same way the toolbar's navigation button does.
        finish();
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // The three box texts, the marker colour and its label colour are saved; addPlace reads
        // the point from the boxes.
        outState.putString("onoma", onoma_edit.getText().toString());
        outState.putString("mikos", mikos_edit.getText().toString());
        outState.putString("platos", platos_edit.getText().toString());
        outState.putString("marker_color", marker_color);
        // Only one label's tint is saved because allakse_xromata always sets both.
        outState.putInt("label_color", onoma_topothesias.getCurrentTextColor());

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        // This runs after onCreate, so these values replace the AZURE and color_1 defaults set
        // there.
        super.onRestoreInstanceState(savedInstanceState);
        onoma_edit.setText(savedInstanceState.getString("onoma"));
        mikos_edit.setText(savedInstanceState.getString("mikos"));
        platos_edit.setText(savedInstanceState.getString("platos"));
        marker_color = savedInstanceState.getString("marker_color");
        allakse_xromata(savedInstanceState.getInt("label_color"));

    }
}
