/*
 * Checks how ActivityDzienniczek draws grades. Each subject row is a FlowLayout of 16 slots, where
 * each slot is an icon followed by a trans_8x2 spacer, and unused slots show dz_note_empty.
 */
package com.zenbevio.uaal;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DzienniczekTest extends AppTest {

    private static final int EMPTY = R.drawable.dz_note_empty;

    /** The grade icons of a row: every other view, the others being spacers. */
    private static List<Integer> icons(FlowLayout row) {
        List<Integer> icons = new ArrayList<>();
        // Steps by two, so each pass reads one icon and asserts the spacer after it.
        for (int i = 0; i < row.getChildCount(); i += 2) {
            icons.add(imageOf(row.getChildAt(i)));
            assertEquals(R.drawable.trans_8x2, imageOf(row.getChildAt(i + 1)));
        }
        return icons;
    }

    private static List<Integer> row(Integer... grades) {
        List<Integer> row = new ArrayList<>(Arrays.asList(grades));
        // Pads to 16 slots, so row(5, 2) is two grade icons followed by 14 empty ones. More than
        // 16 grades would make nCopies throw.
        row.addAll(Collections.nCopies(16 - grades.length, EMPTY));
        return row;
    }

    @Test
    public void heartbeatDrawsTheServersMathsGrades() throws Exception {
        school("mathNotes", "5 2 6");
        ActivityDzienniczek book = Robolectric.buildActivity(ActivityDzienniczek.class).setup().get();
        FlowLayout maths = book.findViewById(R.id.flowLayoutB);
        // Before the first heartbeat the row is all empty.
        assertEquals(row(), icons(maths));

        // A heartbeat runs within 5 seconds of setup and fetches the grades.
        idle(5000);
        assertEquals(row(R.drawable.dz_note_5, R.drawable.dz_note_2, R.drawable.dz_note_6), icons(maths));
        assertEquals("Aktualizacja dzienniczka", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowHoldsSixteenSlotsOfValidGrades() {
        ActivityDzienniczek book = Robolectric.buildActivity(ActivityDzienniczek.class).setup().get();
        FlowLayout row = book.findViewById(R.id.flowLayoutC);

        // Four grades fill 4 of the 16 slots, and 16 icons plus 16 spacers make 32 children.
        book.addNotesForSubject(row, "3\n3\n4\n5\n");
        assertEquals(32, row.getChildCount());
        assertEquals(row(R.drawable.dz_note_3, R.drawable.dz_note_3, R.drawable.dz_note_4, R.drawable.dz_note_5), icons(row));

        // The second call replaces the row instead of appending to it. Only 1 and " 6 " count
        // here: blanks, non-numbers and values outside 1 to 6 are dropped, and spaces are trimmed.
        book.addNotesForSubject(row, "1\n\nx\n9\n0\n-2\n 6 \n");
        assertEquals(row(R.drawable.dz_note_1, R.drawable.dz_note_6), icons(row));
    }
}
