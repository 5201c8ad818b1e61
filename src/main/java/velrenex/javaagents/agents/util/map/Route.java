package velrenex.javaagents.agents.util.map;

import java.util.List;

/**
 * A route through a list of points. Its length is counted in cells along the points.
 */
public class Route {
	private final int length;

	Route(List<Location> points, double cellSize) {
		double distance = 0;
		for (int i = 1; i < points.size(); i++) {
			distance += points.get(i - 1).distance(points.get(i));
		}
		length = (int) Math.ceil(distance / cellSize);
	}

	/** Steps the route takes at the given speed in cells per step, rounded up. */
	public int getRouteDuration(int speed) {
		return (int) Math.ceil((double) length / speed);
	}
}
