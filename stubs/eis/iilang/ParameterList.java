/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/** A list such as [availableItem(item1,10,5,1),availableItem(item2,5,3,1)]. */
public class ParameterList extends Parameter implements Iterable<Parameter> {
	private final LinkedList<Parameter> parameters;

	public ParameterList(Parameter... parameters) {
		this.parameters = new LinkedList<Parameter>(Arrays.asList(parameters));
	}

	public boolean isEmpty() {
		return parameters.isEmpty();
	}

	@Override
	public Iterator<Parameter> iterator() {
		return parameters.iterator();
	}

	@Override
	public String toProlog() {
		return "[" + join(parameters) + "]";
	}
}
