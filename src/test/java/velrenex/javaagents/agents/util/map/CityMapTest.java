/*
 * Builds the city map from the copied London file and compares road and air durations for the same
 * pair of points.
 */
package velrenex.javaagents.agents.util.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CityMapTest {

	@Test
	void roadRoutesFollowTheStreetsAndAirRoutesFlyStraight() throws Exception {
		Files.createDirectories(Path.of("osm"));
		// CityMap reads osm/<mapName>.osm relative to the working folder, so the test copies the
		// file there first.
		Files.copy(Path.of(System.getProperty("basedir"), "run/osm/london.osm"), Path.of("osm/london.osm"),
				StandardCopyOption.REPLACE_EXISTING);
		CityMap cityMap = new CityMap("london", 0.001, 2.0e-4);
		Location from = new Location(-0.145, 51.480);
		Location to = new Location(-0.135, 51.4875);

		// Along the street grid: 0.010 + 0.0075 degrees, 18 cells
		Route road = cityMap.getNewRoute(from, to, Set.of("road"));
		// 18 cells at 5 cells per step is 3.6, rounded up to 4. At 3 cells per step it is exactly
		// 6.
		assertEquals(4, road.getRouteDuration(5));
		assertEquals(6, road.getRouteDuration(3));
		// Straight: 0.0125 degrees, 13 cells
		Route air = cityMap.getNewRoute(from, to, Set.of("air"));
		// 13 cells divided by 5 is 2.6, which rounds up to 3.
		assertEquals(3, air.getRouteDuration(5));
		assertEquals(5, air.getRouteDuration(3));
	}
}
