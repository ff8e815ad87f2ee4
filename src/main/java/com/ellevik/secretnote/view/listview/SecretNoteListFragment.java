/*
 * Shows the notes of the current folder as an animated list with multiple selection. The base
 * fragment's loader hands each cursor to loadAdapter, which wraps the list adapter in a scale-in
 * animation adapter before swapping the cursor in. Tapping a row opens that note for editing,
 * except while a selection action mode is active. The inner ChoiceCallback supplies the shared
 * multi-choice logic with the context, the folder and the checked note ids, and refreshes the list
 * when the selection changes or ends.
 */
package com.ellevik.secretnote.view.listview;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.activity.NoteEditActivity;
import com.ellevik.secretnote.delete.MultiChoiceCallback;
import com.ellevik.secretnote.notedata.SecretNoteAdapter;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.view.dialogview.SecretNoteViewFragment;

public class SecretNoteListFragment extends SecretNoteViewFragment implements AdapterView.OnItemClickListener {

    private final ChoiceCallback m_ChoiceCallback = new ChoiceCallback();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so m_AdapterView has already been inflated and the
        // listeners can be attached.
        initListItemListeners();
    }

    private void initListItemListeners() {
        ListView listView = (ListView) m_AdapterView;
        // In modal multiple-choice mode a long press starts an action mode, and check changes are
        // routed to m_ChoiceCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(this);
        listView.setMultiChoiceModeListener(m_ChoiceCallback);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (!m_ChoiceCallback.isActionModeActive()) {
            // The id is the cursor row id of the note, narrowed to int for the editor.
            NoteEditActivity.startForNoteId(getActivity(), (int) id, null);
        }
    }


    @Override
    protected SecretNoteAdapter createAdapter() {
        // An existing adapter is reused; a new one starts with no cursor until the first load
        // finishes.
        if (m_SecretNoteAdapter == null) {
            m_SecretNoteAdapter = new SecretNoteListAdapter(getActivity(), null);
        }
        return m_SecretNoteAdapter;
    }

    @Override
    protected AdapterView inflateAdapterView(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.secretnote_simple_list);
        return (AdapterView) viewStub.inflate();
    }

    @Override
    protected void loadAdapter(Cursor cursor) {
        // A fresh animation wrapper is built and set on the list on every load, before the cursor
        // changes.
        setAnimationAdapter();
        // changeCursor closes the previous cursor and notifies observers, which lets the base
        // fragment update the empty-folder views.
        m_SecretNoteAdapter.changeCursor(cursor);
    }

    private void setAnimationAdapter() {
        SecretNoteListAdapter secretNoteListAdapter = (SecretNoteListAdapter) m_SecretNoteAdapter;
        ListView _listView = (ListView) m_AdapterView;
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(secretNoteListAdapter);
        animationAdapter.setAnimationDurationMillis(1000);
        animationAdapter.setAnimationDelayMillis(500);

        animationAdapter.setAbsListView(_listView);
        _listView.setAdapter(animationAdapter);
    }

    private class ChoiceCallback extends MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
        @Override
        protected Context getContext() {
            return getActivity();
        }

        @Override
        protected int getSelectedItemCount() {
            return ((ListView) m_AdapterView).getCheckedItemCount();
        }

        @Override
        protected SparseBooleanArray getSelectedItems() {
            SparseBooleanArray _sparseBooleanArray = new SparseBooleanArray();
            // The checked ids are the cursor row ids, so the result is keyed by note id, not by
            // list position.
            long[] ids = ((ListView) m_AdapterView).getCheckedItemIds();
            for (long id : ids) {
                _sparseBooleanArray.put((int) id, true);
            }
            return _sparseBooleanArray;
        }

        @Override
        protected SecretNoteParcelabel.FolderType getCurrentFolder() {
            return m_NoteFolder;
        }

        @Override
        protected void done() {
            // Once selection mode ends, the action mode reference is dropped and the rows are
            // redrawn.
            m_ActionMode = null;
            notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Invalidating makes the action mode prepare itself again, so it reflects the new
            // selection.
            m_ActionMode.invalidate();
            notifyDataSetChanged();
        }

        /**
         * Notifications go to the underlying cursor adapter, whose registered observer in the base
         * fragment reacts to them.
         */
        @Override
        protected void notifyDataSetChanged() {
            ((SimpleCursorAdapter) m_SecretNoteAdapter).notifyDataSetChanged();
        }

        @Override
        protected void notifyDataSetInvalidated() {
            ((SimpleCursorAdapter) m_SecretNoteAdapter).notifyDataSetInvalidated();
        }
    }
}
