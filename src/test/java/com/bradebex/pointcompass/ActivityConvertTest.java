/*
 * Exercises ActivityConvert's four tabs, each a fragment in a ViewPager2, by typing into a tab's
 * boxes, pressing its convert button and reading the result lines it fills. open switches tabs and
 * idles the main looper so that the pager builds the fragment, then finds it by the "f" + position
 * tag the pager's fragment adapter uses. Every later helper works on the tab view that open
 * stored, so each test has to call open first. Results are checked as text, or as numbers pulled
 * out of the text within a tolerance. The checks use one point, 37.9838, 23.7275, entered in each
 * format, along with range and bad-input cases, clipboard copies and the stored theme.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ActivityConvertTest {

    private ActivityConvert convert;
    /**
     * Root view of the tab opened last; null until open runs.
     */
    private View tab;

    @Before
    public void setUp() {
        convert = Robolectric.buildActivity(ActivityConvert.class).setup().get();
    }

    /** Shows tab position and makes it the one the helpers below work on. */
    private void open(int position) {
        ((ViewPager2) convert.findViewById(R.id.container)).setCurrentItem(position, false);
        // Idling runs the pending layout and fragment transactions, so the page's fragment exists
        // and has a view before requireView is called.
        shadowOf(Looper.getMainLooper()).idle();
        tab = convert.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private void convert(int[] boxes, String... values) {
        for (int i = 0; i < boxes.length; i++)
            ((EditText) tab.findViewById(boxes[i])).setText(values[i]);
        // Reset before the click, so toast() returns null unless this conversion showed a toast.
        ShadowToast.reset();
        tab.findViewById(R.id.convert_btn).performClick();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Checks the numbers a result line shows. */
    private void assertNumbers(int id, double tolerance, double... expected) {
        // Pulls every signed decimal number out of the line and ignores symbols and commas, so "
        // 37° 59.028', " yields 37 and 59.028.
        double[] shown = Pattern.compile("-?[0-9.]+").matcher(text(id)).results().mapToDouble(m -> Double.parseDouble(m.group())).toArray();
        assertArrayEquals(expected, shown, tolerance);
    }

    private String toast() {
        // Null when no toast was shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /** Taps a result line and returns what reached the clipboard. */
    private String copy(int id) {
        // Tapping a result line is expected to copy the coordinate pair and to toast convert_copy,
        // a newline, and then the copied text.
        tab.findViewById(id).performClick();
        ClipboardManager clipboard = (ClipboardManager) convert.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(convert.getString(R.string.convert_copy) + "\n" + copied, toast());
        return copied;
    }

    /** 37.9838, 23.7275 in EGSA, within 0.1 m. */
    private void assertAthensInEgsa() {
        assertNumbers(R.id.egsa_x_lat, 0.1, 475921.0);
        assertNumbers(R.id.egsa_y_lng, 0.1, 4203765.1);
    }

    private void assertEgsaNotice(int x, int y) {
        // The x line is expected to carry egsa_must_be_lat inside the same leading-space and
        // trailing-comma frame that a latitude result uses.
        assertEquals(" " + convert.getString(R.string.egsa_must_be_lat) + ", ", text(x));
        assertEquals(convert.getString(R.string.egsa_must_be_lng), text(y));
    }

    private void assertEmptied(int... ids) {
        // empty_all is expected to clear the input boxes and the result lines alike.
        tab.findViewById(R.id.empty_all_btn).performClick();
        for (int id : ids)
            assertEquals("", text(id));
    }

    /**
     * Box ids in the order convert() fills them: the latitude fields first, then the longitude
     * fields.
     */
    private static final int[] DD = {R.id.dd_platos, R.id.dd_mikos};
    private static final int[] DM = {R.id.dm_moires_platos, R.id.dm_lepta_platos, R.id.dm_moires_mikos, R.id.dm_lepta_mikos};
    private static final int[] DMS = {R.id.dms_moires_platos, R.id.dms_lepta_platos, R.id.dms_deutera_platos,
            R.id.dms_moires_mikos, R.id.dms_lepta_mikos, R.id.dms_deutera_mikos};
    private static final int[] EGSA_BOXES = {R.id.egsa_x, R.id.egsa_y};

    @Test
    public void ddTabConvertsToDmDmsAndEgsa() {
        open(0);
        convert(DD, "37.9838", "23.7275");
        // 0.9838 × 60 gives 59.028 minutes and 0.028 × 60 gives 1.68 seconds; for longitude,
        // 0.7275 × 60 = 43.65 and 0.65 × 60 = 39. Latitude lines start with a space and end with
        // ", ", while longitude lines have neither.
        assertEquals(" 37° 59.028', ", text(R.id.dm_lat));
        assertEquals("23° 43.65'", text(R.id.dm_lng));
        assertEquals(" 37° 59' 1.68\", ", text(R.id.dms_lat));
        assertEquals("23° 43' 39\"", text(R.id.dms_lng));
        assertAthensInEgsa();

        // A copy joins the two lines of a format with the padding trimmed; tapping dms_title
        // copies the DMS pair, and the EGSA copy puts y after ", ".
        assertEquals("37° 59.028', 23° 43.65'", copy(R.id.dm_lat));
        assertEquals("37° 59' 1.68\", 23° 43' 39\"", copy(R.id.dms_title));
        assertEquals(text(R.id.egsa_y_lng), copy(R.id.egsa_x_lat).split(", ")[1]);
        // The seconds come out at zero here and must show as a plain 0.
        convert(DD, "37.05", "23.15");
        assertEquals(" 37° 3' 0\", ", text(R.id.dms_lat));
        assertEquals("23° 9' 0\"", text(R.id.dms_lng));
        assertEmptied(R.id.dd_platos, R.id.dd_mikos, R.id.dm_lat, R.id.dm_lng, R.id.dms_lat, R.id.dms_lng, R.id.egsa_x_lat, R.id.egsa_y_lng);
    }

    @Test
    public void ddTabSignsRangesAndBadInput() {
        open(0);
        // A negative latitude keeps its sign in front of the degrees, and EGSA shows its notice
        // instead of numbers.
        convert(DD, "-37.9838", "23.7275");
        assertEquals(" -37° 59.028', ", text(R.id.dm_lat));
        assertEquals(" -37° 59' 1.68\", ", text(R.id.dms_lat));
        assertEgsaNotice(R.id.egsa_x_lat, R.id.egsa_y_lng);

        convert(DD, "37.9838", "-23.7275");
        assertEgsaNotice(R.id.egsa_x_lat, R.id.egsa_y_lng);

        // 45, 23 is a valid point, yet it is still expected to get the EGSA notice.
        convert(DD, "45", "23");
        assertEgsaNotice(R.id.egsa_x_lat, R.id.egsa_y_lng);

        // An empty box gets keno_pedio, not wrong_coo.
        convert(DD, "", "23");
        assertEquals(convert.getString(R.string.keno_pedio), toast());

        convert(DD, "38", "23");
        String shown = text(R.id.dm_lat);
        // A non-number, a latitude of 90.5 and a longitude of 180.1 each get wrong_coo and leave
        // the earlier results in place.
        for (String[] bad : new String[][]{{"abc", "23"}, {"90.5", "23"}, {"38", "180.1"}}) {
            convert(DD, bad);
            assertEquals(convert.getString(R.string.wrong_coo), toast());
            assertEquals(shown, text(R.id.dm_lat));
        }
    }

    @Test
    public void dmTabGivesTheSamePointAsDd() {
        open(1);
        // 37 + 59.028 / 60 = 37.9838, the same point as on the DD tab.
        convert(DM, "37", "59.028", "23", "43.65");
        assertEquals(" 37.9838°, ", text(R.id.dd_lat));
        assertEquals("23.7275°", text(R.id.dd_lng));
        assertEquals(" 37° 59' 1.68\", ", text(R.id.dms_lat));
        assertAthensInEgsa();
        assertEquals("37.9838°, 23.7275°", copy(R.id.dd_title));
        convert(DM, "37", "10", "23", "20");
        assertEquals(" 37° 10' 0\", ", text(R.id.dms_lat));
        assertEquals("23° 20' 0\"", text(R.id.dms_lng));

        // The minus sign goes in the degrees box and covers the whole value, so -23 and 43.65 give
        // -23.7275.
        convert(DM, "37", "59.028", "-23", "43.65");
        assertEquals("-23.7275°", text(R.id.dd_lng));
        assertEgsaNotice(R.id.egsa_x_lat, R.id.egsa_y_lng);

        // 60 minutes is refused. The emptying check then samples the first and last boxes and one
        // line of each result.
        convert(DM, "37", "60", "23", "43.65");
        assertEquals(convert.getString(R.string.wrong_coo), toast());
        assertEmptied(R.id.dm_moires_platos, R.id.dm_lepta_mikos, R.id.dd_lat, R.id.dms_lng, R.id.egsa_x_lat);
    }

    @Test
    public void dmsTabGivesTheSamePointAsDdAndStopsOnBadInput() {
        open(2);
        // 37 + 59 / 60 + 1.68 / 3600 = 37.9838.
        convert(DMS, "37", "59", "1.68", "23", "43", "39");
        assertEquals(" 37.9838°, ", text(R.id.dd_lat));
        assertEquals("23.7275°", text(R.id.dd_lng));
        assertEquals(" 37° 59.028', ", text(R.id.dm_lat));
        assertAthensInEgsa();
        assertEquals("37° 59.028', 23° 43.65'", copy(R.id.dm_lng));

        convert(DMS, "-37", "59", "1.68", "23", "43", "39");
        assertEquals(" -37.9838°, ", text(R.id.dd_lat));
        assertEgsaNotice(R.id.egsa_x_lat, R.id.egsa_y_lng);

        convert(DMS, "37", "59", "60", "23", "43", "39");
        assertEquals(convert.getString(R.string.wrong_coo), toast());

        // After emptying, an unreadable seconds box must give wrong_coo and leave the result lines
        // empty, so no partial result is written.
        assertEmptied(R.id.dms_moires_platos, R.id.dms_deutera_mikos, R.id.dd_lat, R.id.dm_lng, R.id.egsa_y_lng);
        convert(DMS, "37", "58", "x", "23", "43", "39");
        assertEquals(convert.getString(R.string.wrong_coo), toast());
        assertEquals("", text(R.id.dd_lat));
        assertEquals("", text(R.id.dm_lat));
    }

    @Test
    public void egsaTabGivesBackThePoint() {
        open(3);
        // EGSA back to degrees is checked within tolerances of 1e-6°, 1e-4' and 0.01" rather than
        // as exact text.
        convert(EGSA_BOXES, "475921.0", "4203765.1");
        assertNumbers(R.id.dd_lat, 1e-6, 37.9838);
        assertNumbers(R.id.dd_lng, 1e-6, 23.7275);
        assertNumbers(R.id.dm_lat, 1e-4, 37, 59.028);
        assertNumbers(R.id.dm_lng, 1e-4, 23, 43.65);
        assertNumbers(R.id.dms_lat, 0.01, 37, 59, 1.68);
        assertNumbers(R.id.dms_lng, 0.01, 23, 43, 39);
        assertEquals((text(R.id.dms_lat) + text(R.id.dms_lng)).trim(), copy(R.id.dms_lng));
        // A second point is expected to show exactly 37° 57' 0".
        convert(EGSA_BOXES, "470082", "4200034");
        assertEquals(" 37° 57' 0\", ", text(R.id.dms_lat));

        // x 1000000.5, y 3799999 and y 4700001 are each expected to be refused with wrong_coo.
        for (String[] bad : new String[][]{{"1000000.5", "4203765.1"}, {"475921", "3799999"}, {"475921", "4700001"}}) {
            convert(EGSA_BOXES, bad);
            assertEquals(convert.getString(R.string.wrong_coo), toast());
        }
        assertEmptied(R.id.egsa_x, R.id.egsa_y, R.id.dd_lat, R.id.dm_lng, R.id.dms_lat);
    }

    private int colorPrimary(ActivityConvert activity) {
        TypedValue value = new TypedValue();
        // The final true follows attribute references, so value.data holds the resolved colour.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void themeComesFromTheStoredPreference() {
        // With no stored preference, the default theme's colorPrimary is expected to be
        // 0xFF03A9F4.
        int lightBlue = colorPrimary(convert);
        assertEquals(0xFF03A9F4, lightBlue);

        // commit writes synchronously, so the activity built next already reads "dark_green"
        // during its creation.
        RuntimeEnvironment.getApplication().getSharedPreferences(ActivityConvert.MyPREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ActivityConvert.Theme, "dark_green").commit();
        ActivityConvert themed = Robolectric.buildActivity(ActivityConvert.class).setup().get();
        assertEquals(0xFF1B5E20, colorPrimary(themed));
        assertNotEquals(lightBlue, colorPrimary(themed));
    }
}
