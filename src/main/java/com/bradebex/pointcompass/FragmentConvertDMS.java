/*
 * Builds a screen that converts a point typed as six degree/minute/second fields into three
 * outputs: decimal degrees, degrees with decimal minutes, and EGSA.coo_to_egsa results.
 * onCreateView finds the views and wires the listeners. The convert button runs dms_to_others,
 * which checks the fields, fills the cached result strings through coo_to_dm and EGSA.coo_to_egsa,
 * and then calls write_values to display them. Tapping any title or result view copies a pair
 * built from those cached strings, so a copy reflects the last successful conversion, or the empty
 * strings left by empty_all.
 */
package com.bradebex.pointcompass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

public class FragmentConvertDMS extends Fragment {

    /**
     * US symbols keep '.' as the decimal separator whatever the device locale is, so the results
     * and copied text do not depend on regional settings.
     */
    private final DecimalFormatSymbols locale = new DecimalFormatSymbols(Locale.US);
    /**
     * Up to six fractional digits with trailing zeros dropped; round_dm2 uses the same pattern so
     * that float noise such as 58.49999999 in the minutes prints as 58.5.
     */
    private final DecimalFormat round_dd = new DecimalFormat("#.######", locale);
    /**
     * No fractional digits, which is enough because coo_to_dm only passes whole numbers here after
     * its int cast.
     */
    private final DecimalFormat round_dm1 = new DecimalFormat("#", locale);
    private final DecimalFormat round_dm2 = new DecimalFormat("#.######", locale);
    private final DecimalFormat round_egsa = new DecimalFormat("#.#", locale);

    private View view;

    private TextView dd_title;
    private TextView dm_title;
    private TextView egsa_title;

    private TextView dd_lat;
    private TextView dd_lng;

    private TextView dm_lat;
    private TextView dm_lng;

    private TextView egsa_x_lat;
    private TextView egsa_y_lng;

    private EditText dms_moires_platos;
    private EditText dms_lepta_platos;
    private EditText dms_deutera_platos;

    private EditText dms_moires_mikos;
    private EditText dms_lepta_mikos;
    private EditText dms_deutera_mikos;

    /**
     * These cached strings are written by dms_to_others and coo_to_dm and read by write_values and
     * the copy handlers; each starts as "" so a copy before any conversion yields just the
     * separators, e.g. "°, °".
     */
    private String dd_platos = "";
    private String dd_mikos = "";

    private String dm_moires_platos = "";
    private String dm_lepta_platos = "";

    private String dm_moires_mikos = "";
    private String dm_lepta_mikos = "";

    /**
     * These hold either the two formatted coo_to_egsa numbers or the two notice strings set when
     * the point is outside the accepted box, and both cases get copied the same way.
     */
    private String egsa_x = "";
    private String egsa_y = "";



    //constructor
    public FragmentConvertDMS(){

    }

    /**
     * Every later method reads the view fields set here, so they must only run after this has
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because my_toast uses it to look up its parent view.
        view = inflater.inflate(R.layout.activity_convert_dms, container, false);

        //EditText fields
        dms_moires_platos = view.findViewById(R.id.dms_moires_platos);
        dms_lepta_platos = view.findViewById(R.id.dms_lepta_platos);
        dms_deutera_platos = view.findViewById(R.id.dms_deutera_platos);

        dms_moires_mikos = view.findViewById(R.id.dms_moires_mikos);
        dms_lepta_mikos = view.findViewById(R.id.dms_lepta_mikos);
        dms_deutera_mikos = view.findViewById(R.id.dms_deutera_mikos);

        //Textview titles
        dd_title = view.findViewById(R.id.dd_title);
        dm_title = view.findViewById(R.id.dm_title);
        egsa_title = view.findViewById(R.id.egsa_title);

        //Textviews for results
        dd_lat = view.findViewById(R.id.dd_lat);
        dd_lng = view.findViewById(R.id.dd_lng);

        dm_lat = view.findViewById(R.id.dm_lat);
        dm_lng = view.findViewById(R.id.dm_lng);

        egsa_x_lat = view.findViewById(R.id.egsa_x_lat);
        egsa_y_lng = view.findViewById(R.id.egsa_y_lng);


        //EVENT HANDLERS FOR TEXTVIEWS TO COPY ON CLICK
        dd_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and both value views of a group copy the same combined pair, so
                // tapping any of the three gives the same text.
                copy(String.format("%s°, %s°", dd_platos, dd_mikos));
            }
        });

        dd_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s°, %s°", dd_platos, dd_mikos));
            }
        });

        dd_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s°, %s°", dd_platos, dd_mikos));
            }
        });

        dm_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Degrees carry the sign and minutes are unsigned, so a southern point copies as
                // e.g. "-37° 58.5', 23° 43.2'".
                copy(String.format("%s° %s', %s° %s'", dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        dm_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s° %s', %s° %s'", dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        dm_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s° %s', %s° %s'", dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        egsa_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May copy the outside-area notice strings instead of numbers.
                copy(String.format("%s, %s", egsa_x, egsa_y));
            }
        });

        egsa_x_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s, %s", egsa_x, egsa_y));
            }
        });

        egsa_y_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s, %s", egsa_x, egsa_y));
            }
        });


        //Button two main functions
        //Button to call dms_to_others
        Button btn_convert = view.findViewById(R.id.convert_btn);
        // All validation and output happen in dms_to_others; the button only triggers it.
        btn_convert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dms_to_others();
            }
        });

        //Button to call empty_all
        Button btn_empty = view.findViewById(R.id.empty_all_btn);
        btn_empty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                empty_all();
            }
        });

        //Event handlers for lost focus of EditTexts to hide keyboard
        dms_moires_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The same block is repeated for all six inputs: when a field loses focus, its
                    // window token is used to close the soft keyboard.
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        dms_lepta_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        dms_deutera_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        dms_moires_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        dms_lepta_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        dms_deutera_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return view;
    }



    /**
     * wrong_coo starts true and only a fully passing range test clears it, so any failed condition
     * shows the wrong_coo toast and leaves the previous results on screen.
     */
    public void dms_to_others(){
        boolean wrong_coo = true;

        String temp_moires_platos = dms_moires_platos.getText().toString();
        String temp_lepta_platos = dms_lepta_platos.getText().toString();
        String temp_deutera_platos = dms_deutera_platos.getText().toString();

        String temp_moires_mikos = dms_moires_mikos.getText().toString();
        String temp_lepta_mikos = dms_lepta_mikos.getText().toString();
        String temp_deutera_mikos = dms_deutera_mikos.getText().toString();

        // All six fields must be non-empty or only the keno_pedio toast appears; a field holding
        // only spaces passes this length test and is caught later by the parse or the range test.
        if (temp_moires_platos.length() > 0 && temp_lepta_platos.length() > 0 && temp_deutera_platos.length() > 0
                && temp_moires_mikos.length() > 0 && temp_lepta_mikos.length() > 0 && temp_deutera_mikos.length() > 0){

            //temp coo and sign variables
            double lat;
            double lng;

            //temp signs (to handle west and south)
            String temp_platos_sign = "";
            String temp_mikos_sign = "";

            //original variables
            double moires_platos = 0.0;
            double lepta_platos = 0.0;
            double deutera_platos = 0.0;

            double moires_mikos = 0.0;
            double lepta_mikos = 0.0;
            double deutera_mikos = 0.0;

            //parse the fields; a field that is not a number stops here after the toast
            try{
                // Each field may be fractional, so "37.5" in the first field with 0 and 0 after it
                // gives 37.5.
                moires_platos = Double.parseDouble(temp_moires_platos);
                lepta_platos = Double.parseDouble(temp_lepta_platos);
                deutera_platos = Double.parseDouble(temp_deutera_platos);

                moires_mikos = Double.parseDouble(temp_moires_mikos);
                lepta_mikos = Double.parseDouble(temp_lepta_mikos);
                deutera_mikos = Double.parseDouble(temp_deutera_mikos);

            }catch(NumberFormatException e){
                my_toast(getResources().getString(R.string.wrong_coo));
                return;
            }

            //check if they positive or negative ("-0" degrees count as negative)
            if (Double.compare(moires_platos, 0.0) < 0){
                // Only the first field of each group carries a sign; its magnitude is used from
                // here on, and negative values in the other fields are rejected by the range test
                // instead.
                moires_platos = moires_platos * -1;
                temp_platos_sign = "-";
            }
            if (Double.compare(moires_mikos, 0.0) < 0){
                moires_mikos = moires_mikos * -1;
                temp_mikos_sign = "-";
            }


            //afterwards check if they are in range, minutes and seconds included
            if (0 <= moires_platos && moires_platos + lepta_platos/60 + deutera_platos/3600 <= 90.0
                    && 0 <= moires_mikos && moires_mikos + lepta_mikos/60 + deutera_mikos/3600 <= 180.0
                    && 0 <= lepta_platos && lepta_platos < 60.0
                    && 0 <= lepta_mikos && lepta_mikos < 60.0
                    && 0 <= deutera_platos && deutera_platos < 60.0
                    && 0 <= deutera_mikos && deutera_mikos < 60.0){
                // The bounds use the whole value, so 90° 0' 1" (about 90.00028) is rejected while
                // 90° 0' 0" passes; "NaN" parses but fails every comparison, so it is rejected
                // here too.
                wrong_coo = false;
            }

            if(wrong_coo == true){
                my_toast(getResources().getString(R.string.wrong_coo));
            }else{
                //calculate decimal degrees
                lat = moires_platos + (lepta_platos/60) + (deutera_platos/3600);
                // Example: 37, 58, 30 gives 37 + 58/60 + 30/3600 = 37.975, which round_dd prints
                // as "37.975".
                lng = moires_mikos + (lepta_mikos/60) + (deutera_mikos/3600);

                // The sign is added back as text in front of the magnitude, so -0 with 30 minutes
                // prints as "-0.5" even though the numeric value is 0.5.
                dd_platos = String.format("%s%s", temp_platos_sign, round_dd.format(lat));
                dd_mikos = String.format("%s%s", temp_mikos_sign, round_dd.format(lng));

                // lat and lng are still non-negative magnitudes here, which coo_to_dm depends on.
                coo_to_dm(lat, lng, temp_platos_sign, temp_mikos_sign);

                //calculate the EGSA coordinates only inside the supported area (north and east)
                if (temp_platos_sign.isEmpty() && temp_mikos_sign.isEmpty() && 34 <= lat && lat <= 43 && 18 <= lng && lng <= 30){

                    // Reached only for non-negative inputs with lat between 34 and 43 and lng
                    // between 18 and 30, both bounds inclusive; index 0 becomes egsa_x and index 1
                    // becomes egsa_y, each rounded to one decimal.
                    double[] result = EGSA.coo_to_egsa(lat, lng);

                    egsa_x = round_egsa.format(result[0]);
                    egsa_y = round_egsa.format(result[1]);

                }else{
                    //outside the area, show the notice instead
                    egsa_x = getResources().getString(R.string.egsa_must_be_lat);
                    // Because these notices go into the same fields as the numbers, write_values
                    // and the copy handlers show them with no extra branch.
                    egsa_y = getResources().getString(R.string.egsa_must_be_lng);

                }

                // Runs only after all six cached strings are set, so the display never mixes old
                // and new results.
                write_values();

            }
        }else{
            // Nothing is cleared on this path; earlier results stay visible and copyable.
            my_toast(getResources().getString(R.string.keno_pedio));
        }
    }



    /**
     * Expects non-negative lat and lng with the sign passed separately as text, which lets the int
     * cast act as a floor; a negative input would truncate toward zero instead.
     */
    public void coo_to_dm(double lat, double lng, String temp_platos_sign, String temp_mikos_sign){

        double temp_lat = lat;
        double temp_lng = lng;

        // Example: 37.975 becomes 37, and the remainder 0.975 * 60 gives 58.5 minutes.
        temp_lat = (int) temp_lat;
        temp_lng = (int) temp_lng;

        dm_moires_platos = String.format("%s%s", temp_platos_sign, round_dm1.format(temp_lat));
        // Minutes carry no sign; only the degrees string gets the prefix, e.g. "-37" and "58.5".
        dm_lepta_platos = round_dm2.format((lat - temp_lat) * 60.0);

        dm_moires_mikos = String.format("%s%s", temp_mikos_sign, round_dm1.format(temp_lng));
        dm_lepta_mikos = round_dm2.format((lng - temp_lng) * 60.0);

    }

    /**
     * Resets the cached strings as well as the views, so later copies also produce empty pairs
     * instead of the previous point.
     */
    public void empty_all(){
        dd_platos = "";
        dd_mikos = "";

        dm_moires_platos = "";
        dm_lepta_platos = "";

        dm_moires_mikos = "";
        dm_lepta_mikos = "";

        // Clearing the six inputs means the next convert press hits the empty-field toast until
        // new values are typed.
        dms_moires_platos.setText("");
        dms_lepta_platos.setText("");
        dms_deutera_platos.setText("");

        dms_moires_mikos.setText("");
        dms_lepta_mikos.setText("");
        dms_deutera_mikos.setText("");

        egsa_x = "";
        egsa_y = "";

        dd_lat.setText("");
        dd_lng.setText("");

        dm_lat.setText("");
        dm_lng.setText("");

        egsa_x_lat.setText("");
        egsa_y_lng.setText("");

    }

    /**
     * The latitude views get a leading space and a trailing ", " so that each pair of side-by-side
     * views reads as one line; the copy handlers build their text from the fields, not from these
     * views.
     */
    public void write_values(){
        dd_lat.setText(String.format(" %s°, ", dd_platos));
        dd_lng.setText(String.format("%s°", dd_mikos));

        dm_lat.setText(String.format(" %s° %s', ", dm_moires_platos, dm_lepta_platos));
        dm_lng.setText(String.format("%s° %s'", dm_moires_mikos, dm_lepta_mikos));

        // egsa_y_lng is set without formatting, so a notice string shows unchanged.
        egsa_x_lat.setText(String.format(" %s, ", egsa_x));
        egsa_y_lng.setText(egsa_y);
    }

    /**
     * Puts the given text on the system clipboard under the label "text" and then shows it in a
     * long toast after the convert_copy message.
     */
    public void copy(String textToCopy){
        // requireContext throws IllegalStateException if the fragment is not attached, which
        // cannot happen for taps on its own views while they are shown.
        ClipboardManager clipboard = (ClipboardManager)this.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip;

        clip = ClipData.newPlainText("text", textToCopy); // Etiketa kai teliko keimeno

        // requireNonNull turns a missing clipboard service into an immediate NullPointerException
        // rather than a later failure.
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
        my_toast_long(getResources().getString(R.string.convert_copy) + "\n" + textToCopy);
    }

    /**
     * Shows alert_text in the custom toast_view layout for the short duration; my_toast_long is
     * identical except that it uses the long duration.
     */
    public void my_toast(String alert_text){
        LayoutInflater inflater = getLayoutInflater();
        // The lookup of custom_toast in the fragment's own view is passed as the parent; when it
        // finds nothing, inflate returns the toast layout's own root, and toast_txt is looked up
        // inside that result.
        View layout = inflater.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));
        Toast mytoast = new Toast(getContext());
        TextView txt = layout.findViewById(R.id.toast_txt);
        txt.setText(alert_text);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.setView(layout);
        mytoast.show();
    }

    /**
     * Used by copy, where the toast also repeats the copied text and so needs more time on screen.
     */
    public void my_toast_long(String alert_text){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));
        Toast mytoast = new Toast(getContext());
        TextView txt = layout.findViewById(R.id.toast_txt);
        txt.setText(alert_text);
        mytoast.setDuration(Toast.LENGTH_LONG);
        mytoast.setView(layout);
        mytoast.show();
    }
}
