/*
 * Base for a note's content, holding the raw text, a cached card string and an update flag.
 * fromString builds the subclass that matches a note type. Subclasses supply getCardString, update
 * and toString, and the database handler stores the last two.
 */
package com.ellevik.secretnote.notedata;

public abstract class SecretNoteContent
{
    protected String m_CardName;
    protected String m_Content;
    protected boolean m_UpdateFlag = false;

    /**
     * A subclass built through this constructor starts with the update flag set, while the text
     * constructor starts with it cleared.
     */
    protected SecretNoteContent()
    {
        m_UpdateFlag = true;
    }

    protected SecretNoteContent( String content )
    {
        m_Content = content;
        m_UpdateFlag = false;
    }
    public void setCardString( String cardString )
    {
        m_CardName = cardString;
    }

    public String getCardStringCached()
    {
        return m_CardName;
    }

    public abstract String getCardString();
    public abstract void update();

    /**
     * Maps each of the three note types to its subclass; any other value throws
     * IllegalArgumentException.
     */
    public static SecretNoteContent fromString( SecretNoteParcelabel.Note_Type type, String content )
    {
        SecretNoteContent retvalue = null;

        switch( type )
        {
            case _TYPE_TYPE_GENERIC:
                retvalue = new SecretNoteGeneric( content );
                break;
            case _TYPE_TYPE_CARD:
                retvalue = new SecretNoteCard( content );
                break;
            case _TYPE_TYPE_LOGIN:
                retvalue =new SecretNoteLogin( content );
                break;
            default:
                throw new IllegalArgumentException( "error22" );
        }

        return retvalue;
    }

    @Override
    public abstract String toString();
}
