package velrenex.javaagents;

import gameserver.GameServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Starts a team: java velrenex.javaagents.Main <agents> <scenario>, in the run folder. The agents
 * file has one agent a line, "name team class" (e.g. agentA1 A velrenex.javaagents.agents.TestAgent),
 * "#" starts a comment. Each step every agent is stepped once, in file order, and its action goes
 * to the game server; the run ends when the server's scenario ends.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(args[1]);
		LinkedList<Agent> agents = createAgents(args[0], server);
		while (server.nextStep()) {
			for (Agent agent : agents) {
				server.performAction(agent.getName(), agent.step());
			}
		}
	}

	/** Creates the agents by class name and joins each to the environment and to its team. */
	static LinkedList<Agent> createAgents(String file, GameServer server) throws Exception {
		LinkedList<Agent> agents = new LinkedList<Agent>();
		Map<String, Map<String, Agent>> teams = new HashMap<String, Map<String, Agent>>();
		for (String line : Files.readAllLines(Path.of(file))) {
			String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
			if (fields.length == 3) {
				Agent agent = (Agent) Class.forName(fields[2]).getConstructor(String.class, String.class)
						.newInstance(fields[0], fields[1]);
				teams.computeIfAbsent(fields[1], team -> new LinkedHashMap<String, Agent>()).put(fields[0], agent);
				agents.add(agent);
			}
		}
		for (Agent agent : agents) {
			agent.join(server, teams.get(agent.getTeam()));
		}
		return agents;
	}
}
