/*
 * A multi-select action mode for a note list; subclasses supply the context, the selection, the
 * current folder and the refresh hooks. Creating the mode inflates the context menu and stores the
 * mode. Preparing it shows the selected count as the title and makes delete visible in the live
 * folder. Delete walks the selection on a background task, sending each selected note to trashNote
 * with a horizontal progress dialog. It then ends the mode and invalidates the list.
 */
package com.ellevik.secretnote.delete;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;

public abstract class MultiChoiceCallback implements ActionMode.Callback {

   protected abstract Context getContext();
   protected abstract int getSelectedItemCount();
   protected abstract SparseBooleanArray getSelectedItems();
   protected abstract SecretNoteParcelabel.FolderType getCurrentFolder();
   protected abstract void notifyDataSetChanged();
   protected abstract void notifyDataSetInvalidated();
   protected abstract void done();

   /**
    * Set in onCreateActionMode; isActionModeActive reports whether it has been set.
    */
   protected ActionMode m_ActionMode;

   public boolean isActionModeActive() {
      return m_ActionMode != null;
   }

   @Override
   public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
      MenuInflater _inflater = actionMode.getMenuInflater();
      _inflater.inflate(R.menu.menu_context, menu);
      m_ActionMode = actionMode;

      return true;
   }

   @Override
   public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
      actionMode.setTitle(Integer.toString(getSelectedItemCount()));

      MenuItem _menuItem = menu.findItem(R.id.action_delete);

      SecretNoteParcelabel.FolderType _folderType = getCurrentFolder();
      // Visibility is set only for the live folder; elsewhere the item keeps whatever the menu
      // resource gives it.
      if( _folderType == SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE ) {
         _menuItem.setVisible(true);
      }

      return true;
   }


   @Override
   public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
      boolean _handled = false;
      switch (menuItem.getItemId()) {


         case R.id.action_delete:
            actionOnSelectedNotes(SecretNoteParcelabel.Note_FolderAction._TYPE_NOTE_DELETE);
            _handled = true;
            break;

         default:
            break;
      }

      // Returning false for other items tells the framework the click was not handled here.
      return _handled;
   }

   @Override
   public void onDestroyActionMode(ActionMode actionMode) {
      done();
   }


   void actionOnSelectedNotes(final SecretNoteParcelabel.Note_FolderAction action) {
      new AsyncTask<SparseBooleanArray, Integer, Void>() {
         // Field initialiser, so the dialog is built on the thread that calls
         // actionOnSelectedNotes.
         final ProgressDialog _progressDialog = new ProgressDialog(getContext());

         @Override
         protected void onPreExecute() {
            super.onPreExecute();
            // The maximum is the selected count; progress is published as the entry index i before
            // each entry is handled.
            _progressDialog.setMax(getSelectedItemCount());
            _progressDialog.setTitle( getContext().getString(R.string.str_deleting_notes) );
            _progressDialog.setProgress(0);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.show();
         }

         @Override
         protected Void doInBackground(SparseBooleanArray... sparseBooleanArrays) {
            SecretNoteDatabaseHandler _secretNoteDatabaseHandler = Apps.getDatabase();
            SparseBooleanArray _sparseBooleanArray = sparseBooleanArrays[0];

            for (int i = 0; i < _sparseBooleanArray.size(); i++) {
               publishProgress(i);
               // The entry's key goes straight to trashNote as the note identifier; entries mapped
               // to false are skipped.
               int key = _sparseBooleanArray.keyAt(i);

               if (_sparseBooleanArray.get(key)) {
                  // DELETE calls trashNote with true and RESTORE with false. Any other
                  // action leaves the note untouched.
                  if( action == SecretNoteParcelabel.Note_FolderAction._TYPE_NOTE_DELETE ) {
                     _secretNoteDatabaseHandler.trashNote(key, true);
                  }
                  else if( action == SecretNoteParcelabel.Note_FolderAction._TYPE_NOTE_RESTORE )
                     _secretNoteDatabaseHandler.trashNote(key, false);
               }
            }
            return null;
         }

         @Override
         protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            _progressDialog.setProgress( values[0] );
         }

         @Override
         protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Finishing the mode triggers onDestroyActionMode and so done(). That happens
            // before the list is invalidated.
            m_ActionMode.finish();
            _progressDialog.dismiss();
            notifyDataSetInvalidated();
         }
      }.execute(getSelectedItems());
   }




}
