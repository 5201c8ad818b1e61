/*
 * Stand-in for the agent toolkit's data classes (apltk.interpreter.data), which no registry here
 * serves: the called members only.
 */
package apltk.interpreter.data;

import java.util.Arrays;
import java.util.Collection;

/** A goal on an agent's goal stack, e.g. goto(facility=shop1). */
public class LogicGoal extends Literal {

	public LogicGoal(String predicate, String... parameters) {
		super(predicate, Arrays.asList(parameters));
	}

	public LogicGoal(String predicate, Collection<String> parameters) {
		super(predicate, parameters);
	}
}
