/*
 * A settings dialog that changes the database password. Old, new and confirm fields feed one text
 * watcher, and it enables the Change button only when all three are non-empty and new equals
 * confirm. Pressing Change starts an AsyncTask. It reads the fields on the UI thread, then in the
 * background calls changePassword, which reloads the shared database handler with the typed old
 * password and re-keys the database if that works. Failure restores the previous password and
 * reports an incorrect old password in a toast; success closes the dialog.
 */
package com.ellevik.secretnote.util;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.view.noteview.SecretNotePassword;

public class PasswordUtils extends DialogPreference implements TextWatcher {
    private EditText m_EditTextOldView;
    private SecretNotePassword m_SecretNotePassword;
    private EditText m_EditTextNewConfirmView;
    private Button m_ButtonChange;
    private Button m_ButtonCancel;

    public PasswordUtils(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout has to supply every view id looked up in init, including its own positive and
        // negative buttons.
        setDialogLayoutResource(R.layout.secretnote_dialog_password_pref);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Passing null removes the builder's stock buttons, so only the layout's buttons act and a
        // click does not close the dialog by itself.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        // init runs on each bind, so listeners go onto the freshly inflated views each time the
        // dialog opens.
        init(view);
    }

    private void init(View view) {
        m_EditTextOldView = (EditText) view.findViewById(R.id.diag_password_pref_oldPassword);
        m_SecretNotePassword = (SecretNotePassword) view.findViewById(R.id.diag_password_pref_newPassword);
        m_EditTextNewConfirmView = (EditText) view.findViewById(R.id.diag_password_pref_newPasswordConfirm);
        m_ButtonChange = (Button) view.findViewById(R.id.button_positive);
        m_ButtonCancel = (Button) view.findViewById(R.id.button_negative);

        m_SecretNotePassword.setHint(getContext().getResources().getString(R.string.str_new_password));

        // Starts disabled; only updateChangeButtonState turns it on.
        m_ButtonChange.setEnabled(false);
        m_ButtonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChangePasswordTask().execute();
            }
        });

        m_EditTextOldView.addTextChangedListener(this);
        m_SecretNotePassword.addTextChangedListener(this);
        m_EditTextNewConfirmView.addTextChangedListener(this);

        m_ButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
    }

    /**
     * All three callbacks recompute the state. beforeTextChanged still sees the old text, so the
     * state that sticks comes from the later two.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        updateChangeButtonState();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        updateChangeButtonState();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateChangeButtonState();
    }

    private void updateChangeButtonState() {
        String _oldPassword = m_EditTextOldView.getText().toString();
        String _newPassword = m_SecretNotePassword.getText();
        String _newConfirmPassword = m_EditTextNewConfirmView.getText().toString();

        // For example old "a", new "b", confirm "" disables the button, and new "b" with confirm
        // "b" enables it. The old password is not checked here, only in changePassword.
        if (_oldPassword.equals("") || _newPassword.equals("") || _newConfirmPassword.equals("")) {
            m_ButtonChange.setEnabled(false);
        } else if (!_newPassword.equals(_newConfirmPassword)) {
            m_ButtonChange.setEnabled(false);
        } else {
            m_ButtonChange.setEnabled(true);
        }
    }

    /**
     * Runs on the background thread. It returns false only when switching to the typed old
     * password throws; the handler is then put back on the password it had before.
     */
    private boolean changePassword(String oldDbPassword, String oldPassword, String newPassword) {
        boolean result = true;

        final SecretNoteDatabaseHandler secretNoteDatabaseHandler = Apps.getDatabase();
        // Every password switch in this method follows the same sequence: recycle, then
        // setPassword, then update.
        secretNoteDatabaseHandler.recycle();

        // If the typed old password is accepted, the handler is now open under it and can be
        // re-keyed below.
        try {
            secretNoteDatabaseHandler.setPassword(oldPassword);
            secretNoteDatabaseHandler.update();
        } catch (Exception e) {
            e.printStackTrace();
            secretNoteDatabaseHandler.recycle();

            // With no previous password (null or empty) the handler is left recycled with no
            // password set.
            if (oldDbPassword != null && !oldDbPassword.equals("")) {
                secretNoteDatabaseHandler.setPassword(oldDbPassword);
                secretNoteDatabaseHandler.update();
            }

            return false;
        }

        final String _queryStr = String.format("PRAGMA rekey = %s", DatabaseUtils.sqlEscapeString(newPassword));
        secretNoteDatabaseHandler.getWritableDatabase().execSQL(_queryStr);
        secretNoteDatabaseHandler.getWritableDatabase().close();

        // After the rekey the handler is closed, recycled and given the new password, so later
        // access opens the database with the new key.
        secretNoteDatabaseHandler.recycle();

        Apps.getDatabase().setPassword(newPassword);
        secretNoteDatabaseHandler.update();

        return result;
    }

    /**
     * Splits one change into UI-thread setup, background work and a UI-thread result.
     */
    class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
        private String m_oldDbPassword;
        private String m_oldPassword;
        private String m_newPassword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button while the task runs keeps a second press from starting another
            // change.
            m_ButtonChange.setEnabled(false);
            m_ButtonChange.setText(R.string.str_please_wait);

            final SecretNoteDatabaseHandler secretNoteDatabaseHandler = Apps.getDatabase();
            // The previous password and the field text are read here, on the UI thread, and kept
            // for doInBackground, which must not touch the views.
            m_oldDbPassword = secretNoteDatabaseHandler.getPassword();
            m_oldPassword = m_EditTextOldView.getText().toString();
            m_newPassword = m_SecretNotePassword.getText();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return changePassword(m_oldDbPassword, m_oldPassword, m_newPassword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The button is re-enabled on both outcomes, so a user who typed a wrong old password
            // can try again.
            m_ButtonChange.setEnabled(true);
            m_ButtonChange.setText(R.string.str_button_change);

            if (result) {
                getDialog().dismiss();
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.str_password_changed_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.str_incorrect_old_password), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
