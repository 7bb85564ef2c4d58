/*
 * Routes information, error and warning messages according to the static messageLevel. At
 * API_LEVEL they are only logged, and errors and warnings are also mailed when Transport.debug is
 * 0. At any other level they are shown through a SynchronizedMessage parented on the main frame by
 * default. String overloads wrap text in a StringMessage, and the short overloads supply the
 * matching JOptionPane type and a null icon. showConfirm runs a SynchronizedOptionDialog and
 * returns its option.
 */
package transpo.system.util.messaging;

import fr.bradevio.data.BddTransport;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.mail.MailSender;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.sync.SynchronizedMessage;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;

public class MessageSystemManager {

	public static final int CLIENT_LEVEL = 1;
	
	public static final int API_LEVEL = 2;
	
	/**
	 * Shared by every call in the process; any value other than API_LEVEL, not only CLIENT_LEVEL,
	 * takes the on-screen path.
	 */
	private static int messageLevel = CLIENT_LEVEL;
	
	/**
	 * No range check is made, and the new level applies to every later message call.
	 */
	public static void setMessageLevel(int messageLevel){
		MessageSystemManager.messageLevel = messageLevel;
	}
	
	/**
	 * @see JOptionPane
	 * 
	 */
	public static void information(Component parent, Message message, String title){
		information(parent,message,title,JOptionPane.INFORMATION_MESSAGE,null);
	}
	
	public static void information(Component parent, String message, String title){
		information(parent,new StringMessage(message),title,JOptionPane.INFORMATION_MESSAGE,null);
	}
	
	/**
	 * @see JOptionPane
	 */
	public static void information(Component parent, Message message, String title, int type, Icon icon){
		switch(MessageSystemManager.messageLevel){
		// In API mode information is only logged at info level; no dialog and no mail are
		// produced.
		case API_LEVEL : TimsLogger.info("#MsM.information# "+message.getReadableString());
						 break;
		// A null parent falls back to the main frame instance, and a type of -1 is replaced by the
		// default for this kind of message.
		default : if(parent == null) parent = MainFrameTransport.getInstance();  
				  if(type == -1) type = JOptionPane.INFORMATION_MESSAGE;
				  TimsLogger.debug("#MsM.information# on envoie une information sur l'écran ("+message.getReadableString()+")");
				  (new SynchronizedMessage(parent,message,title, type, icon)).run();
				  break;		
		}
	}
	
	/**
	 * @see JOptionPane
	 */
	public static void error(Component parent, Message message, String title){
		error(parent,message,title,JOptionPane.ERROR_MESSAGE,null);
	}
	
	public static void error(Component parent, String message, String title){
		error(parent,new StringMessage(message),title,JOptionPane.ERROR_MESSAGE,null);
	}
	
	/**
	 * @see JOptionPane
	 */
	public static void error(Component parent, Message message, String title, int type, Icon icon){
		switch(MessageSystemManager.messageLevel){
		case API_LEVEL : TimsLogger.error(message.getReadableString());
						 if(Transport.debug == 0){
							// Declared outside the try block so the catch can list the recipients
							// gathered before a failure.
							ArrayList<String> to = new ArrayList<String>();
							try{
							 // Recipients are the admin.mail property or a built-in default, then
							 // admin.mail.sup if set, then the company mail only when it is
							 // non-empty and msm.sendToUser is "1"; with msm.sendToUser unset the
							 // list holds one or two admin addresses.
							 to.add(System.getProperty("admin.mail","admin@mail.example"));
							 if(System.getProperty("admin.mail.sup")!=null)
								 to.add(System.getProperty("admin.mail.sup"));
							 String mail = BddTransport.getInstance().getCompany().getMail();
						 	 if(mail!=null && !mail.equals("") && (System.getProperty("msm.sendToUser","0").equals("1")))
							 	to.add(BddTransport.getInstance().getCompany().getMail());
							 MailSender ms = new MailSender();
							 // The subject is a fixed prefix plus the company name, and the body
							 // is the title followed by the readable text.
							 ms.sendMessage(to, "Erreur TIMS SERVEUR : " + BddTransport.getInstance().getCompany().getNomSociete(), title+" "+message.getReadableString(), null, false);
							}catch(Exception ex){
								// Any failure while reading the company or sending is caught and
								// logged with recipients joined by ";", so a mail problem never
								// reaches the caller.
								String dest = "";
				        		for(String mail : to)
				        			dest += mail+";";
				        		TimsLogger.warn("#MsM.error# Impossible d'envoyer le mail <"+message.getReadableString()+"> to  "+dest+" : "+ex.getMessage());
								ex.printStackTrace();
							}
						 }	
				  break;
		default : if(parent == null) parent = MainFrameTransport.getInstance(); 
		  		  if(type == -1) type = JOptionPane.ERROR_MESSAGE;
	  		  	  TimsLogger.debug("#MsM.error# on envoie une erreur sur l'écran ("+message.getReadableString()+")");
	  		  	  (new SynchronizedMessage(parent,message,title, type, icon)).run();
	  		  	  break;		
		}
		
	}

	/**
	 * @see JOptionPane
	 */
	public static void warning(Component parent, Message message, String title){
		warning(parent, message, title, JOptionPane.WARNING_MESSAGE, null);
	}
	
	public static void warning(Component parent, String message, String title){
		warning(parent, new StringMessage(message), title, JOptionPane.WARNING_MESSAGE, null);
	}
	
	/**
	 * @see JOptionPane
	 */ 
	public static void warning(Component parent, Message message, String title, int type, Icon icon){
		switch(MessageSystemManager.messageLevel){
		// The log line records when debug is non-zero, which is exactly when the mail below is
		// skipped.
		case API_LEVEL : TimsLogger.warn("#MsM.warning# "+message.getReadableString()+((Transport.debug==0)?"":" debug is ON, don't send mail"));
						 if(Transport.debug == 0){//on n'envoie pas le mail si l'on est en developpement
							try{
								ArrayList<String> to = new ArrayList<String>();
								 to.add(System.getProperty("admin.mail","admin@mail.example"));
								 if(System.getProperty("admin.mail.sup")!=null)
									 to.add(System.getProperty("admin.mail.sup"));
								 String mail = BddTransport.getInstance().getCompany().getMail();
								 if(mail!=null && !mail.equals("") && (System.getProperty("msm.sendToUser","0").equals("1")))
									 to.add(BddTransport.getInstance().getCompany().getMail());
								MailSender ms = new MailSender();
								ms.sendMessage(to, "Avertissement TIMS SERVEUR : " + BddTransport.getInstance().getCompany().getNomSociete(), title+" "+message.getReadableString(), null, false);
							}catch(Exception ex){
								TimsLogger.warn("#MsM.warning# Impossible d'envoyer le mail <"+message.getReadableString()+"> "+ex.getMessage());
							}
						 }	
				  break;
		default : if(parent == null) parent = MainFrameTransport.getInstance();  
		  		  if(type == -1) type = JOptionPane.WARNING_MESSAGE;
		  		  TimsLogger.debug("#MsM.warning# on envoie un avertissement sur l'écran ("+title+" : "+message.getReadableString()+")");
		  		  (new SynchronizedMessage(parent,message,title, type, icon)).run();
		  		  break;		
		}
		
	}
	
	/**
	 * @see SynchronizedOptionDialog
	 */
	public static int showConfirm(Component parent, Object message, String title) {
		// run is called before getOption so the returned value reflects the dialog outcome; the
		// parent argument is not used here.
		SynchronizedOptionDialog sod = new SynchronizedOptionDialog(message, title);
		sod.run();
		return sod.getOption();
	}
	
	
	public static int showOption(Component parent, Object message, String title) {
		
		return 0;
	}
}
