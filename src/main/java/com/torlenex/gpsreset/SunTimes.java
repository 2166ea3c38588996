/*
 * Computes sunrise and sunset once in the constructor and hands them out as Date values. The given
 * instant is reduced to its calendar day in the device's time zone. The search starts at that
 * day's local midnight and is limited to one day, so an event outside that window comes back as
 * null.
 */
package com.torlenex.gpsreset;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Sunrise and sunset on the day of the given date, in the device's time zone. The arithmetic is
 * the commons-suncalc library's.
 */
public class SunTimes {
	private final org.shredzone.commons.suncalc.SunTimes times;

	/**
	 * @param elevation the observer's height above sea level in metres
	 */
	public SunTimes(double latitude, double longitude, Date date, double elevation) {
		ZoneId zone = ZoneId.systemDefault();
		// Because the local date is used, an instant just after local midnight counts for the new
		// local day even where UTC is still on the previous one.
		LocalDate day = date.toInstant().atZone(zone).toLocalDate();
		times = org.shredzone.commons.suncalc.SunTimes.compute()
				.on(day.atStartOfDay(zone))
				.at(latitude, longitude)
				.elevation(elevation)
				.limit(Duration.ofDays(1))
				.execute();
	}

	/** The sunrise on that day, or null where the sun does not rise that day. */
	public Date getSunrise() {
		return toDate(times.getRise());
	}

	/** The sunset on that day, or null where the sun does not set that day. */
	public Date getSunset() {
		return toDate(times.getSet());
	}

	private static Date toDate(ZonedDateTime time) {
		// A missing event stays null instead of failing.
		return time == null ? null : Date.from(time.toInstant());
	}
}
