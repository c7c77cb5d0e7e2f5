/*
 * Checks the colour tables in Utils, the day-part names in each tradition, temperatures written
 * from Kelvin, and zone names shortened for display.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colourTablesMapLabelsPositionsAndColoursAlike() {
        String[] bgLabels = context.getResources().getStringArray(R.array.bg_colors);
        for (int i = 0; i < bgLabels.length; i++) {
            assertEquals(Utils.getBgColor(i), Utils.getBgColor(context, bgLabels[i]));
            assertEquals(i, Utils.getBgIndex(Utils.getBgColor(i)));
        }
        String[] textLabels = context.getResources().getStringArray(R.array.text_colors);
        for (int i = 0; i < textLabels.length; i++) {
            assertEquals(Utils.getTextColor(i), Utils.getTextColor(context, textLabels[i]));
            assertEquals(i, Utils.getTextColorIndex(Utils.getTextColor(i)));
        }
        // A label that is in neither array, "Violet", falls back to black for the background and
        // white for the text.
        assertEquals(R.color.black, Utils.getBgColor(context, "Violet"));
        assertEquals(R.color.white, Utils.getTextColor(context, "Violet"));
    }

    @Test
    public void dayPartsFollowTheirTradition() {
        // The third argument selects the tradition: in 0 the exact minute gives "midnight" or
        // "noon", and five minutes on gives "before dawn" or "afternoon".
        assertEquals("midnight", Utils.getPartDayText(0, 0, 0, context));
        assertEquals("before dawn", Utils.getPartDayText(0, 5, 0, context));
        assertEquals("noon", Utils.getPartDayText(12, 0, 0, context));
        assertEquals("afternoon", Utils.getPartDayText(12, 5, 0, context));
        assertEquals("night", Utils.getPartDayText(3, 0, 1, context));
        assertEquals("morning", Utils.getPartDayText(4, 0, 1, context));
        // Tradition 2 uses the zodiac hours: 23:00 is already the Rat, and 2:59 is still the Ox.
        assertEquals("hour of the Rat", Utils.getPartDayText(23, 0, 2, context));
        assertEquals("hour of the Ox", Utils.getPartDayText(2, 59, 2, context));
        assertEquals("evening", Utils.getPartDayText(23, 59, 3, context));
        // Tradition 4 gives an empty string.
        assertEquals("", Utils.getPartDayText(12, 0, 4, context));
    }

    @Test
    public void temperaturesAndZoneNamesAreWrittenForPeople() {
        // Kelvin minus 273: 300 gives +27 with a sign, 273 gives 0 with none, 253 gives -20.
        assertEquals("+27\u00B0\u0421", Utils.getCelsiusString(300));
        assertEquals("0\u00B0\u0421", Utils.getCelsiusString(273));
        assertEquals("-20\u00B0\u0421", Utils.getCelsiusString(253));
        // 300 K is about 80.3 °F and 253 K about -4.3 °F, both written as whole degrees.
        assertEquals("+80\u00B0F", Utils.getFahrenheitString(300));
        assertEquals("-4\u00B0F", Utils.getFahrenheitString(253));
        assertEquals("+300K", Utils.getKelvinString(300));
        // The name is the last path segment with underscores as spaces; a zone with no slash, such
        // as "UTC", gives an empty string.
        assertEquals("New York", Utils.formatTimeZone("America/New_York"));
        assertEquals("Buenos Aires", Utils.formatTimeZone("America/Argentina/Buenos_Aires"));
        assertEquals("", Utils.formatTimeZone("UTC"));
    }
}
