/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

/**
 * A parameter of a percept or an action. Its text is Prolog text with no spaces, e.g.
 * availableItem(item1,10,5,1), which the agents take apart.
 */
public abstract class Parameter {

	public abstract String toProlog();

	@Override
	public String toString() {
		return toProlog();
	}

	/** The parameters' texts, separated by commas. */
	static String join(Iterable<Parameter> parameters) {
		StringBuilder text = new StringBuilder();
		for (Parameter parameter : parameters) {
			text.append(text.length() == 0 ? "" : ",").append(parameter.toProlog());
		}
		return text.toString();
	}
}
