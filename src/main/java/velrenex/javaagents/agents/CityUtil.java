package velrenex.javaagents.agents;

import eis.iilang.Action;
import eis.iilang.Identifier;

/**
 * Builds the actions the agents send to the game server.
 */
public class CityUtil {

	public static Action action(String name) {
		return new Action(name);
	}

	/**
	 * The parameter is one string such as "facility=shop1" or "item=item1 amount=2". The server
	 * reports it back as lastActionParam.
	 */
	public static Action action(String name, String param) {
		return new Action(name, new Identifier(param));
	}
}
