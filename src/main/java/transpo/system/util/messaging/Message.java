package transpo.system.util.messaging;

/**
 * Two renderings of one message, chosen by MessageSystemManager's message level.
 */
public interface Message {
	
	/**
	 * Cette methode est appelée dans le cas où le process de log est en mode API
	 * Il devrait utiliser cette methode pour envoyer des mails, systémes, etc ...
	 */
	public String getReadableString();
	
	/**
	 * Cette methode est appelée dans le cas où le process est en mode Cliennt
	 * Il devrait renvoyer un message "user friendly" et "lisible" (JLabel, JTextPanel, mais surement pas une libraire d'icone)
	 */
	public Object getScreenObject();

}
