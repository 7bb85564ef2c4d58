/*
 * Dialog that lists the file names returned by DriverCardProperty.getFailedCard and lets the user
 * either queue the selected files for reading or delete them. Both actions resolve each name under
 * Transport.savePath. The constructor builds the layout and shows the dialog itself, so callers
 * only create it.
 */
package transpo.system.ui.views;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardProperty;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.reader.FileReadManager;

public class DialogFailedCard extends JDialog {

	private JPanel jContentPane = null;
	
	private String[] list = null;
	
	private JList listeLog = null;
	
	private JPanel pnlBtn = null;
	
	private JButton btnQuit = null;
	
	private JButton btnSave = null;
	
	private JButton btnDelete = null;
	
	private JScrollPane jspList = null;

	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogFailedCard.dispose()#");
		super.dispose();
	}
	
	/**
	 * setVisible(true) is called here, after initialize, so the dialog appears fully built as soon
	 * as it is constructed.
	 */
	public DialogFailedCard(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogFailedCard()#");
		initialize();
		setVisible(true);
	}
	
	/**
	 * Reads the names on the first call and returns the same array afterwards.
	 */
	public String[] getList() {
		if(list == null) {
			list = DriverCardProperty.getFailedCard();
		}
		return list;
	}

	
	private void initialize() {
		setTitle(LanguageTranslator.getString("menu.driver.failedCard"));
		this.setSize(270, 290);
		this.setLocationRelativeTo(getParent());
		this.setContentPane(getJContentPane());
	}

	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			((BorderLayout) jContentPane.getLayout()).setVgap(5);
			((BorderLayout) jContentPane.getLayout()).setHgap(5);
			jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
			jContentPane.add(getJspList(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	
	private JList getListeFailedCard() {
		if (listeLog == null) {
			// The JList is built from that array once, so its contents are fixed for the life of
			// the dialog.
			listeLog = new JList(getList());
		}
		return listeLog;
	}

	
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnSave(), null);
			pnlBtn.add(getBtnDelete(), null);
			pnlBtn.add(getBtnQuit(), null);
		}
		return pnlBtn;
	}

	
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuit;
	}

	
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton(LanguageTranslator.getString("button.load"));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					readFile();
				}
			});
		}
		return btnSave;
	}

	
	private JButton getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = new JButton(LanguageTranslator.getString("button.delete"));
			btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteFile();
				}
			});
		}
		return btnDelete;
	}

	
	private JScrollPane getJspList() {
		if (jspList == null) {
			jspList = new JScrollPane();
			jspList.setViewportView(getListeFailedCard());
		}
		return jspList;
	}

	
	private void readFile() {
		Vector<File> toRead = new Vector<File>();
		// JList allows multiple selection by default, so several files can be handled at once;
		// with no selection nothing is queued.
		for(Object tmp : getListeFailedCard().getSelectedValues()) {
			// Each selected name is resolved under Transport.savePath, then all files are queued
			// for reading in a single call.
			toRead.add(new File(Transport.savePath, tmp.toString()));
		}
		FileReadManager.getInstance().queueFiles(toRead);
	}
	
	private void deleteFile() {
		// Each selected name is resolved under Transport.savePath and deleted, and each deletion
		// is logged first.
		for(Object tmp : getListeFailedCard().getSelectedValues()) {
			TimsLogger.verbose("#DialogFailedCard# delete "+ tmp);
			new File(Transport.savePath, tmp.toString()).delete();
		}
	}

}
