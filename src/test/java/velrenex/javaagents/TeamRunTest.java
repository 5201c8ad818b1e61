package velrenex.javaagents;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Runs a team through the start on small scenarios, in the test's working folder. */
class TeamRunTest {

	/** Team A of four on the small map: the coordinator agentA1 sends agentA2 and agentA3 to the shops. */
	private static final String TEAM = """
			all: map(london)
			all: steps(1000)
			all: money(1000)
			all: charge(250)
			all: inFacility(none)
			all: product(item1, 5, [])
			all: shop(shop1, 51.4838, -0.1400, [availableItem(item1,10,5,1)])
			all: shop(shop2, 51.4913, -0.1300, [availableItem(item1,12,5,1)])
			all: workshop(workshop1, 51.4875, -0.1350, 10)
			all: storage(storage1, 51.4913, -0.1400)
			all: chargingStation(charging1, 51.4875, -0.1400)
			all: entity(A1, A, 51.4800, -0.1450, Car)
			all: entity(A2, A, 51.4950, -0.1250, Drone)
			all: entity(A3, A, 51.4838, -0.1350, Motorcycle)
			all: entity(A4, A, 51.4875, -0.1300, Truck)
			agentA1: role(Car, 3, 550, 500, [])
			agentA2: role(Drone, 5, 100, 250, [])
			agentA3: role(Motorcycle, 4, 300, 350, [])
			agentA4: role(Truck, 2, 1000, 1000, [])
			agentA1: lat(51.4800)
			agentA1: lon(-0.1450)
			agentA2: lat(51.4950)
			agentA2: lon(-0.1250)
			agentA3: lat(51.4838)
			agentA3: lon(-0.1350)
			agentA4: lat(51.4875)
			agentA4: lon(-0.1300)
			""";

	/** Both shops report at step 3 and the job is posted from step 4 on. */
	private static final String SHOPS_AND_JOB = """
			step 0
			step 1
			step 2
			step 3
			agentA2: inFacility(shop2)
			agentA3: inFacility(shop1)
			step 4
			agentA2: inFacility(shop2)
			agentA3: inFacility(shop1)
			all: pricedJob(job1, storage1, 4, 500, 300, [item(item1,2)])
			step 5
			agentA2: inFacility(shop2)
			all: pricedJob(job1, storage1, 4, 500, 300, [item(item1,2)])
			""";

	private static final String JOB = "all: pricedJob(job1, storage1, 4, 500, 300, [item(item1,2)])\n";

	/** Runs the start with four agents of this class on the scenario and returns what it printed. */
	private static String run(String agentClass, String scenario) throws Exception {
		return run(agentClass, 4, "coordinator=A1\n", scenario);
	}

	/** Runs the start with this many agents, team settings and scenario, and returns what it printed. */
	private static String run(String agentClass, int numberOfAgents, String settings, String scenario) throws Exception {
		Files.createDirectories(Path.of("osm"));
		Files.copy(Path.of(System.getProperty("basedir"), "run/osm/london.osm"), Path.of("osm/london.osm"),
				StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(Path.of("teamconfigA"), "numberOfAgents=" + numberOfAgents + "\n" + settings);
		String agents = "";
		for (int i = 1; i <= numberOfAgents; i++) {
			agents += "agentA" + i + " A velrenex.javaagents.agents." + agentClass + "\n";
		}
		Files.writeString(Path.of("agents"), agents);
		Files.writeString(Path.of("scenario"), scenario);
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true));
		try {
			Main.main(new String[] { "agents", "scenario" });
		} finally {
			System.setOut(console);
		}
		return output.toString();
	}

	private static void assertPrinted(String output, String line) {
		assertTrue(output.contains(line + "\n"), "missing: " + line);
	}

	@Test
	void theCoordinatorSendsAgentsToTheShopsAndPlansTheJob() throws Exception {
		String output = run("TestAgent", TEAM + SHOPS_AND_JOB);
		assertPrinted(output, "step 1 agentA2 goto facility=shop2");
		assertPrinted(output, "step 1 agentA3 goto facility=shop1");
		assertPrinted(output, "step 2 agentA2 goto facility=shop2");
		assertPrinted(output, "step 3 agentA2 skip");
		assertPrinted(output, "agentA1: Take job!");
		assertPrinted(output, "step 5 agentA2 buy item=item1 amount=2");
	}

	@Test
	void aScriptedAgentPlaysItsScriptThenItsGoals() throws Exception {
		Files.writeString(Path.of("actionconfagentA2"), "goto facility=shop1\nbuy item=item1 amount=2\n");
		// A script that pushes no goal
		Files.writeString(Path.of("actionconfagentA4"), "charge\nskip\n");
		String output;
		try {
			output = run("SmartDebugStreamAgent", TEAM + "step 0\nstep 1\nstep 2\nstep 3\n");
		} finally {
			Files.delete(Path.of("actionconfagentA2"));
			Files.delete(Path.of("actionconfagentA4"));
		}
		assertPrinted(output, "step 0 agentA2 goto facility=shop1");
		assertPrinted(output, "step 1 agentA2 buy item=item1 amount=2");
		// The script has ended: the goal stack goes on with the goto the script pushed
		assertPrinted(output, "step 3 agentA2 goto facility=shop1");
		// Without a script the goal stack acts from the start
		assertPrinted(output, "step 1 agentA3 goto facility=shop1");
		// At the end of a script without a goto the empty goal stack takes over, and the team plays on
		assertPrinted(output, "step 0 agentA4 charge");
		assertPrinted(output, "step 1 agentA4 skip");
		assertPrinted(output, "step 3 agentA4 skip");
	}

	@Test
	void thePerceptLogHoldsEveryPerceptOfTheRun() throws Exception {
		long start = System.currentTimeMillis();
		run("SmartDebugStreamAgent", TEAM + "step 0\nstep 1\nagentA2: pricedJob(job1, storage1, 1, 500, 300, [item(item1,2)])\n");
		Path log = Files.find(Path.of("perceptlog"), 2, (path, attributes) -> path.endsWith("agentA2-1")
				&& attributes.lastModifiedTime().toMillis() >= start - 1000).findFirst().get();
		String percepts = Files.readString(log);
		assertTrue(percepts.contains("<percept name=\"step\"><parameter>1</parameter></percept>"));
		assertTrue(percepts.endsWith("<parameter>[item(item1,2)]</parameter></percept>\n\n \n"));
	}

	/**
	 * In simulation 1 agentA2 buys the job's items and reports them once the job is gone; in
	 * simulation 2 it carries nothing and must buy again. The team log keeps both simulations.
	 */
	@Test
	void aNewSimulationPlansFromScratchAndTheTeamLogKeepsTheOldOne() throws Exception {
		Files.createDirectories(Path.of("teamlog"));
		String output = run("TestAgent", 4, "coordinator=A1\nlog=true\n", TEAM + SHOPS_AND_JOB
				+ "step 6\nagentA2: lastActionResult(successful)\nagentA2: lastActionParam(item=item1 amount=2)\n"
				+ "agentA2: item(item1,2)\nstep 7\nagentA2: lastActionResult(successful)\n"
				+ "agentA2: lastActionParam(facility=storage1)\nagentA2: item(item1,2)\n" + SHOPS_AND_JOB);
		assertPrinted(output.substring(output.indexOf("agentA1: New simulation!")), "step 5 agentA2 buy item=item1 amount=2");
		Path log = Files.list(Path.of("teamlog")).max(Comparator.comparing(path -> path.toFile().lastModified())).get();
		assertTrue(Files.readString(log).split("Simulation:").length > 2);
	}

	/**
	 * Team mode with eight agents and agentA2, the fastest, as coordinator: it sends itself to
	 * shop2, and its sub-team delivers job1 after the other sub-team's job2 has gone.
	 */
	@Test
	void theTeamModeCoordinatorHandlesEverySubTeamAndStillActs() throws Exception {
		String job1 = "all: pricedJob(job1, storage1, 4, 500, 300, [item(item1,1)])\n";
		String output = run("SmartDebugStreamAgent", 8, "teamMode=true\nagentsPerTeam=4\ncoordinator=A2\n", TEAM
				+ "all: entity(A5, A, 51.4800, -0.1450, Car)\nall: entity(A6, A, 51.4838, -0.1350, Motorcycle)\n"
				+ "all: entity(A7, A, 51.4838, -0.1350, Motorcycle)\nall: entity(A8, A, 51.4875, -0.1300, Truck)\n"
				+ "agentA5: role(Car, 3, 550, 500, [])\nagentA6: role(Motorcycle, 4, 300, 350, [])\n"
				+ "agentA7: role(Motorcycle, 4, 300, 350, [])\nagentA8: role(Truck, 2, 1000, 1000, [])\n"
				+ "agentA5: lat(51.4800)\nagentA5: lon(-0.1450)\nagentA6: lat(51.4838)\nagentA6: lon(-0.1350)\n"
				+ "agentA7: lat(51.4838)\nagentA7: lon(-0.1350)\nagentA8: lat(51.4875)\nagentA8: lon(-0.1300)\n"
				+ SHOPS_AND_JOB.replace("step 5\n", "all: pricedJob(job2, storage1, 4, 500, 300, [item(item1,2)])\nstep 5\n")
						.replace("all: pricedJob(job1, storage1, 4, 500, 300, [item(item1,2)])\n", job1)
				+ "step 6\nagentA2: inFacility(shop2)\nagentA2: lastActionResult(successful)\n"
				+ "agentA2: lastActionParam(item=item1 amount=1)\nagentA2: item(item1,1)\n" + job1
				+ "step 7\nagentA2: inFacility(storage1)\nagentA2: item(item1,1)\n" + job1);
		assertPrinted(output, "step 2 agentA2 goto facility=shop2");
		assertPrinted(output, "step 4 agentA3 buy item=item1 amount=2");
		assertPrinted(output, "step 5 agentA2 buy item=item1 amount=1");
		assertPrinted(output, "step 7 agentA2 deliver_job job=job1");
	}

	/**
	 * agentA2 buys the job's items at step 4. At step 5, low on charge, it detours through the
	 * charging station on its way to the storage; it charges from step 6 and the job is gone from
	 * step 8.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "TestAgent", "SmartDebugStreamAgent" })
	void aChargeInProgressOutlastsTheJob(String agentClass) throws Exception {
		String output = run(agentClass, TEAM + SHOPS_AND_JOB.replace("step 5\n", "step 5\n"
				+ "agentA2: lastActionResult(successful)\nagentA2: lastActionParam(item=item1 amount=2)\nagentA2: charge(50)\n")
				+ "step 6\nagentA2: inFacility(charging1)\nagentA2: charge(50)\n" + JOB
				+ "step 7\nagentA2: inFacility(charging1)\nagentA2: charge(100)\n" + JOB
				+ "step 8\nagentA2: inFacility(charging1)\nagentA2: charge(150)\n"
				+ "step 9\nagentA2: inFacility(charging1)\nagentA2: charge(200)\n");
		assertPrinted(output, "step 5 agentA2 goto facility=charging1");
		assertPrinted(output, "step 6 agentA2 charge");
		assertPrinted(output, "agentA2: agent is recharging");
		assertPrinted(output, "step 8 agentA2 charge");
		assertPrinted(output, "step 9 agentA2 charge");
	}

	/**
	 * agentA2 is sent to buy item1 at shop2, which lists item2 first and has no item1 in stock
	 * until step 7; no other shop sells item1. It waits at shop2 and buys once item1 is back.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "TestAgent", "SmartDebugStreamAgent" })
	void aBuyWaitsAtTheShopForTheWantedItem(String agentClass) throws Exception {
		String shop2 = "all: shop(shop2, 51.4913, -0.1300, [availableItem(item2,12,0,1), availableItem(item1,12,%d,10)])\n";
		String scenario = TEAM.replace("[availableItem(item1,10,5,1)]", "[availableItem(item2,10,5,1)]")
				.replace("all: shop(shop2, 51.4913, -0.1300, [availableItem(item1,12,5,1)])\n", "")
				+ SHOPS_AND_JOB + "step 6\nagentA2: inFacility(shop2)\n" + JOB + "step 7\nagentA2: inFacility(shop2)\n" + JOB;
		String output = run(agentClass, scenario.replaceAll("(step [0-6])\n", "$1\n" + shop2.formatted(0))
				.replace("step 7\n", "step 7\n" + shop2.formatted(5)));
		assertPrinted(output, "step 6 agentA2 skip");
		assertPrinted(output, "step 7 agentA2 buy item=item1 amount=2");
	}

	/** Five shops and four agents: every agent is sent to a shop, and one shop is left over. */
	@ParameterizedTest
	@ValueSource(strings = { "TestAgent", "SmartDebugStreamAgent" })
	void withMoreShopsThanAgentsEveryAgentGoesToAShop(String agentClass) throws Exception {
		String shops = "all: shop(shop3, 51.4850, -0.1380, [availableItem(item1,12,5,1)])\n"
				+ "all: shop(shop4, 51.4900, -0.1420, [availableItem(item1,12,5,1)])\n"
				+ "all: shop(shop5, 51.4860, -0.1320, [availableItem(item1,12,5,1)])\n";
		String output = run(agentClass, TEAM + shops + "step 0\nstep 1\nstep 2\n");
		assertPrinted(output, "agentA1: There are more shops than agents!");
		for (String agent : new String[] { "agentA1", "agentA2", "agentA3", "agentA4" }) {
			assertTrue(output.contains("step 2 " + agent + " goto facility=shop"), agent);
		}
	}

	/**
	 * item1 has volume 100, so the team of a Drone (1 unit), a Motorcycle (3), a small Car (1)
	 * and a small Truck (1) carries six units. Two item3 of three item1 each fit: agentA3 brings
	 * the item1 of both to the Drone at the workshop. Twenty item1 do not fit.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "TestAgent", "SmartDebugStreamAgent" })
	void theCoordinatorPlansOnlyWhatTheTeamCanCarry(String agentClass) throws Exception {
		String team = TEAM.replace("product(item1, 5, [])", "product(item1, 100, [])\nall: product(item3, 100, [consumed(item1,3)])")
				.replace("role(Car, 3, 550,", "role(Car, 3, 100,").replace("role(Truck, 2, 1000,", "role(Truck, 2, 100,");
		String output = run(agentClass, team + SHOPS_AND_JOB.replace("[item(item1,2)]", "[item(item3,2)]"));
		assertPrinted(output, "step 4 agentA2 goto facility=workshop1");
		assertPrinted(output, "step 4 agentA3 buy item=item1 amount=3");

		output = run(agentClass, team + SHOPS_AND_JOB.replace("[item(item1,2)]", "[item(item1,20)]"));
		assertPrinted(output, "agentA1: Job cannot be completed!");
		assertFalse(output.contains(" buy item="));
	}
}
