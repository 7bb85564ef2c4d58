/*
 * Shows a driver's image files one at a time in a modal dialog, with buttons to step through the
 * list, copy the shown file to a chosen directory, print it or close. The index current into files
 * selects the image. FileManager.getFile turns the driver and the name into a File, which
 * loadImage reads synchronously through a MediaTracker and wraps in a DiscScan panel inside the
 * scroll pane. Panels and buttons are built lazily by their getters, and reloadImage swaps the
 * panel and resets the arrow buttons after each step. The dialog registers with LanguageTranslator
 * on creation and unregisters in dispose.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.Conducteur;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class ImageViewer extends JDialog implements Observer {

	private Conducteur driver = null;
	private Vector<String> files = null;
	/**
	 * Index into files of the shown image; the arrow buttons disable themselves at either end,
	 * which keeps a click from moving it outside 0 to files.size() - 1.
	 */
	private int current = 0;

	/**
	 * File currently displayed; export copies this file, so it is reassigned together with current
	 * on every step.
	 */
	private File currentImage = null;

	private JScrollPane jsp = null;
	private JPanel pnlOptions = null;
	private JPanel pnlImage = null;
	private JButton btnExport = null;
	private JButton btnPrint = null;
	private JButton btnQuit = null;
	private JButton btnNext = null;
	private JButton btnPrevious = null;

	/**
	 * Dispose de la fenêtre et des ses composants
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#ImageViewer.dispose()#");
		// Removes the registration made in the constructor, so the translator no longer holds this
		// dialog once it is closed.
		LanguageTranslator.getInstance().deleteObserver(this);
		super.dispose();
	}

	@Override
	public void update(Observable o, Object arg) {
		TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	public ImageViewer(JFrame main, Conducteur driver, Vector<String> files) {
		super(main);
		TimsLogger.verbose("#ImageViewer()#");
		// Being modal, the dialog blocks its caller until it is disposed.
		setModal(true);

		this.driver = driver;
		this.files = files;

		setBounds(100, 100, 518, 573);
		setTitle(LanguageTranslator.getString("image.viewer"));
		LanguageTranslator.getInstance().addObserver(this);
		// initialize must run after driver and files are set, because building the image panel
		// reads files.get(current); files therefore needs at least one name.
		initialize();
	}

	private void initialize() {
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(getJsp(), BorderLayout.CENTER);
		this.getContentPane().add(getPnlOptions(), BorderLayout.SOUTH);
	}

	private JScrollPane getJsp() {
		if (jsp == null) {
			jsp = new JScrollPane();
			jsp.setViewportView(getPnlImage());
		}
		return jsp;
	}

	private JPanel getPnlImage() {
		if (pnlImage == null) {
			// Runs only while pnlImage is null, which is at construction; later images are
			// installed by reloadImage.
			currentImage = FileManager.getFile(driver, files.get(current));
			pnlImage = new DiscScan(loadImage(currentImage.getAbsolutePath()));
		}
		return pnlImage;
	}

	private JPanel getPnlOptions() {
		if (pnlOptions == null) {
			pnlOptions = new JPanel();
			pnlOptions.setLayout(new FlowLayout());
			// Buttons appear left to right in this order, with the arrows at the two ends.
			pnlOptions.add(getBtnPrevious());
			pnlOptions.add(getBtnExport());
			pnlOptions.add(getBtnPrint());
			pnlOptions.add(getBtnNext());
			pnlOptions.add(getBtnQuit());
		}
		return pnlOptions;
	}

	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton(LanguageTranslator.getString("button.export"));
			btnExport.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The chooser starts in the working directory and accepts only directories,
					// because the copy keeps the image's own file name.
					final JFileChooser choix = new JFileChooser(".");
					choix.setApproveButtonText("Sauvegarder l'image dans");
					choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

					if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
						// The progress dialog is shown before the copy starts and stays up until
						// the copy returns or fails.
						final JDialog progres = new ProgressBarIndetermine(MainFrameTransport
								.getInstance(), LanguageTranslator.getString("download.copy"));
						progres.setVisible(true);
						String cheminSave = choix.getSelectedFile().getAbsolutePath();
						File source = currentImage;
						try {
							// The target path is built with the system path separator, so the copy
							// lands in the chosen directory.
							// The last flag is true only when the system property URL is set.
							Fonctions.copyLocalFile(source, new File(cheminSave + File.separator
									+ currentImage.getName()), System.getProperty("URL") != null);
							// The progress dialog is disposed on success and on failure.
							progres.dispose();
							JOptionPane
									.showMessageDialog(MainFrameTransport.getInstance(),
											LanguageTranslator.getString("download.export.succeed"),
											LanguageTranslator.getString("message.done"),
											JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception ex) {
							ex.printStackTrace();
							progres.dispose();
							JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
									LanguageTranslator.getString("message.copyError"),
									LanguageTranslator.getString("message.numberedError", "0"),
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});
		}
		return btnExport;
	}

	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton(LanguageTranslator.getString("button.print"));
			btnPrint.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					print();
				}
			});
		}
		return btnPrint;
	}

	private void print() {
		Properties props = new Properties();
		props.put("awt.print.paperSize", "a4");
		int dpi[] = { 160, 160, 3 };
		// Requests A4 portrait in monochrome at normal quality, with the origin at the printable
		// area; dpi is passed as the printer resolution array.
		PageAttributes pa = new PageAttributes(PageAttributes.ColorType.MONOCHROME,
				PageAttributes.MediaType.A4, PageAttributes.OrientationRequestedType.PORTRAIT,
				PageAttributes.OriginType.PRINTABLE, PageAttributes.PrintQualityType.NORMAL, dpi);

		PrintJob pJob = getToolkit().getPrintJob(
				MainFrameTransport.getInstance(), "Impression", null, pa);
		// null when the user cancels the print dialog
		if (pJob == null)
			return;
		Graphics pg = pJob.getGraphics();
		// printAll draws the current image panel and its children onto the page graphics;
		// disposing that graphics ends the page before end closes the job.
		getPnlImage().printAll(pg);
		pg.dispose();
		pJob.end();
	}

	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuit;
	}

	private JButton getBtnNext() {
		if (btnNext == null) {
			btnNext = new JButton(">");
			// Disabled when there is nothing after the first image, e.g. with one file current 0
			// equals size - 1.
			if (files.size() == 0 || current == files.size() - 1)
				btnNext.setEnabled(false);
			btnNext.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// No bound check here: the button is disabled at the last index, so a click
					// only comes when current + 1 is valid.
					current = current + 1;
					TimsLogger.debug(current + " de " + (files.size() - 1));
					reloadImage();
				}
			});
		}
		return btnNext;
	}

	private JButton getBtnPrevious() {
		if (btnPrevious == null) {
			btnPrevious = new JButton("<");
			if (files.size() == 0 || current == 0)
				btnPrevious.setEnabled(false);
			btnPrevious.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					current = current - 1;
					TimsLogger.debug(current + " de " + (files.size() - 1));
					reloadImage();
				}
			});
		}
		return btnPrevious;
	}

	private void reloadImage() {
		// currentImage follows current first; pnlImage is replaced only if building the DiscScan
		// succeeds, otherwise the previous panel stays in the viewport.
		currentImage = FileManager.getFile(driver, files.get(current));
		try {
			pnlImage = new DiscScan(loadImage(currentImage.getAbsolutePath()));
		} catch (Exception e) {
			TimsLogger.warn(" getimages : " + e);
		}
		// pnlImage is no longer null, so getPnlImage returns the new panel; setting the viewport
		// again is what makes the scroll pane show it.
		jsp.setViewportView(getPnlImage());
		// Both arrows are recomputed from current: with 3 files, current 1 enables both, current 2
		// disables next, current 0 disables previous.
		if (files.size() == 0 || current == files.size() - 1)
			btnNext.setEnabled(false);
		else
			btnNext.setEnabled(true);

		if (files.size() == 0 || current == 0)
			btnPrevious.setEnabled(false);
		else
			btnPrevious.setEnabled(true);
	}

	/**
	 * Blocks until the toolkit has fully loaded the image, so the logged width and height are
	 * known; on interruption or any other exception it logs and returns null.
	 */
	private Image loadImage(String imageFile) {
		try {
			MediaTracker mTrack = new MediaTracker(this);
			Image image = getToolkit().getImage(imageFile);
			mTrack.addImage(image, 0);
			mTrack.waitForAll();
			TimsLogger.debug(imageFile + " : Width " + image.getWidth(null) + " height "
					+ image.getHeight(null));
			return image;
		} catch (Exception e) {
			TimsLogger.warn(" getimages : " + e);
		}
		return null;
	}

	/**
	 * Same blocking load as the path version, reading from a URL and without the size log.
	 */
	private Image loadImage(URL imageFile) {
		try {
			MediaTracker mTrack = new MediaTracker(this);
			Image image = getToolkit().getImage(imageFile);
			mTrack.addImage(image, 0);
			mTrack.waitForAll();
			return image;
		} catch (Exception e) {
			TimsLogger.warn(" getimages : " + e);
		}
		return null;
	}
}
