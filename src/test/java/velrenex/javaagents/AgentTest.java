/*
 * Checks two behaviours of Agent: delivery of beliefs between teammates, and removing beliefs
 * while looping over the belief base. The messaging test builds its agents through
 * Main.createAgents, so that team membership comes from an agents file.
 */
package velrenex.javaagents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import apltk.interpreter.data.LogicBelief;
import apltk.interpreter.data.Message;

class AgentTest {

	/**
	 * getMessages empties the agent's queue, so this helper consumes the messages. A second call
	 * returns nothing until new messages arrive.
	 */
	private static List<String> predicates(Agent agent) {
		List<String> predicates = new LinkedList<String>();
		for (Message message : agent.getMessages()) {
			predicates.add(((LogicBelief) message.value).getPredicate());
		}
		return predicates;
	}

	@Test
	void messagesReachTheirReceiversAndBroadcastsTheWholeTeam() throws Exception {
		Files.writeString(Path.of("agents"), "agentA1 A velrenex.javaagents.agents.TestAgent\n"
				+ "agentA2 A velrenex.javaagents.agents.TestAgent\n"
				+ "agentA3 A velrenex.javaagents.agents.TestAgent\n"
				+ "agentB1 B velrenex.javaagents.agents.TestAgent\n");
		// Passing a null server works because join only stores it, and nothing here calls step or
		// getAllPercepts.
		LinkedList<Agent> agents = Main.createAgents("agents", null);
		Agent a1 = agents.get(0);

		a1.sendMessage(new LogicBelief("gotoShop", "facility=shop1"), "agentA2");
		a1.broadcastBelief(new LogicBelief("Car", "Car", "3"));

		assertEquals(List.of("gotoShop", "Car"), predicates(agents.get(1)));
		assertEquals(List.of("Car"), predicates(agents.get(2)));
		// broadcastBelief skips the sender, and agentB1 is in team B, so neither of them receives
		// anything.
		assertEquals(List.of(), predicates(a1));
		assertEquals(List.of(), predicates(agents.get(3)));
		// Each message is delivered once
		assertEquals(List.of(), predicates(agents.get(1)));
	}

	@Test
	void beliefsCanBeRemovedWhileLoopingOverTheBeliefBase() {
		Agent agent = new velrenex.javaagents.agents.TestAgent("agentA1", "A");
		agent.addBelief(new LogicBelief("plan1", "job1"));
		agent.addBelief(new LogicBelief("plan2", "job1"));
		agent.addBelief(new LogicBelief("shop1", "shop1"));
		List<String> seen = new LinkedList<String>();
		for (LogicBelief belief : agent.getBeliefBase()) {
			seen.add(belief.getPredicate());
			if (belief.getPredicate().startsWith("plan")) {
				agent.removeBeliefs(belief.getPredicate());
			}
		}
		// The loop walks over a snapshot of the copy-on-write list, so it still reaches plan2 and
		// shop1 after plan1 is removed.
		assertEquals(List.of("plan1", "plan2", "shop1"), seen);
		assertEquals(1, agent.getBeliefBase().size());
		assertTrue(agent.getBeliefBase().iterator().next().getPredicate().equals("shop1"));
	}
}
