/*
 * Represents a WGS84 position as nullable northing, easting and altitude values, and converts it
 * to and from a text form of space-separated tokens, each a number followed by N, E or A. valueOf
 * parses that form and toString writes it, so a point round-trips through text. equals and
 * hashCode compare all three fields and treat two nulls as equal.
 */
package org.evdevia.tm2jdbc.util.types;

import java.io.Serializable;

public class Wgs84Point3D implements Serializable {
	private static final long serialVersionUID = 8065296691491351045L;

	private Double northing;
	private Double easting;
	private Double altitude;

	public Double getNorthing() {
		return northing;
	}

	public void setNorthing(Double northing) {
		this.northing = northing;
	}

	public Double getEasting() {
		return easting;
	}

	public void setEasting(Double easting) {
		this.easting = easting;
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Combines the same three fields that equals compares, counting null as 0, so equal points
	 * always get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((altitude == null) ? 0 : altitude.hashCode());
		result = prime * result + ((easting == null) ? 0 : easting.hashCode());
		result = prime * result + ((northing == null) ? 0 : northing.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Wgs84Point3D other = (Wgs84Point3D) obj;
		if (altitude == null) {
			if (other.altitude != null)
				return false;
		}
		else if (!altitude.equals(other.altitude))
			return false;
		if (easting == null) {
			if (other.easting != null)
				return false;
		}
		else if (!easting.equals(other.easting))
			return false;
		if (northing == null) {
			if (other.northing != null)
				return false;
		}
		else if (!northing.equals(other.northing))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// For northing 48.2, easting 16.3 and altitude 170 this gives 48.2N 16.3E 170.0A, and
		// valueOf parses that back. Without an altitude the A token is left off.
		String res = northing.toString() + "N " + easting.toString() + "E";
		if (altitude != null) {
			res = res + " " + altitude.toString() + "A";
		}
		return res;
	}

	public static Wgs84Point3D valueOf(String value) {
		String[] parts = value.split(" ");
		Wgs84Point3D point = new Wgs84Point3D();
		boolean hasNorthing = false;
		boolean hasEasting = false;
		boolean hasAltitude = false;

		// Tokens are sorted by their last letter. Tokens ending in none of N, E or A are skipped
		// silently, including the empty ones left by repeated spaces. The number before the letter
		// goes through Double.valueOf, so a malformed number throws NumberFormatException.
		for (String p : parts) {
			p = p.trim();
			if (p.endsWith("N")) {
				if (hasNorthing) {
					throw new IllegalArgumentException("The String [" + value + "] is not a legal WGS84 coordinate: too many northing values");
				}
				point.setNorthing(Double.valueOf(p.substring(0, p.length() - 1)));
				hasNorthing = true;
			}
			else if (p.endsWith("E")) {
				if (hasEasting) {
					throw new IllegalArgumentException("The String [" + value + "] is not a legal WGS84 coordinate: too many easting values");
				}
				point.setEasting(Double.valueOf(p.substring(0, p.length() - 1)));
				hasEasting = true;
			}
			else if (p.endsWith("A")) {
				if (hasAltitude) {
					throw new IllegalArgumentException("The String [" + value + "] is not a legal WGS84 coordinate: too many altitude values");
				}
				point.setAltitude(Double.valueOf(p.substring(0, p.length() - 1)));
				hasAltitude = true;
			}
		}
		// Altitude is optional, but both northing and easting must be present, so 16.3E on its own
		// is rejected.
		if (!hasNorthing || !hasEasting) {
			throw new IllegalArgumentException("The String [" + value + "] is not a legal WGS84 coordinate: northing or easting not specified");
		}
		return point;
	}
}
