/*
 * Stand-in for the agent toolkit's data classes (apltk.interpreter.data), which no registry here
 * serves: the called members only.
 */
package apltk.interpreter.data;

/** A message between agents; its value is the belief it carries. */
public class Message {
	public final Object value;

	public Message(Object value) {
		this.value = value;
	}
}
