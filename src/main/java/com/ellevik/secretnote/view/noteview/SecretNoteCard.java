/*
 * Edits a payment-card note through five text fields inflated from a layout, plus a watcher that
 * groups the digits of the number field. Each constructor runs init, which builds the child views
 * and caches the fields. getNoteContent packs the current texts into a card content object, and
 * setNoteContent unpacks one back into the fields. setEnabled and addTextChangedListener apply to
 * all five fields.
 */
package com.ellevik.secretnote.view.noteview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteContent;

public class SecretNoteCard extends LinearLayout implements SecretNoteView {

    private EditText m_EditTextCardName;
    private EditText m_EditTextCardNumber;
    private EditText m_EditTextCardValidUpto;
    private EditText m_EditTextCardCvv;
    private EditText m_EditTextCardNote;

    public SecretNoteCard(Context _context) {
        super(_context);
        init();
    }

    public SecretNoteCard(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        init();
    }

    public SecretNoteCard(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        init();
    }

    /**
     * Inflating with this as the root adds the layout's views as children, so the lookups below
     * can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.secretnote_type_card_layout, this);
        m_EditTextCardName = (EditText)findViewById(R.id.note_card_name);
        m_EditTextCardNumber = (EditText)findViewById(R.id.note_card_number);
        m_EditTextCardValidUpto = (EditText)findViewById(R.id.note_card_valid_upto);
        m_EditTextCardCvv = (EditText)findViewById(R.id.note_card_cvv);
        m_EditTextCardNote = (EditText)findViewById(R.id.note_card_note);
        // Only the number field gets the grouping watcher; watchers passed to
        // addTextChangedListener are added to all five fields.
        m_EditTextCardNumber.addTextChangedListener(new CardWatcher());
    }

    /**
     * Builds a new content object from the fields' text on each call, so empty fields give empty
     * strings rather than null.
     */
    public SecretNoteContent getNoteContent() {
        return new com.ellevik.secretnote.notedata.SecretNoteCard(
                m_EditTextCardName.getText().toString(),
                m_EditTextCardNumber.getText().toString(),
                m_EditTextCardValidUpto.getText().toString(),
                m_EditTextCardCvv.getText().toString(),
                m_EditTextCardNote.getText().toString());
    }

    /**
     * Only card content fits here; any other content type fails the cast with a
     * ClassCastException.
     */
    public void setNoteContent(SecretNoteContent _noteContent) {
        com.ellevik.secretnote.notedata.SecretNoteCard _noteContentCard =
                (com.ellevik.secretnote.notedata.SecretNoteCard)_noteContent;
        m_EditTextCardName.setText(_noteContentCard.getName());
        m_EditTextCardNumber.setText(_noteContentCard.getNumber());
        m_EditTextCardValidUpto.setText(_noteContentCard.getValidUpto());
        m_EditTextCardCvv.setText(_noteContentCard.getCvv());
        m_EditTextCardNote.setText(_noteContentCard.getAdditionalNote());
    }

    @Override
    public void setEnabled(boolean _enabled) {
        // A layout's own enabled state does not reach its children, so each field is set as well.
        super.setEnabled(_enabled);
        m_EditTextCardName.setEnabled(_enabled);
        m_EditTextCardNumber.setEnabled(_enabled);
        m_EditTextCardValidUpto.setEnabled(_enabled);
        m_EditTextCardCvv.setEnabled(_enabled);
        m_EditTextCardNote.setEnabled(_enabled);
    }

    public void addTextChangedListener(TextWatcher _watcher) {
        m_EditTextCardName.addTextChangedListener(_watcher);
        m_EditTextCardNumber.addTextChangedListener(_watcher);
        m_EditTextCardValidUpto.addTextChangedListener(_watcher);
        m_EditTextCardCvv.addTextChangedListener(_watcher);
        m_EditTextCardNote.addTextChangedListener(_watcher);
    }

    /**
     * Puts a dash after each group of four digits, up to four groups, and removes a dash left at
     * the end.
     */
    public class CardWatcher implements TextWatcher {
        private static final char _space = '-';

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        @Override
        public void afterTextChanged(Editable _editable) {
            // A trailing dash is removed, so a backspace that turns "1234-5" into "1234-" leaves
            // "1234".
            if(_editable.length() > 0) {
                char c = _editable.charAt(_editable.length() - 1);
                if(c == _space) {
                    _editable.delete(_editable.length() - 1, _editable.length());
                }
            }
            // At lengths 5, 10 and 15 a fifth digit has followed a full group, so "12345" becomes
            // "1234-5" and "1234-56789" becomes "1234-5678-9".
            if(_editable.length() > 0 && (_editable.length()%5) == 0) {
                char c = _editable.charAt(_editable.length() - 1);
                if(Character.isDigit(c)) {
                    // Three dashes make four parts, so "1234-5678-9012-34567" gets no further
                    // dash.
                    if(TextUtils.split(_editable.toString(), String.valueOf(_space)).length <= 3)
                        _editable.insert(_editable.length() - 1, String.valueOf(_space));
                }
            }
        }
    }
}
