package com.ellevik.secretnote.notedata;

import android.text.TextUtils;

/**
 * Login note. Stored as its fields one per line in constructor order, the additional note last, so
 * only the note may hold line breaks. The card string shows the URL and login, never the password.
 */
public class SecretNoteLogin extends SecretNoteContent
{
    private String m_Url;
    private String m_Login;
    private String m_Password;
    private String m_AdditionalNote;

    protected SecretNoteLogin( String content )
    {
        super( content );
        // The limit keeps the line breaks of the additional note in the last field.
        String[] _fields = content.split( "\n", 4 );
        m_Url = _fields[0];
        m_Login = _fields[1];
        m_Password = _fields[2];
        m_AdditionalNote = _fields[3];
    }

    public SecretNoteLogin( String url, String login, String password, String additionalNote )
    {
        super();
        m_Url = url;
        m_Login = login;
        m_Password = password;
        m_AdditionalNote = additionalNote;
    }

    public String getUrl()
    {
        return m_Url;
    }

    public String getLogin()
    {
        return m_Login;
    }

    public String getPassword()
    {
        return m_Password;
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
        m_CardName = TextUtils.htmlEncode( m_Url ) + "<br>" + TextUtils.htmlEncode( m_Login );
        m_UpdateFlag = false;
    }

    @Override
    public String toString()
    {
        return m_Url + "\n" + m_Login + "\n" + m_Password + "\n" + m_AdditionalNote;
    }
}
