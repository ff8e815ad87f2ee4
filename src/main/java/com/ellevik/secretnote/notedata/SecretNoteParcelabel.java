/*
 * Holds one note (id, list position, title, typed content, edit date, color code and
 * archived/deleted flags) and lets it pass between Android components as a Parcel. writeToParcel
 * and readFromParcel handle the same nine values in the same order, and the two must stay in step
 * or every later field is misread. The type goes out as its enum name and comes back through
 * valueOf, and the content goes out as its string form and is parsed back with that type. The date
 * travels as the UTC string produced by DateUtils.toString.
 */
package com.ellevik.secretnote.notedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevik.secretnote.util.DateUtils;

import java.text.ParseException;

public class SecretNoteParcelabel implements Parcelable
{
	private boolean	m_ArchivedFlag;
	private boolean	m_DeletedFlag;
	private int	m_Id;
	private int	m_Position;
	private int	m_ColorId;
	private String	m_NoteTitleName;
	private Note_Type	m_Note_Type;
	private SecretNoteContent m_SecretNoteContent;
	

	private DateUtils	m_DateUtils;

	public enum FolderType {
		_TYPE_FOLDER_NONE,
		_TYPE_FOLDER_LIVE
	}

	public enum Note_FolderAction {
		_TYPE_NOTE_DELETE,
		_TYPE_NOTE_RESTORE
	}
	
	public enum Note_Type {
		_TYPE_TYPE_GENERIC,
		_TYPE_TYPE_LOGIN,
		_TYPE_TYPE_CARD
	}

	public SecretNoteParcelabel()
	{
		// A default note has id -1, color 0 and the generic type; title, content, position and
		// date are left at Java defaults (null or 0).
		m_Id = -1;
		m_ColorId = 0;
		m_ArchivedFlag = false;
		m_DeletedFlag = false;
		m_Note_Type = Note_Type._TYPE_TYPE_GENERIC;
	}
	
	public SecretNoteParcelabel(int id,int position,String title,String content,Note_Type note_type)
	{
		m_Id = id;
		m_Position = position;
		m_SecretNoteContent = SecretNoteContent.fromString(note_type, content);
		m_NoteTitleName = title;
		// The color code here is -1 rather than 0; Utils.getColorForCode has no case for -1, so it
		// falls to its default and shows the same card color as code 0.
		m_ColorId = -1;
		m_ArchivedFlag = false;
		m_DeletedFlag = false;
		m_Note_Type = note_type;
	}

	public SecretNoteParcelabel(Parcel parcel)
	{
		readFromParcel(parcel);
	}

	private void readFromParcel(Parcel inParcel)
	{
		m_Id = inParcel.readInt();
		m_Position = inParcel.readInt();
		m_NoteTitleName = inParcel.readString();
		// valueOf throws IllegalArgumentException for a string that is not a constant name, so
		// this must read exactly what name() wrote in writeToParcel.
		m_Note_Type = Note_Type.valueOf(inParcel.readString());
		// The content is parsed only after the type is read, because fromString takes the
		// type.
		m_SecretNoteContent = SecretNoteContent.fromString(m_Note_Type, inParcel.readString());
		
		// If the date string does not match the DateUtils pattern, only the stack trace is printed
		// and m_DateUtils stays null. The remaining fields are still read.
		try {
			m_DateUtils = DateUtils.fromIsoString(inParcel.readString());
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		m_ColorId = inParcel.readInt();
		// The flags travel as 1 or 0; any positive int reads back as true.
		m_ArchivedFlag = (inParcel.readInt() > 0);
		m_DeletedFlag = (inParcel.readInt() > 0);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds the object;
	 * newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SecretNoteParcelabel createFromParcel(Parcel in)
		{
			return new SecretNoteParcelabel(in);
		}

		public SecretNoteParcelabel[] newArray(int size)
		{
			return new SecretNoteParcelabel[size];
		}
	};

	@Override
	public int describeContents()
	{
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel,int flags)
	{
		// Write order must mirror readFromParcel: id, position, title, type, content, date, color,
		// archived, deleted.
		outParcel.writeInt(m_Id);
		outParcel.writeInt(m_Position);
		outParcel.writeString(m_NoteTitleName);
		outParcel.writeString(m_Note_Type.name());
		outParcel.writeString(m_SecretNoteContent.toString());
		outParcel.writeString(m_DateUtils.toString());
		outParcel.writeInt(m_ColorId);
		outParcel.writeInt(m_ArchivedFlag ? 1 : 0);
		outParcel.writeInt(m_DeletedFlag ? 1 : 0);
	}

	public int getId()
	{
		return m_Id;
	}

	public void setId(int id)
	{
		m_Id = id;
	}
	
	public int getPosition()
	{
		return m_Position;
	}

	public void setPosition(int position)
	{
		m_Position = position;
	}

	public String getTitle()
	{
		return m_NoteTitleName;
	}

	public void setTitle(String title)
	{
		m_NoteTitleName = title;
	}

	public SecretNoteContent getNote()
	{
		return m_SecretNoteContent;
	}

	public void setNote(SecretNoteContent content)
	{
		m_SecretNoteContent = content;
	}

	public DateUtils getEditedDate()
	{
		return m_DateUtils;
	}

	public void setEditedDate(DateUtils date)
	{
		m_DateUtils = date;
	}

	public int getColor()
	{
		return m_ColorId;
	}

	public void setColor(int color)
	{
		m_ColorId = color;
	}

	public void setIsArchived(boolean archived)
	{
		m_ArchivedFlag = archived;
	}
	public boolean getIsArchived()
	{
		return m_ArchivedFlag;
	}
	
	public void setIsDeleted(boolean deleted)
	{
		m_DeletedFlag = deleted;
	}
	
	public boolean getIsDeleted()
	{
		return m_DeletedFlag;
	}
	
	public Note_Type getType()
	{
		return m_Note_Type;
	}
	
	public void setType(Note_Type type)
	{
		m_Note_Type = type;
	}
}
