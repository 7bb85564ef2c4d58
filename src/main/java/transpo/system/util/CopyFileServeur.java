/*
 * Uploads one file to a URL as a single-part multipart/form-data request on its own thread and
 * records the outcome in flags that other threads poll through isDone, isSuccess and processed.
 * The constructor fixes the part's file name and the byte total. run writes the opening boundary,
 * the part header from getHead and the file bytes through uploadFileStream, which advances
 * uploadedLength for processed, then the closing boundary. It then reads the whole reply and
 * counts the upload as successful only when the last line starts with "ok". Success may delete the
 * file; failure shows an error dialog. MainFrameTransport.copying is raised on entry and lowered
 * on exit on every path, because run catches all exceptions.
 */
package transpo.system.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * This class perform the copy to server operation
 * @version 1.0
 */
public class CopyFileServeur extends Thread {

	/**
	 * File to send; may be null, in which case run sends no body and only reads the server reply.
	 */
	private File file = null;

	private String finalName = null;

	private URL uploadURL = null;

	/**
	 * Fixed at construction: the file's length then, or 0 when there is no file.
	 */
	private long totalFilesLength = 0;

	/**
	 * Already send length
	 */
	private long uploadedLength = 0;

	/**
	 * Becomes true only when the reply's last line starts with "ok".
	 */
	private boolean success = false;

	/**
	 * Set once the reply has been read or an exception was caught, so a poller can tell that run
	 * has finished with the transfer.
	 */
	private boolean done = false;

	/**
	 * Default constructor
	 * @param file the file to send
	 * @param finalName the final name to give to the file
	 * @param uploadURL the url to send to
	 */
	public CopyFileServeur(File file, String finalName, URL uploadURL) {
		this.file = file;
		// Falls back to the file's own name only when no name is given and a file exists; with
		// both null, finalName stays null.
		this.finalName = ((finalName == null && file != null) ? file.getName() : finalName) ;
		this.uploadURL = uploadURL;
		totalFilesLength = 0;
		if(file != null)
			totalFilesLength += this.file.length();
	}

	/**
	 * Random boundary marker for the multipart body
	 */
	private StringBuffer getRandomString() {
		// Builds an 11-character boundary from the alphabet; each index is (int)(random * 35), so
		// it lies in 0..34.
		StringBuffer sbRan = new StringBuffer(11);
		StringBuffer alphaNum = new StringBuffer();
		alphaNum.append("1234567890abcdefghijklmnopqrstuvwxyz");
		for (int i = 0; i < 11; i++) {
			int num = (int) ((Math.random() * (alphaNum.length() - 1)));
			sbRan.append(alphaNum.charAt(num));
		}
		return sbRan;
	}

	public int processed() {
		// Gives a whole percentage, for example 512 of 2048 bytes is 25. When totalFilesLength is
		// 0 (no file or an empty file), it gives 100 once done and 0 before.
		if (totalFilesLength == 0)
			return done ? 100 : 0;
		// Multiplying by 100 before the integer division keeps the fraction; 1000 of 3000 bytes
		// gives 33.
		return (int) ((uploadedLength * 100) / totalFilesLength);
	}

	/**
	 * Copies the file in 1 KB chunks, adding each chunk's byte count to the shared uploadedLength
	 * so that processed shows progress while the copy runs.
	 */
	private void uploadFileStream(File f, DataOutputStream dOut) throws FileNotFoundException, IOException {
		byte[] byteBuff = (byte[]) null;
		FileInputStream fis = null;
		try {
			int numBytes = 0;
			byteBuff = new byte[1024];
			fis = new FileInputStream(f);
			while (-1 != (numBytes = fis.read(byteBuff))) {
				dOut.write(byteBuff, 0, numBytes);
				uploadedLength += numBytes;
			}
		} finally {
			try {
				// Runs even when a write fails, so the input file is closed on both paths.
				fis.close();
			} catch (Exception e) {
				TimsLogger.warn(e.getMessage());
				e.printStackTrace();
			}
			byteBuff = (byte[]) null;
		}
	}

	private String getHead() throws UnsupportedEncodingException {
		TimsLogger.debug("#Cfs.getHeader" + Fonctions.hexify(finalName.getBytes()) + " => " + finalName);
		// The name is URL-encoded as UTF-8, so "my file.txt" is sent as "my+file.txt".
		return  "Content-Type: application/octet-stream; charset=utf-8\r\n" +
	    		"Content-Disposition: form-data; name=\"File\"; filename=\"" +
	    		URLEncoder.encode(finalName, "UTF-8") +
	    		"\"\r\n\r\n";
	}

	/**
	 * {@inheritDoc}
	 */
	public void run() {
		long start = Transport.ps.startAbsoluteTime();
		// Counter of running copies, lowered at the end of run.
		MainFrameTransport.copying++;
		try {
			StringBuffer random = getRandomString();
			URL u = this.uploadURL;
			URLConnection c = u.openConnection();
			c.setReadTimeout(0); // A timeout of zero is interpreted as an infinite timeout
			if (file != null) {
				TimsLogger.debug("Cfs# add file" + file.getAbsolutePath());
				c.setDoOutput(true);
				c.setDoInput(true);
				c.setUseCaches(false);
				c.setRequestProperty("Connection", "Keep-Alive");
				// The same random string has to appear here and in the body delimiters, or the
				// server cannot split the part.
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + random);
				DataOutputStream toServer = new DataOutputStream(c.getOutputStream());

				toServer.writeBytes("--" + random + "\r\n");
				toServer.writeBytes(getHead());
				uploadFileStream(file, toServer);
				toServer.writeBytes("\r\n--" + random + "--\r\n\r\n");
				toServer.flush();
				toServer.close();
				TimsLogger.debug("Cfs# end transfer " + file.getAbsolutePath());
			}

			// Reading the reply completes the request; only the last line is kept for the "ok"
			// test.
			BufferedReader fromServer = new BufferedReader(new InputStreamReader(c.getInputStream()));
			String lastLine = "";
			String line = null;
			while ((line = fromServer.readLine()) != null) {
				lastLine = line;
				TimsLogger.debug(line + "\n");
			}
			this.done = true;
			if (lastLine.startsWith("ok")) {
				this.success = true;
				TimsLogger.debug("#Cfs.run()# Le script PHP à l'adresse " + uploadURL + " s'est executé avec succès");
				// Deletion defaults to on when the URL system property is set;
				// file.deleteAfterTransfer overrides this, and only the value "1" turns it on.
				boolean delete = (System.getProperty("URL") != null);
				if (System.getProperty("file.deleteAfterTransfer") != null)
					delete = System.getProperty("file.deleteAfterTransfer").equals("1");
				if (file != null && delete) {
					// With debug above 1, the file is kept even when deletion was requested.
					if (Transport.debug > 1) {
						TimsLogger.debug("#Cfs.run()# On doit supprimer le fichier " + file.getAbsolutePath() + " mais version debug>1, on le laisse");
					} else {
						TimsLogger.debug("#Cfs.run()# delete " + file.getAbsolutePath());
						if (!file.delete())
							TimsLogger.warn("#Cfs.run()# delete returns false " + file.getAbsolutePath());
					}
				}
			} else { //Failed upload
				TimsLogger.warn("#Cfs.run()# Le script PHP à l'adresse " + uploadURL + " a échoué");

				// The dialog is posted to the Swing event thread, because run executes on this
				// upload thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("transfer.serverUnreachable"),
								LanguageTranslator.getString("message.numberedError", "311"), JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		} catch (Exception e) {
			// An exception leaves success false and shows no dialog; only the log records it.
			TimsLogger.error("#Cfs# exception in run "+e.getMessage());
			e.printStackTrace();
			this.done = true;
		}
		Transport.ps.endAbsoluteTime(PerformanceScanner.PROCESS, "download done", start);
		MainFrameTransport.copying--;
		TimsLogger.verbose("CPS.run()", "Fin du transfert.");
	}

	public boolean isDone() {
		return done;
	}

	public boolean isSuccess() {
		return success;
	}
}
