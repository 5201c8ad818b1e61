/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

import java.util.Arrays;

/** A function such as availableItem(item1,10,5,1). */
public class Function extends Parameter {
	private final String name;
	private final Parameter[] parameters;

	public Function(String name, Parameter... parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	@Override
	public String toProlog() {
		return name + "(" + join(Arrays.asList(parameters)) + ")";
	}
}
