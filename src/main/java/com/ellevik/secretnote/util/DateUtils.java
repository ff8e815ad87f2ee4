/*
 * Wraps a Date and converts it to and from one fixed text pattern in UTC, which is the form the
 * note stores. friendly instead formats for display in the device zone and picks a shorter pattern
 * the closer the date is to now. now and fromIsoString are the only ways to get an instance.
 */
package com.ellevik.secretnote.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
	private final Date m_Date;

	/**
	 * Keeps milliseconds and a zone name. toString and fromIsoString share this pattern and
	 * UTC, so a round trip keeps the instant to the millisecond.
	 */
	private static final String _DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS zzz";

	public static DateUtils now()
	{
		final Date date = new Date();
		return new DateUtils(date);
	}

	public static DateUtils fromIsoString(final String date) throws ParseException
	{
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state; the
		// zone is fixed to UTC to match toString.
		final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat(_DATE_FORMAT);
		_simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new DateUtils(_simpleDateFormat.parse(date));
	}

	private DateUtils(final Date date)
	{
		m_Date = date;
	}

	@Override
	public String toString()
	{
		final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat(_DATE_FORMAT);
		_simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return _simpleDateFormat.format(m_Date);
	}

	public String friendly()
	{
		// Both calendars use the default zone and locale, so "today" and "this year" are judged on
		// the device clock.
		final Calendar _nowCalendar = Calendar.getInstance();
		final Calendar _previousCalendar = Calendar.getInstance();
		_previousCalendar.setTime(m_Date);

		SimpleDateFormat _simpleDateFormat;
		// The day, month and year all have to match: the same day number in another month falls
		// through to the next branch.
		if((_previousCalendar.get(Calendar.DATE) == _nowCalendar.get(Calendar.DATE)) && (_previousCalendar.get(Calendar.MONTH) == _nowCalendar.get(Calendar.MONTH)) && (_previousCalendar.get(Calendar.YEAR) == _nowCalendar.get(Calendar.YEAR)))
		{
			// Same calendar day: 12-hour time with an AM/PM marker, without the date.
			_simpleDateFormat = new SimpleDateFormat("hh:mm aa");
		}
		else if(_previousCalendar.get(Calendar.YEAR) == _nowCalendar.get(Calendar.YEAR))
		{
			// Same year but another day: short month name and day. Anything older also gets the
			// year.
			_simpleDateFormat = new SimpleDateFormat("MMM dd");
		}
		else
		{
			_simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
		}

		_simpleDateFormat.setTimeZone(TimeZone.getDefault());
		return _simpleDateFormat.format(m_Date);
	}
}
