/*
 * Robolectric tests that check three things. Note contents of each type keep their text, type and
 * class through the database and a Parcel. DateUtils round-trips dates and formats them by how far
 * back they fall. The card-number field dashes digits as they are typed.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.widget.EditText;

import com.ellevik.secretnote.notedata.SecretNoteCard;
import com.ellevik.secretnote.notedata.SecretNoteContent;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteLogin;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Rewinding to position 0 makes CREATOR read from the start. The result is a new object, so
     * the checks cover both the write side and the read side.
     */
    private static SecretNoteParcelabel parcelled(SecretNoteParcelabel note) {
        Parcel parcel = Parcel.obtain();
        note.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return (SecretNoteParcelabel) SecretNoteParcelabel.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void contentFormatsRoundTripThroughTheDatabaseAndAParcel() {
        SecretNoteDatabaseHandler db = Apps.getDatabase();
        db.setPassword(Driver.PASSWORD);
        // Each content has a line break inside a field, so the stored format must keep newlines
        // within a field.
        SecretNoteContent[] contents = {
                Driver.plain("first line\nsecond line"),
                new SecretNoteCard("Ann", "1234-5678", "12/29", "987", "note\nwith lines"),
                new SecretNoteLogin("example.org", "ann", "pa55", "note\nwith lines") };
        for (SecretNoteContent content : contents) {
            SecretNoteParcelabel note = Driver.note("title", content);
            // The color is set before storing and is checked only on the parceled copy.
            note.setColor(5);
            SecretNoteParcelabel stored = db.getNote(db.addNote(note));
            assertEquals(note.getType(), stored.getType());
            assertEquals(content.toString(), stored.getNote().toString());
            assertEquals(content.getCardString(), stored.getNote().getCardString());

            SecretNoteParcelabel copy = parcelled(stored);
            assertEquals(stored.getId(), copy.getId());
            assertEquals("title", copy.getTitle());
            assertEquals(note.getType(), copy.getType());
            assertEquals(content.toString(), copy.getNote().toString());
            assertEquals(stored.getEditedDate().toString(), copy.getEditedDate().toString());
            assertEquals(5, copy.getColor());

            // Built from the raw string and type alone, so the class check shows that the type
            // selects the content class.
            SecretNoteParcelabel built = new SecretNoteParcelabel(1, 0, "title", content.toString(), note.getType());
            built.setEditedDate(stored.getEditedDate());
            copy = parcelled(built);
            assertEquals(note.getType(), copy.getType());
            assertEquals(content.getClass(), copy.getNote().getClass());
        }

        SecretNoteCard card = (SecretNoteCard) SecretNoteContent.fromString(
                SecretNoteParcelabel.Note_Type._TYPE_TYPE_CARD, contents[1].toString());
        assertEquals("987", card.getCvv());
        assertEquals("note\nwith lines", card.getAdditionalNote());
        assertEquals("", new SecretNoteCard("", "", "", "", "").toString().trim());
        assertEquals("", new SecretNoteLogin("", "", "", "").toString().trim());
    }

    /**
     * Month is Calendar's zero-based value: (2001, Calendar.MAY, 17) gives
     * "2001-05-17T12:00:00.000 UTC". Noon UTC keeps the same day in zones less than twelve hours
     * from UTC.
     */
    private static String friendly(int year, int month, int day) throws ParseException {
        return DateUtils.fromIsoString(String.format("%d-%02d-%02dT12:00:00.000 UTC", year, month + 1, day))
                .friendly();
    }

    @Test
    public void datesRoundTripAndReadFriendly() throws ParseException {
        DateUtils now = DateUtils.now();
        assertEquals(now.toString(), DateUtils.fromIsoString(now.toString()).toString());
        assertThrows(ParseException.class, () -> DateUtils.fromIsoString("2024-01-01"));

        assertTrue(now.friendly().matches("\\d\\d:\\d\\d [AP]M"));
        Calendar today = Calendar.getInstance();
        // Another month of this year, on today's day: March when today is in January, otherwise
        // January. Both months have 31 days, so the day always exists. The expected text looks
        // like "Jan 05".
        int otherMonth = today.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.MARCH : Calendar.JANUARY;
        assertEquals(String.format("%s %02d", otherMonth == Calendar.JANUARY ? "Jan" : "Mar", today.get(Calendar.DATE)),
                friendly(today.get(Calendar.YEAR), otherMonth, today.get(Calendar.DATE)));
        assertEquals("May 17, 2001", friendly(2001, Calendar.MAY, 17));
    }

    @Test
    public void cardNumberWatcherDashesGroupsOfFour() {
        EditText number = new com.ellevik.secretnote.view.noteview.SecretNoteCard(RuntimeEnvironment.getApplication())
                .findViewById(R.id.note_card_number);
        // Typed one digit at a time so the watcher runs on each keystroke; the dash comes before
        // the fifth digit.
        for (char digit : "12345".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("1234-5", number.getText().toString());
        // Removing the 5 leaves "1234-", and the watcher drops the trailing dash.
        number.getText().delete(5, 6);
        assertEquals("1234", number.getText().toString());

        // With 18 digits only three dashes appear; the digits after the third group run on.
        for (char digit : "56789012345678".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("1234-5678-9012-345678", number.getText().toString());
    }
}
