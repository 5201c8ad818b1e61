/*
 * Stand-in for the agent toolkit's data classes (apltk.interpreter.data), which no registry here
 * serves: the called members only.
 */
package apltk.interpreter.data;

import java.util.Arrays;
import java.util.Collection;

/** Something an agent believes, kept in its belief base or sent to its teammates. */
public class LogicBelief extends Literal {

	public LogicBelief(String predicate, String... parameters) {
		super(predicate, Arrays.asList(parameters));
	}

	public LogicBelief(String predicate, Collection<String> parameters) {
		super(predicate, parameters);
	}
}
