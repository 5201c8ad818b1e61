/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

/** A number. A whole number prints without ".0", so new Integer(p.toProlog()) reads it. */
public class Numeral extends Parameter {
	private final double value;

	public Numeral(double value) {
		this.value = value;
	}

	@Override
	public String toProlog() {
		if (value == Math.rint(value)) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}
}
