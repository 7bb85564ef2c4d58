/*
 * Queues files for upload and sends them one by one, showing the current file in a small
 * undecorated dialog. getInstance creates and starts a single shared instance whose run only hides
 * the dialog. add appends a FileToTransfer to waitingFiles and, when the queue was empty, calls
 * restart on the caller's own thread. restart drains the queue there, blocking until it is empty.
 * Each entry gets one fileTransfer attempt, a multipart POST that succeeds only when the reply's
 * last line starts with "ok", and is then dropped whatever the outcome. The dialog, its two labels
 * and the queue are shared state, the dialog and labels being built lazily.
 */
package transpo.system.util;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;

public class CopyOfCopyFileServeur2 extends Thread {

	/**
	 * Shared instance, created and started by the first call to getInstance.
	 */
	private static CopyOfCopyFileServeur2 instance = null;

	public static CopyOfCopyFileServeur2 getInstance() {
		if (instance == null) {
			instance = new CopyOfCopyFileServeur2();
			instance.start();
		}
		return instance;
	}

	private JDialog dialog = null;

	private JLabel name = null;

	private JLabel status = null;

	/**
	 * The head entry stays in the queue while it transfers, so an add made meanwhile sees a
	 * non-empty queue and does not start a second drain.
	 */
	private Vector<FileToTransfer> waitingFiles = null;

	public CopyOfCopyFileServeur2() {
		this.waitingFiles = new Vector<FileToTransfer>();

	}

	/**
	 * Only builds the dialog if needed and hides it; the upload work happens in restart, on
	 * whichever thread calls add.
	 */
	public void run() {
		TimsLogger.verbose("#run : " + SwingUtilities.isEventDispatchThread());
		this.getDialog().setVisible(false);
	}

	/**
	 * Built once, placed at the screen origin (0, 0), and hidden until restart shows it.
	 */
	private JDialog getDialog() {
		if (this.dialog == null) {
			this.dialog = new JDialog(MainFrameTransport.getInstance());
			this.dialog.setUndecorated(true);
			this.dialog.setPreferredSize(new Dimension(100, 25));
			this.dialog.setLocation(0, 0);
			this.dialog.getContentPane().add(this.getLblStatus());
			this.dialog.getContentPane().add(this.getLblName());
			this.dialog.setVisible(false);
		}
		return this.dialog;
	}

	private JLabel getLblName() {
		if (this.name == null) {
			this.name = new JLabel("...");
			this.name.setPreferredSize(new Dimension(75, 25));
		}
		return this.name;
	}

	private JLabel getLblStatus() {
		if (this.status == null) {
			this.status = new JLabel("W");
			this.status.setPreferredSize(new Dimension(25, 25));
		}
		return this.status;
	}

	public void setPercent(int percentage) {
	}

	public void add(File file, String uploadURL, boolean delete) {
		add(new FileToTransfer(file, uploadURL, delete));
	}

	/**
	 * Wakes the queue only on a transition from empty to non-empty; otherwise the running restart
	 * loop picks up the new entry.
	 */
	public void add(FileToTransfer file) {
		boolean shouldWakeUp = false;

		if (this.waitingFiles.size() == 0)
			shouldWakeUp = true;

		this.waitingFiles.add(file);

		if (shouldWakeUp)
			wakeUp();
	}

	private void wakeUp() {
		TimsLogger.verbose("#wakeUp : " + SwingUtilities.isEventDispatchThread());
		this.restart();
	}

	/**
	 * Shows the dialog while the queue is drained. The status label reads "T" during a transfer
	 * and "O" for one second after a success, then returns to "W" with the name reset to "...".
	 */
	public void restart() {
		this.getDialog().setVisible(true);

		// An entry leaves the queue after one attempt; a failing one is logged and dropped from
		// the queue, and its file is left on disk.
		while (this.waitingFiles.size() != 0) {

			// Reads the head without removing it; it is removed only after its attempt.
			FileToTransfer toTransfer = this.waitingFiles.get(0);
			this.getLblStatus().setText("T");
			this.getLblName().setText(toTransfer.getFile().getName());
			if (this.fileTransfer(toTransfer)) {
				try {
					this.getLblStatus().setText("O");
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.waitingFiles.remove(0);
				this.getLblStatus().setText("W");
				this.getLblName().setText("...");
			} else {
				this.waitingFiles.remove(0);
				this.getLblStatus().setText("W");
				this.getLblName().setText("...");
			}
		}
		this.getDialog().setVisible(false);
	}

	/**
	 * Returns true only when the last line of the reply starts with "ok". A bad URL string, an I/O
	 * error or any other exception is printed and gives false.
	 */
	private boolean fileTransfer(FileToTransfer toTransfer) {
		TimsLogger.debug("Transferring " + toTransfer.getFile().getName());
		long start = Transport.ps.startAbsoluteTime();
		try {
			StringBuffer random = getRandomString();
			// The URL is parsed from the stored string for each attempt, so a malformed one throws
			// and ends up in the catch.
			URL u = new URL(toTransfer.getUploadURL());
			URLConnection c = u.openConnection();
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setUseCaches(false);
			c.setRequestProperty("Connection", "Keep-Alive");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + random);
			DataOutputStream toServer = new DataOutputStream(c.getOutputStream());
			toServer.writeBytes("--" + random + "\r\n");
			toServer.writeBytes(getHead(toTransfer.getFile().getName()));
			uploadFileStream(toTransfer.getFile(), toServer);
			toServer.writeBytes("\r\n--" + random + "--\r\n\r\n");
			toServer.flush();
			toServer.close();

			TimsLogger.verbose("6Transferring " + toTransfer.getFile().getName());

			BufferedReader fromServer = new BufferedReader(new InputStreamReader(c.getInputStream()));

			TimsLogger.verbose("7Transferring " + toTransfer.getFile().getName());

			String lastLine = "";
			String line = null;
			while ((line = fromServer.readLine()) != null) {
				lastLine = line;
				TimsLogger.verbose(line + "\n");
			}

			if (lastLine.startsWith("ok")) {
				TimsLogger.info("Le script PHP à l'adresse " + toTransfer.getUploadURL() + " s'est executé avec succès");
				// The file is deleted only when the entry was queued with delete set.
				if (toTransfer.isDelete()) {
					TimsLogger.debug("On supprime le fichier " + toTransfer.getFile().getAbsolutePath());
					toTransfer.getFile().delete();
				}
				return true;
			}
			TimsLogger.warn("Le script PHP à l'adresse " + toTransfer.getUploadURL() + " a échoué");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Transport.ps.endAbsoluteTime(PerformanceScanner.PROCESS, "download done", start);
			return false;
		}
	}

	/**
	 * Random boundary marker for the multipart body
	 */
	private StringBuffer getRandomString() {
		StringBuffer sbRan = new StringBuffer(11);
		StringBuffer alphaNum = new StringBuffer();
		alphaNum.append("1234567890abcdefghijklmnopqrstuvwxyz");
		for (int i = 0; i < 11; i++) {
			int num = (int) ((Math.random() * (alphaNum.length() - 1)));
			sbRan.append(alphaNum.charAt(num));
		}
		return sbRan;
	}

	/**
	 * Streams the file in 1 KB chunks; the byte count is local here, not kept in a field.
	 */
	private void uploadFileStream(File f, DataOutputStream dOut) throws FileNotFoundException, IOException {
		byte[] byteBuff = (byte[]) null;
		FileInputStream fis = null;
		try {
			int numBytes = 0;
			int uploadedLength = 0;
			long fileLength = f.length();
			byteBuff = new byte[1024];
			fis = new FileInputStream(f);
			while (-1 != (numBytes = fis.read(byteBuff))) {
				dOut.write(byteBuff, 0, numBytes);
				uploadedLength += numBytes;
				TimsLogger.verbose(uploadedLength + " " + fileLength);
				setPercent((int) (uploadedLength / fileLength));
			}
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				TimsLogger.warn(e.getMessage());
			}
			byteBuff = (byte[]) null;
		}
	}

	/**
	 * The file name is inserted into the header as-is, with Content-Disposition before
	 * Content-Type.
	 */
	private String getHead(String fileName) {
		return "Content-Disposition: form-data; name=\"File\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
	}

	/**
	 * Queue entry holding the file, the upload URL as a string and whether to delete the file
	 * after a successful upload.
	 */
	class FileToTransfer {
		private File file = null;

		private boolean delete = false;

		private String uploadURL = null;

		public FileToTransfer(File file, String uploadURL, boolean delete) {
			super();
			this.file = file;
			this.uploadURL = uploadURL;
			this.delete = delete;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public String getUploadURL() {
			return uploadURL;
		}

		public void setUploadURL(String uploadURL) {
			this.uploadURL = uploadURL;
		}

		public boolean isDelete() {
			return delete;
		}

		public void setDelete(boolean delete) {
			this.delete = delete;
		}
	}

}
