package com.ellevik.secretnote.notedata;

import android.text.TextUtils;

/**
 * Card note. Stored as its fields one per line in constructor order, the additional note last, so
 * only the note may hold line breaks. The card string shows the name and number, never the CVV.
 */
public class SecretNoteCard extends SecretNoteContent
{
    private String m_Name;
    private String m_Number;
    private String m_ValidUpto;
    private String m_Cvv;
    private String m_AdditionalNote;

    protected SecretNoteCard( String content )
    {
        super( content );
        // The limit keeps the line breaks of the additional note in the last field.
        String[] _fields = content.split( "\n", 5 );
        m_Name = _fields[0];
        m_Number = _fields[1];
        m_ValidUpto = _fields[2];
        m_Cvv = _fields[3];
        m_AdditionalNote = _fields[4];
    }

    public SecretNoteCard( String name, String number, String validUpto, String cvv, String additionalNote )
    {
        super();
        m_Name = name;
        m_Number = number;
        m_ValidUpto = validUpto;
        m_Cvv = cvv;
        m_AdditionalNote = additionalNote;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getNumber()
    {
        return m_Number;
    }

    public String getValidUpto()
    {
        return m_ValidUpto;
    }

    public String getCvv()
    {
        return m_Cvv;
    }

    public String getAdditionalNote()
    {
        return m_AdditionalNote;
    }

    @Override
    public String getCardString()
    {
        if( m_UpdateFlag )
            update();
        return m_CardName;
    }

    @Override
    public void update()
    {
        m_CardName = TextUtils.htmlEncode( m_Name ) + "<br>" + TextUtils.htmlEncode( m_Number );
        m_UpdateFlag = false;
    }

    @Override
    public String toString()
    {
        return m_Name + "\n" + m_Number + "\n" + m_ValidUpto + "\n" + m_Cvv + "\n" + m_AdditionalNote;
    }
}
