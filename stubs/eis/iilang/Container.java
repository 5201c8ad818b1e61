/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

import java.util.Arrays;
import java.util.LinkedList;

/** A name with parameters: the common part of a percept and an action. */
class Container {
	private final String name;
	private final LinkedList<Parameter> parameters;

	Container(String name, Parameter... parameters) {
		this.name = name;
		this.parameters = new LinkedList<Parameter>(Arrays.asList(parameters));
	}

	public String getName() {
		return name;
	}

	public LinkedList<Parameter> getParameters() {
		return parameters;
	}
}
