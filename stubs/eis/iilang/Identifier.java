/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

/** A name, such as shop1 or Drone, or an action's parameter text such as facility=shop1. */
public class Identifier extends Parameter {
	private final String value;

	public Identifier(String value) {
		this.value = value;
	}

	@Override
	public String toProlog() {
		return value;
	}
}
