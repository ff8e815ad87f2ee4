/*
 * Binds note rows from a cursor into a two-line list item. Title, extra text and edit date fill
 * three text views, and the note's color code tints a side marker. SimpleCursorAdapter passes each
 * mapped column's text to setViewText, which formats the date and strips HTML from the content.
 * clearCursor detaches and closes the current cursor when the loader is reset.
 */
package com.ellevik.secretnote.view.listview;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteAdapter;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.util.DateUtils;
import com.ellevik.secretnote.util.Utils;

import java.text.ParseException;

public class SecretNoteListAdapter extends SimpleCursorAdapter implements SecretNoteAdapter {

    public SecretNoteListAdapter(Context context, Cursor cursor) {
        // The columns and view ids are matched by index, so title goes to text1, extra to text2
        // and edited to text3; setViewText relies on these ids.
        super(context, R.layout.secretnote_simple_list_item_2, cursor,
                new String[] { SecretNoteDatabaseHandler._DB_COL_TITLE, SecretNoteDatabaseHandler._DB_COL_NOTE_EXTRA,
                        SecretNoteDatabaseHandler._DB_COL_EDITED },
                new int[] { R.id.text1, R.id.text2, R.id.text3 });
    }

    @Override
    public void clearCursor() {
        // swapCursor returns the old cursor without closing it, so it is closed here; null means
        // there was nothing to close.
        Cursor _cursor = swapCursor(null);
        if (_cursor != null) {
            _cursor.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base call fills the three mapped text views; the color column is not mapped, so the
        // marker is set by hand.
        super.bindView(view, context, cursor);

        // get the color id of the note and use it
        int _color = cursor.getInt(cursor.getColumnIndex(SecretNoteDatabaseHandler._DB_COL_COLOR));
        View colorItem = view.findViewById(R.id.list_item_color);

        colorItem.setBackgroundColor(Utils.getColorForCode(context, _color));

        // hide the color marker for the default color
        if (_color == 0) {
            colorItem.setVisibility(View.GONE);
        } else {
            colorItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Folder filtering comes from the loader that the fragment restarts, so the adapter needs no
     * folder state.
     */
    @Override
    public void setFolder(SecretNoteParcelabel.FolderType folder) {
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public void setViewText(TextView v, String text) {
        if (v.getId() == R.id.text3) {
            try {
                // A date that fails to parse leaves the cell empty instead of showing the raw
                // stored string.
                v.setText(DateUtils.fromIsoString(text).friendly());
            } catch (ParseException _e) {
                _e.printStackTrace();
                v.setText("");
            }
        } else if (v.getId() == R.id.text2) {
            // strip the html markup of the content
            v.setText(Html.fromHtml(text).toString());
        } else {
            v.setText(text);
        }
    }
}
