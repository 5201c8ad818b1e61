/*
 * Stand-in for the EIS interface library (eis.iilang), which no registry here serves: the called
 * members only.
 */
package eis.iilang;

/** One thing an agent perceives in a step: a name and its parameters, e.g. charge(250). */
public class Percept extends Container {

	public Percept(String name, Parameter... parameters) {
		super(name, parameters);
	}

	/** The percept as XML, for the percept log. */
	public String toXML() {
		StringBuilder xml = new StringBuilder("<percept name=\"" + escape(getName()) + "\">");
		for (Parameter parameter : getParameters()) {
			xml.append("<parameter>").append(escape(parameter.toProlog())).append("</parameter>");
		}
		return xml.append("</percept>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
