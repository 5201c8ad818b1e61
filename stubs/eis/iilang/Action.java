/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

/** The one action an agent answers in a step, e.g. goto with the parameter facility=shop1. */
public class Action extends Container {

	public Action(String name, Parameter... parameters) {
		super(name, parameters);
	}
}
