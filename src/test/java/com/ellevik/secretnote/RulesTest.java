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
    private static SecretNoteParcelabel parcelled(SecretNoteParcelabel note) {
        Parcel parcel = Parcel.obtain();
        note.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return (SecretNoteParcelabel) SecretNoteParcelabel.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void contentFormatsRoundTripThroughTheDatabaseAndAParcel() {
        SecretNoteDatabaseHandler db = Apps.getDatabase_method();
        db.setPassword_method(Driver.PASSWORD);
        SecretNoteContent[] contents = {
                Driver.plain("first line\nsecond line"),
                new SecretNoteCard("Ann", "1234-5678", "12/29", "987", "note\nwith lines"),
                new SecretNoteLogin("example.org", "ann", "pa55", "note\nwith lines") };
        for (SecretNoteContent content : contents) {
            SecretNoteParcelabel note = Driver.note("title", content);
            note.setColor_method(5);
            SecretNoteParcelabel stored = db.getNote_method(db.addNote_method(note));
            assertEquals(note.getType_method(), stored.getType_method());
            assertEquals(content.toString(), stored.getNote_method().toString());
            assertEquals(content.getCardString(), stored.getNote_method().getCardString());

            SecretNoteParcelabel copy = parcelled(stored);
            assertEquals(stored.getId_method(), copy.getId_method());
            assertEquals("title", copy.getTitle_method());
            assertEquals(note.getType_method(), copy.getType_method());
            assertEquals(content.toString(), copy.getNote_method().toString());
            assertEquals(stored.getEditedDate_method().toString(), copy.getEditedDate_method().toString());
            assertEquals(5, copy.getColor_method());

            SecretNoteParcelabel built = new SecretNoteParcelabel(1, 0, "title", content.toString(), note.getType_method());
            built.setEditedDate_method(stored.getEditedDate_method());
            copy = parcelled(built);
            assertEquals(note.getType_method(), copy.getType_method());
            assertEquals(content.getClass(), copy.getNote_method().getClass());
        }

        SecretNoteCard card = (SecretNoteCard) SecretNoteContent.fromString_method(
                SecretNoteParcelabel.Note_Type._TYPE_TYPE_CARD, contents[1].toString());
        assertEquals("987", card.getCvv_method());
        assertEquals("note\nwith lines", card.getAdditionalNote_method());
        assertEquals("", new SecretNoteCard("", "", "", "", "").toString().trim());
        assertEquals("", new SecretNoteLogin("", "", "", "").toString().trim());
    }

    private static String friendly(int year, int month, int day) throws ParseException {
        return DateUtils.fromIsoString_method(String.format("%d-%02d-%02dT12:00:00.000 UTC", year, month + 1, day))
                .friendly_method();
    }

    @Test
    public void datesRoundTripAndReadFriendly() throws ParseException {
        DateUtils now = DateUtils.now_method();
        assertEquals(now.toString(), DateUtils.fromIsoString_method(now.toString()).toString());
        assertThrows(ParseException.class, () -> DateUtils.fromIsoString_method("2024-01-01"));

        assertTrue(now.friendly_method().matches("\\d\\d:\\d\\d [AP]M"));
        Calendar today = Calendar.getInstance();
        int otherMonth = today.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.MARCH : Calendar.JANUARY;
        assertEquals(String.format("%s %02d", otherMonth == Calendar.JANUARY ? "Jan" : "Mar", today.get(Calendar.DATE)),
                friendly(today.get(Calendar.YEAR), otherMonth, today.get(Calendar.DATE)));
        assertEquals("May 17, 2001", friendly(2001, Calendar.MAY, 17));
    }

    @Test
    public void cardNumberWatcherDashesGroupsOfFour() {
        EditText number = new com.ellevik.secretnote.view.noteview.SecretNoteCard(RuntimeEnvironment.getApplication())
                .findViewById(R.id.note_card_number);
        for (char digit : "12345".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("1234-5", number.getText().toString());
        number.getText().delete(5, 6);
        assertEquals("1234", number.getText().toString());

        for (char digit : "56789012345678".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("1234-5678-9012-345678", number.getText().toString());
    }
}
