/*
 * Stand-in for org.evdevia.util.datetime.UtcTimestamp of the maker's util library, which no registry
 * serves; written from tm2jdbc's callers. An instant as UTC milliseconds plus the offset, in
 * minutes, of the time zone it was given in. It parses the lexical forms of xsd:dateTime, xsd:date
 * and xsd:time (a time alone falls on 1970-01-01; no zone means UTC) and prints an xsd:dateTime.
 */
package org.evdevia.util.datetime;

import java.io.Serializable;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtcTimestamp implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Pattern LEXICAL = Pattern.compile(
			"(-?\\d{4,}-\\d{2}-\\d{2})?(T)?(\\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?)?(Z|[+-]\\d{2}:\\d{2})?");

	private final long utcMillis;
	private final int tzOffset;

	public UtcTimestamp(long utcMillis, int tzOffset) {
		this.utcMillis = utcMillis;
		this.tzOffset = tzOffset;
	}

	public UtcTimestamp(String lexical) throws ParseException {
		Matcher m = lexical == null ? null : LEXICAL.matcher(lexical.trim());
		if (m == null || !m.matches() || (m.group(1) == null && m.group(3) == null)
				|| (m.group(1) != null && m.group(3) != null) != (m.group(2) != null))
			throw new ParseException("Not an xsd:dateTime, xsd:date or xsd:time: " + lexical, 0);
		try {
			ZoneOffset offset = m.group(4) == null ? ZoneOffset.UTC : ZoneOffset.of(m.group(4));
			LocalDate date = m.group(1) == null ? LocalDate.EPOCH : LocalDate.parse(m.group(1));
			LocalTime time = m.group(3) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(3));
			this.utcMillis = LocalDateTime.of(date, time).toInstant(offset).toEpochMilli();
			this.tzOffset = offset.getTotalSeconds() / 60;
		} catch (DateTimeException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	public Long getUtcMillis() {
		return utcMillis;
	}

	public int getTzOffset() {
		return tzOffset;
	}

	@Override
	public String toString() {
		return Instant.ofEpochMilli(utcMillis).atOffset(ZoneOffset.ofTotalSeconds(tzOffset * 60))
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(utcMillis) * 31 + tzOffset;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UtcTimestamp))
			return false;
		UtcTimestamp other = (UtcTimestamp) obj;
		return utcMillis == other.utcMillis && tzOffset == other.tzOffset;
	}
}
