/*
 * Wraps a plain string and returns it unchanged both as log text and as the screen object.
 */
package transpo.system.util.messaging;

public class StringMessage implements Message {

	String message = null;
	
	public StringMessage(String message){
		this.message = message;
	}

	@Override
	public String getReadableString() {
		return message;
	}

	@Override
	public Object getScreenObject() {
		return message;
	}

}
