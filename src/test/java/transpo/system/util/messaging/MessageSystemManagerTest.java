/*
 * Checks that MessageSystemManager, at API level, sends errors and warnings by SMTP. Each test
 * opens a loopback ServerSocket on a port the system chooses and runs receiveOne on a daemon
 * thread as a one-session SMTP receiver. It then points the mail settings at that receiver through
 * system properties. The manager is called between setMessageLevel(API_LEVEL) and a finally block
 * that restores the client level, the debug flag and the current company, and clears admin.mail.
 * The test then waits for the recorded session and looks for the recipients, subject and body in
 * it.
 */
package transpo.system.util.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Societe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import transpo.system.Transport;

/**
 * In server mode an error goes by mail to the administrator, here to an SMTP receiver of the
 * test's own on a free local port.
 */
public class MessageSystemManagerTest {

	@Test
	public void serverErrorIsMailedToTheAdministrator() throws Exception {
		// Capacity 1 is enough because receiveOne serves one connection and queues exactly one
		// text, either the session or a failure message.
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		// Port 0 takes any free port, and the loopback address keeps the receiver local; closing
		// the socket at the end of the try also ends an accept still waiting.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread smtp = new Thread(() -> receiveOne(server, received));
			// A daemon thread still blocked in accept does not keep the JVM running after the
			// tests.
			smtp.setDaemon(true);
			smtp.start();
			// The properties are set before the manager is called so that its mail is sent to this
			// receiver.
			System.setProperty("mail.smtp.host", server.getInetAddress().getHostAddress());
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			System.setProperty("mail.from", "tims@localhost");
			System.setProperty("admin.mail", "admin@localhost");
			BddTransport.getInstance().societeCourante = new Societe("Transports Test", "messages_test");
			int debug = Transport.debug;
			// Debug is cleared because the second test shows that nothing is mailed in debug mode.
			Transport.debug = 0;
			MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
			try {
				MessageSystemManager.error(null, "Import impossible", "Fichier");
			} finally {
				MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
				Transport.debug = debug;
				BddTransport.getInstance().societeCourante = null;
				System.clearProperty("admin.mail");
			}
			// poll returns null after 10 seconds with no session, and the next assertion reports
			// that.
			String mail = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no mail arrived", mail);
			// The session text holds the client's commands as well as the DATA lines, so both the
			// envelope recipient and the Subject header can be checked.
			assertTrue(mail, mail.contains("RCPT TO:<admin@localhost>"));
			assertTrue(mail, mail.contains("Subject: Erreur TIMS SERVEUR : Transports Test"));
			assertTrue(mail, mail.contains("Fichier Import impossible"));
		}
	}

	/**
	 * A warning goes to the company's address too when msm.sendToUser is 1; in debug mode nothing
	 * is mailed.
	 */
	@Test
	public void serverWarningReachesTheCompanyWhenAskedAndNoMailInDebug() throws Exception {
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread smtp = new Thread(() -> receiveOne(server, received));
			smtp.setDaemon(true);
			smtp.start();
			System.setProperty("mail.smtp.host", server.getInetAddress().getHostAddress());
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			System.setProperty("mail.from", "tims@localhost");
			System.setProperty("admin.mail", "admin@localhost");
			// With 1, the company's address is added as a second recipient, checked below.
			System.setProperty("msm.sendToUser", "1");
			BddTransport.getInstance().societeCourante = new Societe(0, "Transports Test", "TT", "messages_test", null, null,
					"office@localhost", null, null, null, 0, null, null, null, null);
			int debug = Transport.debug;
			MessageSystemManager.setMessageLevel(MessageSystemManager.API_LEVEL);
			try {
				Transport.debug = 1;
				// Had this debug warning been mailed, its session would be the only one recorded,
				// and the checks for the second warning would fail.
				MessageSystemManager.warning(null, "En debug", "Fichier");
				Transport.debug = 0;
				MessageSystemManager.warning(null, "Carte presque pleine", "Fichier");
			} finally {
				MessageSystemManager.setMessageLevel(MessageSystemManager.CLIENT_LEVEL);
				Transport.debug = debug;
				BddTransport.getInstance().societeCourante = null;
				System.clearProperty("admin.mail");
				System.clearProperty("msm.sendToUser");
			}
			String mail = received.poll(10, TimeUnit.SECONDS);
			assertNotNull("no mail arrived", mail);
			assertTrue(mail, mail.contains("RCPT TO:<admin@localhost>"));
			assertTrue(mail, mail.contains("RCPT TO:<office@localhost>"));
			assertTrue(mail, mail.contains("Subject: Avertissement TIMS SERVEUR : Transports Test"));
			assertTrue(mail, mail.contains("Fichier Carte presque pleine"));
		}
	}

	/** Takes one SMTP session and queues its commands and data as one text. */
	public static void receiveOne(ServerSocket server, BlockingQueue<String> received) {
		// Only one connection is accepted; the socket closes when the session ends.
		try (Socket client = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream raw = client.getOutputStream();
			// Autoflush sends each reply at once, because every reply ends in \r\n and its newline
			// triggers the flush.
			PrintStream out = new PrintStream(raw, true, "UTF-8");
			StringBuilder session = new StringBuilder();
			// The client waits for this 220 greeting before its first command.
			out.print("220 localhost\r\n");
			String line;
			// data is true from DATA up to the lone "." line; the message lines in between get no
			// reply.
			boolean data = false;
			while ((line = in.readLine()) != null) {
				session.append(line).append('\n');
				if (data) {
					if (line.equals(".")) {
						data = false;
						out.print("250 queued\r\n");
					}
				} else if (line.startsWith("DATA")) {
					data = true;
					out.print("354 go on\r\n");
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					break;
				} else {
					// EHLO, MAIL FROM, RCPT TO and any other command get 250 without being
					// checked.
					out.print("250 ok\r\n");
				}
			}
			// The whole session is queued only once it ends, so the test waits until then.
			received.add(session.toString());
		} catch (Exception e) {
			// A failure is queued as text so the test gets a value whose content shows the error
			// in the assertion message.
			received.add("receiver failed: " + e);
		}
	}
}
