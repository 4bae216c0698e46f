/*
 * Converts a pair of EGSA plane coordinates typed by the user into latitude and longitude, shown
 * in three notations: decimal degrees, degrees with decimal minutes, and degrees, minutes and
 * seconds. onCreateView wires the views, and the convert button runs egsa_to_others. That method
 * checks and parses the inputs, calls EGSA.egsa_to_coo, fills the string fields through coo_to_dm
 * and coo_to_dms, then has write_values copy them into the TextViews. The conversion, display,
 * clearing and copy paths all share those string fields, so the conversion methods must run before
 * write_values. Tapping a notation's title or values copies that notation's full pair to the
 * clipboard.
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

public class FragmentConvertEGSA extends Fragment {

    /**
     * Kept after inflation so that my_toast and my_toast_long can look up the toast parent view.
     */
    private View view;
    private EditText egsa_x, egsa_y;
    private TextView dd_title, dm_title, dms_title,
            dd_lat, dd_lng,
            dm_lat, dm_lng,
            dms_lat, dms_lng;

    /**
     * Holds the last converted values as text, empty before the first conversion. The copy
     * listeners read these fields, not the TextViews, so copied text lacks the leading space and
     * the trailing ", " that write_values adds.
     */
    private String dd_platos = "", dd_mikos = "", dm_moires_platos = "", dm_lepta_platos = "", dm_moires_mikos = "", dm_lepta_mikos = "", dms_moires_platos = "", dms_lepta_platos = "", dms_deutera_platos = "", dms_moires_mikos = "", dms_lepta_mikos = "", dms_deutera_mikos = "";

    /**
     * US symbols make every formatter below use '.' as the decimal separator, whatever the device
     * locale.
     */
    private final DecimalFormatSymbols locale = new DecimalFormatSymbols(Locale.US);
    /**
     * Up to six fraction digits, with trailing zeros dropped: 38.1234560 formats as 38.123456.
     */
    private final DecimalFormat round_dd = new DecimalFormat("#.######", locale);
    /**
     * Formats the degree count that coo_to_dm has already truncated to a whole number, so it only
     * drops the ".0".
     */
    private final DecimalFormat round_dm1 = new DecimalFormat("#", locale);
    private final DecimalFormat round_dm2 = new DecimalFormat("#.######", locale);
    /**
     * round_dms1 and round_dms2 format whole degrees and whole minutes that coo_to_dms computes by
     * long division, so no rounding happens here.
     */
    private final DecimalFormat round_dms1 = new DecimalFormat("#", locale);
    private final DecimalFormat round_dms2 = new DecimalFormat("#", locale);
    /**
     * Four fraction digits match the 1/10000 second step that coo_to_dms rounds to.
     */
    private final DecimalFormat round_dms3 = new DecimalFormat("#.####", locale);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_convert_egsa, container, false);
        egsa_x = view.findViewById(R.id.egsa_x);
        egsa_y = view.findViewById(R.id.egsa_y);
        dd_title = view.findViewById(R.id.dd_title);
        dm_title = view.findViewById(R.id.dm_title);
        dms_title = view.findViewById(R.id.dms_title);
        dd_lat = view.findViewById(R.id.dd_lat);
        dd_lng = view.findViewById(R.id.dd_lng);
        dm_lat = view.findViewById(R.id.dm_lat);
        dm_lng = view.findViewById(R.id.dm_lng);
        dms_lat = view.findViewById(R.id.dms_lat);
        dms_lng = view.findViewById(R.id.dms_lng);

        // The title and both value views of a notation all copy the same string, the whole
        // latitude and longitude pair, built from the string fields.
        dd_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        dms_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });
        dms_lat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });
        dms_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos, dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
            }
        });

        Button convert_btn = view.findViewById(R.id.convert_btn);
        convert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                egsa_to_others();
            }
        });

        Button empty_all = view.findViewById(R.id.empty_all_btn);
        empty_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empty_all();
            }
        });

        // Hides the soft keyboard when the field loses focus; egsa_y gets the same listener.
        egsa_x.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        egsa_y.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return view;
    }

    public void egsa_to_others() {

        String x_s = egsa_x.getText().toString();
        String y_s = egsa_y.getText().toString();

        // If either field is empty, parsing is skipped and the empty-field message is shown
        // instead.
        if (x_s.length() > 0 && y_s.length() > 0) {

            // x, y
            double x = 0, y = 0;
            // y is parsed second, so a parse failure in either field leaves y at 0. That lies
            // outside the y range below, so no conversion runs.
            try {
                x = Double.parseDouble(x_s);
                y = Double.parseDouble(y_s);
            } catch (NumberFormatException nfe) {
                my_toast(getResources().getString(R.string.wrong_coo));
            }

            // Accepts only x in [0, 1000000] and y in [3800000, 4700000], bounds included. Other
            // input keeps the previous results and shows the wrong-coordinates message.
            if (0 <= x && x <= 1000000 && 3800000 <= y && y <= 4700000) {
                // coo[0] ends up in the latitude views and coo[1] in the longitude views.
                double[] coo = EGSA.egsa_to_coo(x, y);
                dd_platos = round_dd.format(coo[0]);
                dd_mikos = round_dd.format(coo[1]);

                // Empty prefixes leave nothing before the degree number.
                coo_to_dm(coo[0], coo[1], "", "");
                coo_to_dms(coo[0], coo[1], "", "");
                // Must come after the three steps above, since it only reads the string fields
                // they have just set.
                write_values();
            } else {
                my_toast(getResources().getString(R.string.wrong_coo));
            }
        } else {
            my_toast(getResources().getString(R.string.keno_pedio));
        }
    }

    /**
     * Splits each decimal-degree value into whole degrees and decimal minutes, with thPl or thMi
     * put before the degree text. The cast truncates toward zero, so 38.5 gives 38 degrees and
     * (38.5 - 38) * 60 = 30 minutes; pl1 and mi1 keep the unsplit values for that subtraction.
     */
    public void coo_to_dm(double pl, double mi, String thPl, String thMi) {
        double pl1, mi1;
        pl1 = pl;
        mi1 = mi;

        pl = (int) pl;
        mi = (int) mi;

        dm_moires_platos = String.format("%s%s", thPl, round_dm1.format(pl));
        dm_lepta_platos = round_dm2.format((pl1 - pl) * 60);
        dm_moires_mikos = String.format("%s%s", thMi, round_dm1.format(mi));
        dm_lepta_mikos = round_dm2.format((mi1 - mi) * 60);
    }

    /**
     * Splits each value using whole-number arithmetic on units of 1/10000 second: 36000000 units
     * per degree and 600000 per minute.
     */
    public void coo_to_dms(double pl, double mi, String thPl, String thMi) {
        double lepta, deutera;
        // The point is rounded to whole 1/10000 seconds, the precision shown, before the split, so
        // that 59.99999 seconds carry into the minutes and do not show as 60.
        long pl1 = Math.round(pl * 36000000), mi1 = Math.round(mi * 36000000);

        // Long division truncates before the result is widened to double, giving whole degrees:
        // 38.123456 becomes 1372444416 units, which is 38 degrees.
        pl = pl1 / 36000000;
        mi = mi1 / 36000000;

        // Minutes are the whole minutes modulo 60, and seconds are the remainder within the
        // minute. Continuing the example, 1372444416 / 600000 = 2287 and 2287 % 60 = 7 minutes;
        // 1372444416 % 600000 = 244416, and / 10000.0 gives 24.4416 seconds.
        lepta = pl1 / 600000 % 60;
        deutera = pl1 % 600000 / 10000.0;

        dms_moires_platos = String.format("%s%s", thPl, round_dms1.format(pl));
        dms_lepta_platos = round_dms2.format(lepta);
        dms_deutera_platos = round_dms3.format(deutera);

        // Same split for the second value, reusing lepta and deutera.
        lepta = mi1 / 600000 % 60;
        deutera = mi1 % 600000 / 10000.0;

        dms_moires_mikos = String.format("%s%s", thMi, round_dms1.format(mi));
        dms_lepta_mikos = round_dms2.format(lepta);
        dms_deutera_mikos = round_dms3.format(deutera);
    }

    /**
     * Resets both the string fields and the views, so a copy tapped afterwards yields only the
     * symbols and separators, such as "°, °".
     */
    public void empty_all() {
        dd_platos = "";
        dd_mikos = "";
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

        egsa_x.setText("");
        egsa_y.setText("");
        dd_lat.setText("");
        dd_lng.setText("");
        dm_lat.setText("");
        dm_lng.setText("");
        dms_lat.setText("");
        dms_lng.setText("");
    }

    /**
     * Each latitude view gets a leading space and a trailing ", " so that it reads as one pair
     * with its longitude view.
     */
    public void write_values() {

        dd_lat.setText(String.format(" %s°, ", dd_platos));
        dd_lng.setText(String.format("%s°", dd_mikos));
        dm_lat.setText(String.format(" %s° %s', ", dm_moires_platos, dm_lepta_platos));
        dm_lng.setText(String.format("%s° %s'", dm_moires_mikos, dm_lepta_mikos));
        dms_lat.setText(String.format(" %s° %s' %s\", ", dms_moires_platos, dms_lepta_platos, dms_deutera_platos));
        dms_lng.setText(String.format("%s° %s' %s\"", dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
    }

    /**
     * Puts the text on the clipboard as plain text and confirms with a long toast: the label
     * string, a newline, then the copied text. requireContext throws if the fragment is not
     * attached, and requireNonNull throws if no clipboard service comes back.
     */
    public void copy(String code_to_copy) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", code_to_copy);
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
        my_toast_long(getResources().getString(R.string.convert_copy) + "\n" + code_to_copy);
    }

    /**
     * Shows s in the custom toast_view layout for the short duration; my_toast_long differs only
     * in using the long duration.
     */
    public void my_toast(String s) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));

        Toast toast = new Toast(getContext());

        TextView t = layout.findViewById(R.id.toast_txt);
        t.setText(s);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Used by copy so that the copied text stays on screen longer.
     */
    public void my_toast_long(String s) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_view, view.findViewById(R.id.custom_toast));

        Toast toast = new Toast(getContext());

        TextView t = layout.findViewById(R.id.toast_txt);
        t.setText(s);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
