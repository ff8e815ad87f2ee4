package com.ellevik.secretnote.view.noteview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.secretnote.R;

/**
 * Password input with a content area that can be hidden. It does not implement SecretNoteView.
 */
public class SecretNotePassword extends RelativeLayout {
    private EditText m_EditText;
    private View m_ContentView;
    private boolean m_Enabled = true;

    public SecretNotePassword(Context _context) {
        super(_context);
        init();
    }

    public SecretNotePassword(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        init();
    }

    public SecretNotePassword(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        init();
    }

    private void init() {
        LayoutInflater _obj = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _obj.inflate(R.layout.secretnote_password_meter, this);
        m_ContentView = findViewById(R.id.password_meter_content);
        m_EditText = (EditText)findViewById(R.id.password_meter_input);

        m_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // m_Enabled is already true here, because field initializers run before the constructor
        // body calls init. The content area therefore starts visible.
        setContentVisible(m_Enabled);
    }

    /**
     * Sets the password text of the input field.
     *
     * @param _text The new value
     */
    public void setText(String _text) {
        m_EditText.setText(_text);
    }

    /**
     * Returns a String snapshot of the current text.
     */
    public String getText() {
        return m_EditText.getText().toString();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener _listener) {
        m_EditText.setOnEditorActionListener(_listener);
    }

    public void setHint(String _hint) {
        m_EditText.setHint(_hint);
    }

    /**
     * Hides the content area with GONE, which also frees its layout space, instead of disabling
     * input. This is separate from View.setEnabled. It needs m_ContentView, so it works only after
     * init.
     */
    public void setContentVisible(boolean _value) {
        m_Enabled = _value;
        m_ContentView.setVisibility(_value ? VISIBLE : GONE);
    }

    public void addTextChangedListener(TextWatcher _watcher) {
        m_EditText.addTextChangedListener(_watcher);
    }
}
