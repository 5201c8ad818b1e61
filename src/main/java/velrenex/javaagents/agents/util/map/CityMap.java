package velrenex.javaagents.agents.util.map;

import com.graphhopper.GHRequest;
import com.graphhopper.GraphHopper;
import com.graphhopper.config.Profile;
import com.graphhopper.util.PointList;

import java.util.LinkedList;
import java.util.Set;

/**
 * The city map, read from the OpenStreetMap file osm/<mapName>.osm in the working folder. Ground
 * roles route by road through GraphHopper; drones fly straight.
 */
public class CityMap {
	private final double cellSize;
	private final double proximity;
	private final GraphHopper hopper = new GraphHopper();

	/**
	 * cellSize is the length of one cell in degrees; two locations closer than proximity are the
	 * same place.
	 */
	public CityMap(String mapName, double cellSize, double proximity) {
		this.cellSize = cellSize;
		this.proximity = proximity;
		hopper.setOSMFile("osm/" + mapName + ".osm");
		hopper.setGraphHopperLocation("osm/" + mapName + "-gh");
		// The graph is kept in memory only.
		hopper.setStoreOnFlush(false);
		hopper.setProfiles(new Profile("car").setVehicle("car").setWeighting("shortest").setTurnCosts(false));
		hopper.importOrLoad();
	}

	/** A road route with the permission "road", otherwise ("air") a straight line. */
	public Route getNewRoute(Location from, Location to, Set<String> perms) {
		LinkedList<Location> points = new LinkedList<Location>();
		points.add(from);
		if (from.distance(to) >= proximity) {
			if (perms.contains("road")) {
				PointList path = hopper.route(new GHRequest(from.lat, from.lon, to.lat, to.lon).setProfile("car"))
						.getBest().getPoints();
				for (int i = 0; i < path.size(); i++) {
					points.add(new Location(path.getLon(i), path.getLat(i)));
				}
			}
			points.add(to);
		}
		return new Route(points, cellSize);
	}
}
