/*
 * Plain-text note content whose card string, cached card string and stored text are all the same
 * raw string it was built from.
 */
package com.ellevik.secretnote.notedata;

public class SecretNoteGeneric extends SecretNoteContent
{
    private String m_Content;

    protected SecretNoteGeneric( String content )
    {
        m_Content = content;
    }


    @Override
    public String getCardString()
    {
        return m_Content;
    }

    @Override
    public String getCardStringCached()
    {
        return m_Content;
    }

    /**
     * Ignored, so a stored extra column never replaces the text that getCardString and
     * getCardStringCached return.
     */
    @Override
    public void setCardString( String cardString )
    {
        // ignore
    }

    /**
     * Nothing to parse, so there is nothing to refresh.
     */
    @Override
    public void update()
    {
        // nothing to update since there is no structure
    }

    @Override
    public String toString()
    {
        return m_Content;
    }
}
