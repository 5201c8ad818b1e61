package velrenex.javaagents.agents.util.map;

/**
 * A point on the city map, in degrees.
 */
public class Location {
	final double lon;
	final double lat;

	public Location(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	/** Straight-line distance in degrees. */
	double distance(Location other) {
		return Math.sqrt(Math.pow(lon - other.lon, 2) + Math.pow(lat - other.lat, 2));
	}
}
