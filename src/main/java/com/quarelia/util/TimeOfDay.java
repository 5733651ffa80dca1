package com.quarelia.util;

import java.util.Calendar;

/**
 * Represents a time of day, as would be read from a clock, within the range of 00:00:00.000 to 23:59:59.999.
 */
public final class TimeOfDay implements Cloneable, Comparable<TimeOfDay> {
	/**
	 * The number of milliseconds per second.
	 */
	private static final int MILLISECONDS_PER_SECOND = 1000;

	/**
	 * The number of milliseconds per minute.
	 */
	private static final int MILLISECONDS_PER_MINUTE = 60000;

	/**
	 * The number of milliseconds per hour.
	 */
	private static final int MILLISECONDS_PER_HOUR = 3600000;

	/**
	 * The number of milliseconds per day.
	 */
	private static final int MILLISECONDS_PER_DAY = 86400000;

	/**
	 * The number of milliseconds as a long that have elapsed since this time's midnight.
	 */
	private long milliseconds;

	/**
	 * Gets the number of hours since midnight for this time of day.
	 *
	 * @return The hour component, in the range of 0 and 23.
	 */
	public int getHour() {
		// Every constructor keeps milliseconds within [0, 86,399,999], so the hour is always 0–23.
		// For example, 45,296,789 ms is 12:34:56.789.
		return (int)(this.milliseconds / TimeOfDay.MILLISECONDS_PER_HOUR);
	}

	/**
	 * Gets the number of minutes since the top of the current hour for this time of day.
	 *
	 * @return The minute component, in the range of 0 and 59.
	 */
	public int getMinute() {
		return (int)((this.milliseconds % TimeOfDay.MILLISECONDS_PER_HOUR) / TimeOfDay.MILLISECONDS_PER_MINUTE);
	}

	/**
	 * Gets the number of seconds since the top of the current minute for this time of day.
	 *
	 * @return The second component, in the range of 0 and 59.
	 */
	public int getSecond() {
		return (int)((this.milliseconds % TimeOfDay.MILLISECONDS_PER_MINUTE) / TimeOfDay.MILLISECONDS_PER_SECOND);
	}

	/**
	 * Gets the number of milliseconds since the top of the current second for this time of day.
	 *
	 * @return The millisecond component, in the range of 0 and 999.
	 */
	public int getMillisecond() {
		return (int)(this.milliseconds % TimeOfDay.MILLISECONDS_PER_SECOND);
	}

	/**
	 * Gets the time of day, which is contained on this object, as its total number of milliseconds since midnight. 
	 *
	 * @return A millisecond representation of time of day.
	 */
	public long getTotalMilliseconds() {
		return this.milliseconds;
	}

	/**
	 * Initializes a new instance of the {@link TimeOfDay} class to a specified number of milliseconds.
	 *
	 * @param totalMilliseconds A value, between 0 and 86,399,999 milliseconds.
	 *
	 * @exception IllegalArgumentException
	 *   If {@code totalMilliseconds} is negative or greater than or equal to
	 *   86 400 000 milliseconds  (number of milliseconds in one 24-hour day)
	 */
	public TimeOfDay(long totalMilliseconds) {
		// The upper bound is exclusive, so 86,400,000 (24:00:00.000) is rejected.
		if(totalMilliseconds < 0 || totalMilliseconds >= TimeOfDay.MILLISECONDS_PER_DAY) {
			throw new IllegalArgumentException("totalMilliseconds");
		}

		this.milliseconds = totalMilliseconds;
	}

	/**
	 * Initializes a {@link TimeOfDay} object with the specified hour, minute, and second, as would be read
	 * on a clock.
	 * <param>hour</param>
	 * <param>minute</param>
	 * <param>second</param>
	 *
	 * @exception IllegalArgumentException
	 *   If {@code hour} is negative or greater than or equal to 24.\n
	 *   -or-\n
	 *   If {@code minute} is negative or greater than or equal to 60.\n
	 *   -or-\n
	 *   If {@code second} is negative or greater than or equal to 60.\n
	 */
	public TimeOfDay(int hour, int minute, int second) {
		this(hour, minute, second, 0);
	}

	/**
	 * Initializes a {@link TimeOfDay} object with the specified hour, minute, second, and millisecond, as would
	 * be read on a clock.
	 * <param>hour</param>
	 * <param>minute</param>
	 * <param>second</param>
	 * <param>millisecond</param>
	 *
	 * @exception IllegalArgumentException
	 *   If {@code hour} is negative or greater than or equal to 24.\n
	 *   -or-\n
	 *   If {@code minute} is negative or greater than or equal to 60.\n
	 *   -or-\n
	 *   If {@code second} is negative or greater than or equal to 60.\n
	 *   -or-\n
	 *   If {@code millisecond} is negative or greater than or equal to 1000.\n
	 */
	public TimeOfDay(int hour, int minute, int second, int millisecond) {
		if(hour >= 24 || hour < 0) {
			throw new IllegalArgumentException("hour");
		}

		if(minute >= 60 || minute < 0) {
			throw new IllegalArgumentException("minute");
		}

		if(second >= 60 || second < 0) {
			throw new IllegalArgumentException("second");
		}

		if(millisecond >= 1000 || millisecond < 0) {
			throw new IllegalArgumentException("millisecond");
		}

		// All arguments are range-checked above, so this int sum peaks at 86,399,999 and cannot
		// overflow before it widens to long.
		this.milliseconds = hour * TimeOfDay.MILLISECONDS_PER_HOUR + minute * TimeOfDay.MILLISECONDS_PER_MINUTE + second * TimeOfDay.MILLISECONDS_PER_SECOND + millisecond;
	}

	/**
	 * Converts the String presentation of this {@link TimeOfDay} to it's equivalent {@link TimeOfDay} object.
	 * @param str A string representation of time expected to be in the ISO 8601 24-hour time format, must be <em>HH:mm:ss.fff</em> format. Must not be null nor empty.
	 * @return a TimeOfDay object that represents the parsed time.
	 *
	 * @exception IllegalArgumentException
	 *   If {@code str} is empty or null.
	 *
	 * @exception NumberFormatException
	 *   If {@code str} is not a valid time in ISO 8601 24-hour format:\n
	 *   -hour>23 or <0.\n
	 *   -minute>59 or <0.\n
	 *   -second>59 or <0.\n
	 *   -millisecond>999 or <0.\n
	 */
	public static TimeOfDay parse(String str) {

		// NumberFormatException extends IllegalArgumentException, so a caller catching
		// IllegalArgumentException sees every failure of this method.
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("str");
		}

		// Expected format: HH:mm:ss.SSS format
		int ms = 0;
		// Split off the optional milliseconds, then split the rest into hh, mm, ss.
		String[] segments;
		// Exactly one dot is allowed. A trailing dot, as in "12:00:00.", splits to a single
		// segment and is rejected.
		if (str.contains(".")) {
			segments = str.split("\\.");
			if(segments.length != 2)
				throw new NumberFormatException("str");
			else{
				ms = Integer.parseInt(segments[1]);
				if(ms < 0 || ms >= 1000)
					throw new NumberFormatException("str");
				// The part before the dot must supply the three hh:mm:ss segments.
				segments = segments[0].split(":");
			}

		}
		else
			segments = str.split(":");

		// This check throws plain IllegalArgumentException, not NumberFormatException.
		if (segments.length != 3) {
			throw new IllegalArgumentException();
		}

		// Segments of one or two characters are accepted, so "9:5:0" parses like "09:05:00". An
		// empty segment, as in "12::00", passes here but fails in Integer.parseInt.
		for (int i = 0; i < segments.length; i++) {

			// Test length of (hh, mm, ss segments).
			if (segments[i].length() > 2) {
				throw new NumberFormatException();
			}
		}

		
		// Parse hour.
		int h = Integer.parseInt(segments[0]);
		
		// parseInt accepts a sign, so "-1" gets past the length check and is caught by this range
		// test.
		if (h >= 24 || h < 0) {
			throw new NumberFormatException("str");
		}

		// Parse minute.
		int m = Integer.parseInt(segments[1]);
		if (m >= 60 || m < 0) {
			throw new NumberFormatException("str");
		}

		// Parse second.		
		int s = Integer.parseInt(segments[2]);
		if (s >= 60 || s < 0) {
			throw new NumberFormatException("str");
		}

		// Each part is bounded above, so the sum is at most 86,399,999 and fits in int.
		return new TimeOfDay((h * TimeOfDay.MILLISECONDS_PER_HOUR)
				+ (m * TimeOfDay.MILLISECONDS_PER_MINUTE)
				+ (s * TimeOfDay.MILLISECONDS_PER_SECOND)
				+ ms);
	}
	
	/**
	 * Initializes and instantiates a new TimeOfDay by taking the time part of a Calendar object.
	 *
	 * @param input A mutable {@link Calendar} with set date and time.
	 *
	 * @exception IllegalArgumentException
	 *   If {@code input} is not set to a valid date/time.\n.
	 *
	 * @return a instantiated TimeOfDay containing the calendar's time.
	 */
	public static TimeOfDay fromCalendar(Calendar input) {
		// The time fields are read in the calendar's own time zone, and the date is dropped.
		return new TimeOfDay(input.get(Calendar.HOUR_OF_DAY), input.get(Calendar.MINUTE), input.get(Calendar.SECOND), input.get(Calendar.MILLISECOND));
	}

	/**
	 * Returns a Calendar set to be today's time with this TimeOfDay's clocktime.
	 *
	 * @return a {@link Calendar} that corresponds to today's date with this TimeOfDay's clock time
	 */
	public Calendar toCalendar() {
		// Calendar.getInstance gives the current date and time in the default zone. Only the time
		// fields are overwritten, so the date stays today's.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, getHour());
		c.set(Calendar.MINUTE, getMinute());
		c.set(Calendar.SECOND, getSecond());
		c.set(Calendar.MILLISECOND, getMillisecond());
		return c;
	}
	
	/**
	 * Returns a Calendar with the date of baseDay and this TimeOfDay's clocktime.
	 * @param baseDay baseDay - The Calendar to add the time to
	 *
	 * @exception NullPointerException
	 *   If {@code baseDay} is null.\n
	 *
	 * @return a {@link Calendar} corresponding to the date of baseDay and this TimeOfDay's time.
	 */
	public Calendar toCalendar(Calendar baseDay) {
		// This works on a clone, so the caller's Calendar is left unchanged while its date and
		// time zone carry over.
		Calendar c = (Calendar)baseDay.clone();
		c.set(Calendar.HOUR_OF_DAY, getHour());
		c.set(Calendar.MINUTE, getMinute());
		c.set(Calendar.SECOND, getSecond());
		c.set(Calendar.MILLISECOND, getMillisecond());
		return c;
	}

	/**
	 * Determines whether two {@link TimeOfDay} are equal.
	 *
	 * @return True if {@code o} is a {@link TimeOfDay} object and its value is the equal to this {@link TimeOfDay} object.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null) {
			return false;
		}

		if(this.getClass() != o.getClass()) {
			return false;
		}

		TimeOfDay obj = (TimeOfDay)o;
		if (this.milliseconds != obj.milliseconds) {
			return false;
		}

		return true;
	}

	/**
	 * Retrieves a hash code for this {@link TimeOfDay}.
	 *
	 * @return A hash code.
	 */
	@Override
	public int hashCode() {
		// milliseconds is below 2^31, so the upper word is zero and the hash equals the value
		// itself.
		return (int)(this.milliseconds ^ (this.milliseconds >>> 32));
	}

	/**
	 * Converts this {@link TimeOfDay} object to a string representation.
	 *
	 * returns A string representation of this {@link TimeOfDay} object.
	 */
	@Override
	public String toString(){
		// Milliseconds are omitted when zero, giving "09:05:00" versus "09:05:00.250". parse
		// accepts both forms.
		if(getMillisecond() > 0 )
			return String.format("%02d:%02d:%02d.%03d",getHour(),getMinute(),getSecond(),getMillisecond());
		return String.format("%02d:%02d:%02d",getHour(),getMinute(),getSecond());
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// TimeOfDay has no mutators, so a new instance with the same value is a full copy.
		return new TimeOfDay(this.milliseconds);
	}

	@Override
	public int compareTo(TimeOfDay o) {
		// Ordering is by total milliseconds, consistent with equals. A null argument throws
		// NullPointerException.
		if (milliseconds == o.milliseconds) {
			return 0;
		}

		if (milliseconds < o.milliseconds) {
			return -1;
		} else {
			return 1;
		}
	}
}
