/*
 * Stand-in for the game server, a host this machine lacks. It does not simulate the game: it hands
 * each agent the percepts that a scenario file writes for the current step and prints every action
 * it receives back.
 */
package gameserver;

import eis.iilang.Action;
import eis.iilang.Function;
import eis.iilang.Identifier;
import eis.iilang.Numeral;
import eis.iilang.Parameter;
import eis.iilang.ParameterList;
import eis.iilang.Percept;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Scenario format, one line each: "#" starts a comment; "step N" starts the block of step N;
 * "agentA1: charge(250)" or "all: map(london)" gives a percept to one agent or to all of them.
 * Lines before the first step are sent at every step. Blocks run in file order, so a block with a
 * lower N than the one before is a new simulation. A percept is written as name(parameters) with
 * names, numbers, [..] lists and f(..) functions; the server adds step(N) itself.
 */
public class GameServer {
	/** Lines as [agent or "all", percept text]. */
	private final LinkedList<String[]> everyStep = new LinkedList<String[]>();
	private final LinkedList<LinkedList<String[]>> blocks = new LinkedList<LinkedList<String[]>>();
	private final LinkedList<Integer> stepNumbers = new LinkedList<Integer>();
	private int block = -1;

	private String text;
	private int pos;

	public GameServer(String scenario) throws IOException {
		LinkedList<String[]> lines = everyStep;
		for (String line : Files.readAllLines(Path.of(scenario))) {
			if (line.contains("#")) {
				line = line.substring(0, line.indexOf("#"));
			}
			line = line.trim();
			if (line.matches("step\\s+\\d+")) {
				stepNumbers.add(Integer.parseInt(line.substring(4).trim()));
				lines = new LinkedList<String[]>();
				blocks.add(lines);
			} else if (!line.isEmpty()) {
				int idx = line.indexOf(":");
				lines.add(new String[] { line.substring(0, idx).trim(), line.substring(idx + 1).trim() });
			}
		}
	}

	/** Moves on to the next block; false when the scenario has ended. */
	public boolean nextStep() {
		return ++block < blocks.size();
	}

	/** The agent's percepts for the current step, step(N) first. */
	public Collection<Percept> getAllPercepts(String agent) {
		LinkedList<Percept> percepts = new LinkedList<Percept>();
		percepts.add(new Percept("step", new Numeral(stepNumbers.get(block))));
		LinkedList<String[]> lines = new LinkedList<String[]>(everyStep);
		lines.addAll(blocks.get(block));
		for (String[] line : lines) {
			if (line[0].equals("all") || line[0].equals(agent)) {
				percepts.add(parsePercept(line[1]));
			}
		}
		return percepts;
	}

	/** Records the action by printing it, e.g. "step 3 agentA2 goto facility=shop1". */
	public void performAction(String agent, Action action) {
		StringBuilder line = new StringBuilder("step " + stepNumbers.get(block) + " " + agent + " " + action.getName());
		for (Parameter parameter : action.getParameters()) {
			line.append(" ").append(parameter.toProlog());
		}
		System.out.println(line);
	}

	private Percept parsePercept(String percept) {
		text = percept;
		int idx = text.indexOf("(");
		if (idx == -1) {
			return new Percept(text);
		}
		pos = idx + 1;
		return new Percept(text.substring(0, idx).trim(), parseParameters(')'));
	}

	/** Parses parameters up to and including the closing bracket. */
	private Parameter[] parseParameters(char close) {
		LinkedList<Parameter> parameters = new LinkedList<Parameter>();
		skipSpaces();
		if (text.charAt(pos) == close) {
			pos++;
		} else {
			do {
				parameters.add(parseParameter());
				skipSpaces();
			} while (text.charAt(pos++) == ',');
		}
		return parameters.toArray(new Parameter[0]);
	}

	private Parameter parseParameter() {
		skipSpaces();
		if (text.charAt(pos) == '[') {
			pos++;
			return new ParameterList(parseParameters(']'));
		}
		int start = pos;
		while (pos < text.length() && "(),[]".indexOf(text.charAt(pos)) == -1) {
			pos++;
		}
		String word = text.substring(start, pos).trim();
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			return new Function(word, parseParameters(')'));
		}
		if (word.matches("-?\\d+(\\.\\d+)?")) {
			return new Numeral(Double.parseDouble(word));
		}
		return new Identifier(word);
	}

	private void skipSpaces() {
		while (Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}
}
