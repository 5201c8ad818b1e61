/*
 * Stand-in for the agent toolkit's data classes (apltk.interpreter.data), which no registry here
 * serves: the called members only.
 */
package apltk.interpreter.data;

import java.util.Collection;
import java.util.Vector;

/** A predicate with string parameters: the common part of a belief and a goal. */
class Literal {
	private final String predicate;
	private final Vector<String> parameters;

	Literal(String predicate, Collection<String> parameters) {
		this.predicate = predicate;
		this.parameters = new Vector<String>(parameters);
	}

	public String getPredicate() {
		return predicate;
	}

	public Vector<String> getParameters() {
		return parameters;
	}

	/** The predicate, then its parameters, e.g. buy(item1,2,none,facility=workshop1). */
	@Override
	public String toString() {
		return predicate + "(" + String.join(",", parameters) + ")";
	}
}
