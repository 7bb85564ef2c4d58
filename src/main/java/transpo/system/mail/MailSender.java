package transpo.system.mail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import transpo.system.TimsLogger;

/**
 * Sends mails through an SMTP server. The server and the sender come from the settings (system
 * properties, for example from the config file) that javax.mail reads itself: mail.smtp.host
 * (default localhost), mail.smtp.port (default 25) and mail.from (default the user at this host).
 */
public class MailSender {

	/**
	 * Sends one mail to every address of to.
	 *
	 * @param to the recipients
	 * @param subject the subject
	 * @param body the text, HTML when html is true
	 * @param attachments files joined to the mail, or null
	 * @param html whether body is HTML
	 */
	public void sendMessage(List<String> to, String subject, String body, List<File> attachments, boolean html)
			throws MessagingException, IOException {
		// A new session is made on each call, so a change to the mail.* properties applies to the
		// next mail.
		Session session = Session.getInstance(System.getProperties());
		MimeMessage message = new MimeMessage(session);
		// With no argument, the sender comes from mail.from, or the user at this host.
		message.setFrom();
		for (String address : to) {
			// A malformed address throws before anything is sent; an empty list makes
			// Transport.send fail because there is no recipient.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());

		MimeBodyPart text = new MimeBodyPart();
		if (html) {
			text.setContent(body, "text/html; charset=UTF-8");
		} else {
			text.setText(body, "UTF-8");
		}
		MimeMultipart content = new MimeMultipart();
		content.addBodyPart(text);
		if (attachments != null) {
			for (File file : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(file);
				// The name is encoded so that non-ASCII file names survive in the MIME header.
				part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", null));
				content.addBodyPart(part);
			}
		}
		message.setContent(content);

		Transport.send(message);
		TimsLogger.debug("#MailSender.sendMessage# sent <" + subject + "> to " + to);
	}
}
