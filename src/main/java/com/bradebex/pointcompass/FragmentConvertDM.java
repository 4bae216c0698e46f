/*
 * A fragment that converts a point given as degrees and decimal minutes into decimal degrees,
 * degrees-minutes-seconds and, inside a fixed area, EGSA x/y. The Convert button runs
 * dm_to_others, which checks and parses the four inputs and fills the text fields. It then calls
 * coo_to_dms, and write_values shows the results. The result strings are shared with the click
 * handlers on each title and value view, which copy them to the clipboard. empty_all resets the
 * strings, the inputs and the shown values.
 */
package com.bradebex.pointcompass;

import android.annotation.SuppressLint;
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

public class FragmentConvertDM extends Fragment {
	private View view;
	/**
	 * The four inputs: degrees and minutes for latitude (platos) and for longitude (mikos); only
	 * the degree fields may carry a minus sign.
	 */
	private EditText dm_moires_platos, dm_moires_mikos, dm_lepta_platos, dm_lepta_mikos;
	private TextView dd_title, dd_lat, dd_lng, dms_title, dms_lat, dms_lng, egsa_title, egsa_x_lat, egsa_y_lng;
	/**
	 * Results kept after the last valid conversion and read by the copy handlers; they stay empty
	 * until then, or after empty_all, so an early copy yields only the separators, such as "°, °".
	 */
	private String dd_platos = "", dd_mikos = "", dms_moires_platos = "", dms_moires_mikos = "", dms_lepta_platos = "", dms_lepta_mikos = "",
			dms_deutera_platos = "", dms_deutera_mikos = "", egsa_x = "", egsa_y = "";
	private final DecimalFormatSymbols locale = new DecimalFormatSymbols(Locale.US);	// Makes a dot to be the decimal separator. Not a comma. Independent of the device's locale.
	/**
	 * Up to six decimals with trailing zeros dropped, so 37.5 prints as "37.5" and 37.975 as
	 * "37.975".
	 */
	private final DecimalFormat round_dd = new DecimalFormat("#.######", locale);
	/**
	 * No decimals; coo_to_dms passes only whole degrees and minutes here.
	 */
	private final DecimalFormat round_dms1 = new DecimalFormat("#", locale);
	private final DecimalFormat round_dms2 = new DecimalFormat("#", locale);
	/**
	 * Up to four decimals, matching the 1/10000 second grid that coo_to_dms rounds to.
	 */
	private final DecimalFormat round_dms3 = new DecimalFormat("#.####", locale);
	/**
	 * One decimal for the x and y values from EGSA.coo_to_egsa.
	 */
	private final DecimalFormat round_egsa = new DecimalFormat("#.#", locale);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_convert_dm, container, false);

		dm_moires_platos = view.findViewById(R.id.dm_moires_platos);
		dm_lepta_platos = view.findViewById(R.id.dm_lepta_platos);
		dm_moires_mikos = view.findViewById(R.id.dm_moires_mikos);
		dm_lepta_mikos = view.findViewById(R.id.dm_lepta_mikos);

		dd_title = view.findViewById(R.id.dd_title);
		dms_title = view.findViewById(R.id.dms_title);
		egsa_title = view.findViewById(R.id.egsa_title);
		dd_lat = view.findViewById(R.id.dd_lat);
		dd_lng = view.findViewById(R.id.dd_lng);
		dms_lat = view.findViewById(R.id.dms_lat);
		dms_lng = view.findViewById(R.id.dms_lng);
		egsa_x_lat = view.findViewById(R.id.egsa_x_lat);
		egsa_y_lng = view.findViewById(R.id.egsa_y_lng);

		Button convert_btn = view.findViewById(R.id.convert_btn);
		Button empty_all_btn = view.findViewById(R.id.empty_all_btn);


		// Click on DD
		dd_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With dd_platos "37.975" and dd_mikos "23.7" this copies "37.975°, 23.7°"; the
				// title and both values copy the same pair.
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

		// Click on DMS
		dms_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies both halves as one line, latitude first, in the same layout that
				// write_values shows.
				copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos,
						dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
			}
		});
		dms_lat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos,
						dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
			}
		});
		dms_lng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy(String.format("%s° %s' %s\", %s° %s' %s\"", dms_moires_platos, dms_lepta_platos, dms_deutera_platos,
						dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
			}
		});

		// Click on EGSA
		egsa_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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


		// Convert button.
		convert_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dm_to_others();
			}
		});

		empty_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				empty_all();
			}
		});

		// Hide the keyboard when a field loses focus
		dm_moires_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				// Only on losing focus, so moving between the four inputs closes the keyboard each
				// time a field is left.
				if (!isFocused) {
					InputMethodManager in = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		dm_lepta_platos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				if (!isFocused) {
					InputMethodManager in = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		dm_moires_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				if (!isFocused) {
					InputMethodManager in = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		dm_lepta_mikos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				if (!isFocused) {
					InputMethodManager in = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		return view;
	}


	/**
	 * Reads and checks the inputs, then builds every result before showing any; each failed check
	 * shows a toast and returns without touching the shown values or stored strings.
	 */
	public void dm_to_others () {
		String mp = dm_moires_platos.getText().toString();
		String lp = dm_lepta_platos.getText().toString();
		String mm = dm_moires_mikos.getText().toString();
		String lm = dm_lepta_mikos.getText().toString();

		// A blank field gives the keno_pedio message; fields with text that is not a number are
		// caught by the parse below.
		if (mp.length()>0 && lp.length()>0 && mm.length()>0 && lm.length()>0) {
			double dmp = 0, dlp = 0, dmm = 0, dlm = 0;
			// Double.parseDouble also trims spaces and takes forms such as "1e1"; the first field
			// that fails stops the method before any state changes.
			try {
				dmp = Double.parseDouble(mp);
				dlp = Double.parseDouble(lp);
				dmm = Double.parseDouble(mm);
				dlm = Double.parseDouble(lm);
			} catch (NumberFormatException e) {
				my_toast(getResources().getString(R.string.wrong_coo));
				return;
			}
			// The sign is kept as a text prefix and the degrees are made positive, so all the
			// maths below works on magnitudes and the sign is added back only when formatting.
			// Double.compare puts -0 below 0, so "-0" degrees keep their minus.
			String msignpl = "";
			String msignmk = "";
			if (Double.compare(dmp, 0.0)<0) {
				msignpl = "-";
				dmp *= -1;
			}
			if (Double.compare(dmm, 0.0)<0) {
				msignmk = "-";
				dmm *= -1;
			}

			// Latitude in 0..90 and longitude in 0..180, minutes included (after the sign was
			// removed), and both minutes in [0, 60). Negative minutes fail here, since only the
			// degrees carry a sign.
			if (0<=dmp && dmp+dlp/60<=90 && 0<=dmm && dmm+dlm/60<=180 && 0<=dlp && dlp<60 && 0<=dlm && dlm<60) {
				// DD:
				double dmp2 = dmp + (dlp / 60);
				double dmm2 = dmm + (dlm / 60);
				dd_platos = String.format("%s%s", msignpl, round_dd.format(dmp2));
				dd_mikos = String.format("%s%s", msignmk, round_dd.format(dmm2));

				// DMS:
				coo_to_dms(dmp2, dmm2, msignpl, msignmk);

				// EGSA, only inside 34–43° N and 18–30° E:
				if (msignpl.isEmpty() && msignmk.isEmpty() && 34<=dmp2 && dmp2<=43 && 18<=dmm2 && dmm2<=30) {
					double[] xy = EGSA.coo_to_egsa(dmp2, dmm2);
					egsa_x = round_egsa.format(xy[0]);
					egsa_y = round_egsa.format(xy[1]);
				} else {
					// The out-of-range messages are stored in egsa_x and egsa_y, so they are both
					// shown and copied in place of numbers.
					egsa_x = getResources().getString(R.string.egsa_must_be_lat);
					egsa_y = getResources().getString(R.string.egsa_must_be_lng);
				}

				// Write values:
				write_values();
			} else {
				my_toast(getResources().getString(R.string.wrong_coo));
			}
		} else {
			my_toast(getResources().getString(R.string.keno_pedio));
		}
	}


	/**
	 * Takes unsigned decimal degrees plus the sign prefixes from dm_to_others and fills the six
	 * DMS strings for write_values and the copy handlers.
	 */
	public void coo_to_dms (double dmp2, double dmm2, String msignpl, String msignmk) {
		// The point is rounded to whole 1/10000 seconds, the precision shown, then split, so 20
		// minutes stay 20' 0" and not 19' 60". Example: 37.975 gives 37°, then 0.975*60 = 58.5
		// gives 58', then 0.5*60 = 30".
		long dms_p = Math.round(dmp2*36000000);
		// A degree is 3600 seconds × 10000 = 36000000 units and a minute is 600000. Tracing 37.975
		// gives 1367100000 units. Long division by 36000000 gives 37 degrees, /600000 gives 2278
		// and %60 gives 58 minutes, and the remainder 300000 / 10000.0 gives 30.0 seconds.
		double mp2 = dms_p/36000000;
		double lp3 = dms_p/600000%60;
		double dp3 = dms_p%600000/10000.0;
		long dms_m = Math.round(dmm2*36000000);
		double mm2 = dms_m/36000000;
		double lm3 = dms_m/600000%60;
		double dm3 = dms_m%600000/10000.0;

		dms_moires_platos = String.format("%s%s", msignpl, round_dms1.format(mp2));
		dms_lepta_platos = round_dms2.format(lp3);
		dms_deutera_platos = round_dms3.format(dp3);
		dms_moires_mikos = String.format("%s%s", msignmk, round_dms1.format(mm2));
		dms_lepta_mikos = round_dms2.format(lm3);
		dms_deutera_mikos = round_dms3.format(dm3);
	}


	/**
	 * Clears the stored strings as well as the views, so a copy after clearing gives empty values,
	 * not old ones.
	 */
	public void empty_all () {
		dd_platos = "";
		dd_mikos = "";
		dms_moires_platos = "";
		dms_moires_mikos = "";
		dms_lepta_platos = "";
		dms_lepta_mikos = "";
		dms_deutera_platos = "";
		dms_deutera_mikos = "";
		egsa_x = "";
		egsa_y = "";

		dm_moires_platos.setText("");
		dm_lepta_platos.setText("");
		dm_moires_mikos.setText("");
		dm_lepta_mikos.setText("");

		dd_lat.setText("");
		dd_lng.setText("");
		dms_lat.setText("");
		dms_lng.setText("");
		egsa_x_lat.setText("");
		egsa_y_lng.setText("");
	}


	/**
	 * The latitude views get a leading space and trailing comma so they read as one "lat, lng"
	 * pair beside the longitude views.
	 */
	public void write_values () {
		// Write values:
		dd_lat.setText(String.format(" %s°, ", dd_platos));
		dd_lng.setText(String.format("%s°", dd_mikos));
		dms_lat.setText(String.format(" %s° %s' %s\", ", dms_moires_platos, dms_lepta_platos, dms_deutera_platos));
		dms_lng.setText(String.format("%s° %s' %s\"", dms_moires_mikos, dms_lepta_mikos, dms_deutera_mikos));
		egsa_x_lat.setText(String.format(" %s, ", egsa_x));
		egsa_y_lng.setText(egsa_y);
	}


	/**
	 * Puts the text on the clipboard and shows it in a long toast. It needs an attached context,
	 * since requireContext throws otherwise.
	 */
	public void copy (String text) {
		ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("text", text);
		// A null clipboard service ends in a NullPointerException here rather than a silent skip.
		Objects.requireNonNull(clipboardManager).setPrimaryClip(clipData);
		my_toast_long(getResources().getString(R.string.convert_copy) + "\n" + text);
	}


	/**
	 * Shows string in the app's toast_view layout for the short duration; used for input errors.
	 */
	public void my_toast (String string) { // CUSTOM TOAST
		LayoutInflater layoutInflater = FragmentConvertDM.this.getLayoutInflater();
		@SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.toast_view,
				this.view.findViewById(R.id.custom_toast));
		Toast toast = new Toast(getContext());
		TextView textView = view.findViewById(R.id.toast_txt);
		textView.setText(string);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Same as my_toast but for the long duration, used by copy so the copied text stays readable.
	 */
	public void my_toast_long (String string) { // CUSTOM TOAST
		LayoutInflater layoutInflater = FragmentConvertDM.this.getLayoutInflater();
		@SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.toast_view,
				this.view.findViewById(R.id.custom_toast));
		Toast toast = new Toast(getContext());
		TextView textView = view.findViewById(R.id.toast_txt);
		textView.setText(string);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}



}
