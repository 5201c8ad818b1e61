package velrenex.javaagents;

import apltk.interpreter.data.LogicBelief;
import apltk.interpreter.data.Message;

import eis.iilang.Action;
import eis.iilang.Percept;

import gameserver.GameServer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A team member. Each step the start calls step() once and hands the returned action to the
 * environment. The agent keeps a belief base and trades beliefs with the teammates it is joined to.
 */
public abstract class Agent {
	private String name;
	private String team;
	private GameServer environment;
	/** The agents of this team by name, this one included. */
	private Map<String, Agent> teammates;
	private LinkedList<Message> messages = new LinkedList<Message>();
	/**
	 * Iterators see the base as it was when they started, so beliefs can be removed while looping
	 * over it.
	 */
	private Collection<LogicBelief> beliefs = new CopyOnWriteArrayList<LogicBelief>();

	public Agent(String name, String team) {
		this.name = name;
		this.team = team;
	}

	/** Returns this step's action. */
	public abstract Action step();

	public abstract void handlePercept(Percept p);

	/** Joins the agent to the environment and to its team. */
	public void join(GameServer environment, Map<String, Agent> teammates) {
		this.environment = environment;
		this.teammates = teammates;
	}

	public String getName() {
		return name;
	}

	public String getTeam() {
		return team;
	}

	public void println(Object obj) {
		System.out.println(name + ": " + obj);
	}

	/** This agent's percepts for the current step; each is also handed to handlePercept. */
	public Collection<Percept> getAllPercepts() {
		Collection<Percept> percepts = environment.getAllPercepts(name);
		for (Percept p : percepts) {
			handlePercept(p);
		}
		return percepts;
	}

	public Collection<LogicBelief> getBeliefBase() {
		return beliefs;
	}

	public void addBelief(LogicBelief belief) {
		beliefs.add(belief);
	}

	public void removeBeliefs(String predicate) {
		beliefs.removeIf(belief -> belief.getPredicate().equals(predicate));
	}

	/** The receiver gets its own copy of the belief, as over a network. */
	public void sendMessage(LogicBelief belief, String receiver) {
		teammates.get(receiver).messages.add(new Message(new LogicBelief(belief.getPredicate(), belief.getParameters())));
	}

	/** Sends the belief to every other agent of the team. */
	public void broadcastBelief(LogicBelief belief) {
		for (String receiver : teammates.keySet()) {
			if (!receiver.equals(name)) {
				sendMessage(belief, receiver);
			}
		}
	}

	/** The messages that have arrived since the last call. */
	public Collection<Message> getMessages() {
		Collection<Message> arrived = messages;
		messages = new LinkedList<Message>();
		return arrived;
	}
}
