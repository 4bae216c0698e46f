/*
 * Android screen that takes a latitude and longitude in decimal degrees and converts them to
 * degrees with decimal minutes and to degrees, minutes and seconds. For points inside a fixed box
 * it also computes EGSA grid values through EGSA.coo_to_egsa. dd_to_others checks the two input
 * fields and drives the work: coo_to_dm and coo_to_dms fill string fields, and write_values copies
 * those into the text views. The click listeners read the same fields, so tapping a title or a
 * value copies the last results to the clipboard and confirms with a custom toast. empty_all
 * resets the inputs, the fields and the views together.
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

public class FragmentConvertDD extends Fragment {

    /**
     * Root view from onCreateView, kept so the toast methods can look up their parent.
     */
    private View view;
    /**
     * Decimal-degree inputs for latitude and longitude, read as text by dd_to_others.
     */
    private EditText dd_platos, dd_mikos;
    /**
     * Each result group has a title and two values, and a tap on any of the three copies the whole
     * group.
     */
    private TextView dm_title, dms_title, egsa_title, dm_lat, dm_lng, dms_lat, dms_lng, egsa_x_lat, egsa_y_lng;

    /**
     * These hold the formatted parts between dd_to_others and the copy listeners. They are empty
     * until the first conversion and after empty_all.
     */
    private String dm_moires_platos = "", dm_lepta_platos = "", dm_moires_mikos = "", dm_lepta_mikos = "";
    private String dms_moires_platos = "", dms_lepta_platos = "", dms_deutera_platos = "", dms_moires_mikos = "";
    private String dms_lepta_mikos = "", dms_deutera_mikos = "";
    private String egsa_x = "", egsa_y = "";

    private final DecimalFormatSymbols locale = new DecimalFormatSymbols(Locale.US); // dot as decimal separator in every locale
    /**
     * The "#" pattern shows no decimals, while "#.######" keeps up to six and drops trailing
     * zeros, so 30.750000 prints as 30.75.
     */
    private final DecimalFormat round_dm1 = new DecimalFormat("#",locale); //na kovei mdnika
    private final DecimalFormat round_dm2 = new DecimalFormat("#.######",locale);
    private final DecimalFormat round_dms1 = new DecimalFormat("#",locale);
    private final DecimalFormat round_dms2 = new DecimalFormat("#",locale);
    private final DecimalFormat round_dms3 = new DecimalFormat("#.####",locale);
    /**
     * At most one decimal for grid values, e.g. 476123.46 prints as 476123.5 and 476123.0 prints
     * as 476123.
     */
    private final DecimalFormat round_egsa = new DecimalFormat("#.#",locale);


    /**
     * Inflates the layout, looks up the views and attaches every listener; nothing is converted
     * until the convert button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_convert_dd, container, false);


        dd_platos = view.findViewById(R.id.dd_platos);
        dd_mikos = view.findViewById(R.id.dd_mikos);

        dm_title = view.findViewById(R.id.dm_title);
        dms_title = view.findViewById(R.id.dms_title);
        egsa_title = view.findViewById(R.id.egsa_title);

        dm_lat = view.findViewById(R.id.dm_lat);
        dm_lng = view.findViewById(R.id.dm_lng);

        dms_lat = view.findViewById(R.id.dms_lat);
        dms_lng = view.findViewById(R.id.dms_lng);

        egsa_x_lat = view.findViewById(R.id.egsa_x_lat);
        egsa_y_lng = view.findViewById(R.id.egsa_y_lng);


        // The title and both values copy the same line, without the leading space and trailing
        // comma that write_values adds for display. Before the first conversion only the
        // separators are copied.
        dm_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s', %s° %s'",dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        dm_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s', %s° %s'",dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        dm_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s', %s° %s'",dm_moires_platos, dm_lepta_platos, dm_moires_mikos, dm_lepta_mikos));
            }
        });

        dms_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });

        dms_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });

        dms_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });

        egsa_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s, %s",egsa_x, egsa_y));
            }
        });

        egsa_x_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s, %s",egsa_x, egsa_y));
            }
        });

        egsa_y_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(String.format("%s, %s",egsa_x, egsa_y));
            }
        });

        Button convert = view.findViewById(R.id.convert_btn);
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dd_to_others();
            }
        });


         Button empty_all = view.findViewById(R.id.empty_all_btn);
        empty_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                empty_all();
            }
        });

        // Hides the soft keyboard when the latitude field loses focus; the longitude field below
        // does the same.
        dd_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });


        dd_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return view;

    }



    /**
     * Both fields must be non-empty, otherwise the keno_pedio toast is shown. Text that
     * Double.parseDouble cannot read gives the wrong_coo toast and changes nothing.
     */
    public void dd_to_others() {
        String platos_txt = dd_platos.getText().toString();
        String mikos_txt = dd_mikos.getText().toString();

        if (platos_txt.length() > 0 && mikos_txt.length()>0) {
            String dd_neg_platos = "";
            String dd_neg_mikos = "";
            double dd_platos_d = 0.0, dd_mikos_d = 0.0; //metraei to platos eite positive eite negative
            try {
                dd_platos_d = Double.parseDouble(platos_txt);
                dd_mikos_d = Double.parseDouble(mikos_txt);
            } catch (NumberFormatException e) {
                my_toast(getResources().getString(R.string.wrong_coo));
                return;
            }

            // The sign is stripped and kept as a "-" prefix, so the conversions work on the
            // absolute value and the prefix returns only on the degrees, e.g. -37.5125 becomes
            // "-37° 30.75'".
            if (dd_platos_d < 0.0) {
                dd_neg_platos = "-";
                dd_platos_d *= -1.0;
            }
            if (dd_mikos_d < 0.0) {
                dd_neg_mikos = "-";
                dd_mikos_d *= -1.0;
            }

            // Range check on the absolute values. An input of NaN fails every comparison and so
            // gets the wrong_coo toast; -0.0 is not below 0.0, so it keeps no minus sign.
            if (0.0 <= dd_platos_d && dd_platos_d <= 90.0 && 0.0 <= dd_mikos_d && dd_mikos_d <= 180.0) {

                //changes assigned values, global variables so we can emply them in outputing
                coo_to_dm(dd_platos_d, dd_mikos_d, dd_neg_platos, dd_neg_mikos);
                coo_to_dms(dd_platos_d, dd_mikos_d, dd_neg_platos, dd_neg_mikos);

                // EGSA is computed only inside 34–43° N and 18–30° E, so a minus sign on either
                // coordinate puts the point outside.
                if (dd_neg_platos.isEmpty() && dd_neg_mikos.isEmpty() && 34 <= dd_platos_d && dd_platos_d <= 43 && 18 <= dd_mikos_d && dd_mikos_d <= 30) {
                    // Index 0 is the easting and index 1 the northing, shown in that order.
                    double[] egsa_x_y = EGSA.coo_to_egsa(dd_platos_d, dd_mikos_d);
                    egsa_x = round_egsa.format(egsa_x_y[0]);
                    egsa_y = round_egsa.format(egsa_x_y[1]);
                }else{
                    // Outside the box, the range messages take the place of the values, so they
                    // are shown and copied the same way.
                    egsa_x = getResources().getString(R.string.egsa_must_be_lat);
                    egsa_y = getResources().getString(R.string.egsa_must_be_lng);
                }
                // Runs only after every field is set; on any failure above, the previous results
                // stay on screen.
                write_values();
            }else{
                my_toast(getResources().getString(R.string.wrong_coo));
            }
        }else{
            my_toast(getResources().getString(R.string.keno_pedio));
        }
    }

    /**
     * Degrees come from truncation to int, and minutes from the remaining fraction times 60. The
     * value must be non-negative, and the sign arrives as the prefix string. For 37.05 the
     * fraction is just under 0.05 in binary, giving 2.99999...; six decimals round that to "3".
     */
    public void coo_to_dm(double dd_platos_double, double dd_mikos_double, String dd_neg_platos, String dd_neg_mikos) {

        double dd_platos_int = (int) dd_platos_double; //for removing .xxxxxxx from coo
        double dd_mikos_int = (int) dd_mikos_double;

        dm_moires_platos = String.format("%s%s",dd_neg_platos, round_dm1.format(dd_platos_int));
        dm_lepta_platos = round_dm2.format((dd_platos_double - dd_platos_int)*60.0);

        dm_moires_mikos = String.format("%s%s",dd_neg_mikos, round_dm1.format(dd_mikos_int));
        dm_lepta_mikos = round_dm2.format((dd_mikos_double - dd_mikos_int)*60.0);
    }

    /**
     * For example, 37.5125 gives 37°, then 30.75 minutes, so 30', then 0.75 × 60 = 45".
     * The point is first rounded to whole 1/10000 seconds, the precision shown, and split from
     * that, so 37.05 gives 3' 0" and not 2' 60".
     */
    public void coo_to_dms(double dd_platos_double, double dd_mikos_double, String dd_neg_platos, String dd_neg_mikos) {

        // 36000000 is 3600 seconds times 10000, so the long counts ten-thousandths of a second.
        // Long division floors it to whole degrees, and dividing by 600000 (one minute) then
        // taking % 60 gives the minutes.
        long dms_platos = Math.round(dd_platos_double * 36000000.0);
        double dd_platos_int = dms_platos / 36000000; //for removing .xxxxxxx from coo
        double dm_platos_int = dms_platos / 600000 % 60;

        long dms_mikos = Math.round(dd_mikos_double * 36000000.0);
        double dd_mikos_int = dms_mikos / 36000000;
        double dm_mikos_int = dms_mikos / 600000 % 60;


        dms_moires_platos = String.format("%s%s", dd_neg_platos, round_dms1.format(dd_platos_int));
        dms_lepta_platos = round_dms2.format(dm_platos_int);
        // The remainder below one minute, divided by 10000.0 as a double, gives seconds with up to
        // four decimals.
        dms_deutera_platos = round_dms3.format(dms_platos % 600000 / 10000.0);

        dms_moires_mikos = String.format("%s%s", dd_neg_mikos, round_dms1.format(dd_mikos_int));
        dms_lepta_mikos = round_dms2.format(dm_mikos_int);
        dms_deutera_mikos = round_dms3.format(dms_mikos % 600000 / 10000.0);

    }

    /**
     * Resets everything that dd_to_others and write_values set, plus the two input fields, so the
     * screen matches its first state.
     */
    public void empty_all(){
        dd_platos.setText("");
        dd_mikos.setText("");

        dm_moires_platos = "";
        dm_lepta_platos = "";

        dm_moires_mikos = "";
        dm_lepta_mikos = "";

        dms_moires_platos = "";
        dms_lepta_platos = "";
        dms_deutera_platos = "";

        dms_moires_mikos = "";
        dms_lepta_mikos = "";
        dms_deutera_mikos = "";

        egsa_x = "";
        egsa_y = "";

        dm_lat.setText("");
        dm_lng.setText("");

        dms_lat.setText("");
        dms_lng.setText("");

        egsa_x_lat.setText("");
        egsa_y_lng.setText("");
    }

    /**
     * Only reads the fields and never changes them; the spaces and commas it adds are for display
     * only.
     */
    public void write_values(){
        dm_lat.setText(String.format(" %s° %s', ",dm_moires_platos, dm_lepta_platos));
        dm_lng.setText(String.format("%s° %s'",dm_moires_mikos, dm_lepta_mikos));

        dms_lat.setText(String.format(" %s° %s' %s\", ", dms_moires_platos, dms_lepta_platos, dms_deutera_platos));
        dms_lng.setText(String.format("%s° %s' %s\"", dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));

        egsa_x_lat.setText(String.format(" %s, ",egsa_x));
        egsa_y_lng.setText(egsa_y);
    }


    /**
     * Puts the text on the clipboard as plain text labelled "text", then shows it in a long toast
     * after the convert_copy message. requireContext throws if the fragment is detached, and
     * requireNonNull throws if the clipboard service is null, in both cases before anything is
     * copied.
     */
    public void copy(String writte) {
        ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", writte);
        Objects.requireNonNull(clipboardManager);

        clipboardManager.setPrimaryClip(clipData);
        my_toast_long(getResources().getString(R.string.convert_copy)+"\n" + writte);
    }

    /**
     * Builds a toast from the toast_view layout with the message in toast_txt; my_toast_long
     * differs only in using LENGTH_LONG.
     */
    public void my_toast(String toast_title){
        final LayoutInflater toast_layout = getLayoutInflater();
        View layout = toast_layout.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));

        Toast toast = new Toast(getContext());
        TextView value = layout.findViewById(R.id.toast_txt);
        value.setText(toast_title);

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.setView(layout);
        toast.show();
    }

    /**
     * Used by copy, so that the copied text stays on screen longer.
     */
    public void my_toast_long(String toast_title){
        final LayoutInflater toast_layout = getLayoutInflater();
        View layout = toast_layout.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));

        Toast toast = new Toast(getContext());
        TextView value = layout.findViewById(R.id.toast_txt);

        value.setText(toast_title);

        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(layout);
        toast.show();
    }
}
