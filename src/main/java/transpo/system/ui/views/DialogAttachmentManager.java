/*
 * Finds stored attachments of drivers, vehicles, employee obligations and interventions whose data
 * matches the search text, lists them in a table, and copies them into a folder the user picks.
 * The search button and every filter checkbox call reload. reload queries each checked kind with
 * the text, looks up the owning driver or vehicle, and swaps in a new table model with rows of
 * document name, owner text and source path. Export runs on a worker thread. It first shows a
 * directory chooser on the event thread through GetFile, then saveFile copies all rows, or only
 * the selected ones, behind a progress dialog. Components live in fields that their getters create
 * on first call.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverAttachment;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.VehicleAttachment;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.modele.TMAttachmentManager;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class DialogAttachmentManager extends JDialog {

	/**
	 * Column indexes into each row array; they follow the order reload fills it in: document name,
	 * owner text, source path.
	 */
	private static final int NAME_COLUMN = 0;
	private static final int DIR_COLUMN = 1;
	private static final int URL_COLUMN = 2;
	private JTextField txtSearchField = null;
	private JButton btnSearch = null;
	private JTable tblResult = null;
	private JScrollPane jspResult = null;
	private JPanel pnlFilter = null;
	private JCheckBox cbDriver = null;
	private JCheckBox cbVehicle = null;
	private JCheckBox cbIntervention = null;
	private JCheckBox cbObligation = null;
	private JPanel pnlBtn = null;
	private JButton btnExport = null;
	private JButton btnQuit = null;
	private JPanel pnlContent = null;

	/**
	 * This method initializes
	 * 
	 */
	public DialogAttachmentManager() {
		super();
		initialize();
	}

	public DialogAttachmentManager(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// getPnlContent creates every child component on its first call, so the whole layout
		// exists once the content pane is set.
		this.setSize(900, 600);
		this.setContentPane(getPnlContent());
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlContent() {
		// The null check makes the layout run once; later calls return the same panel.
		if (pnlContent == null) {
			pnlContent = new JPanel(new GridBagLayout());

			// The search field stretches horizontally and the icon button keeps its own size
			// beside it.
			JPanel pnlSearch = new JPanel(new GridBagLayout());
			pnlSearch.add(
					getTxtSearchField(),
					Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1,
							GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0,
									5, 0)));
			pnlSearch.add(getBtnSearch(), Fonctions.getGridBagConstraints(1, 0,
					1, 1, 0, 1, GridBagConstraints.NONE, -1, new Insets(5, 5, 5,
							0)));

			// Rows 0 to 3 stack the search bar, the filters, the results and the buttons; only the
			// results pane is added with BOTH fill, so it takes the extra space.
			pnlContent.add(pnlSearch, Fonctions.getGridBagConstraints(0, 0, 1,
					1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5,
							5, 5)));
			pnlContent.add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 1,
					1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,
							5, 5, 5)));
			pnlContent.add(getJspResult(), Fonctions.getGridBagConstraints(0, 2,
					1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5,
							5)));
			pnlContent.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 3, 1,
					1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5,
							5, 5)));
		}
		return pnlContent;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblResult() {
		if (tblResult == null) {
			// Starts with the default model; reload replaces it with a TMAttachmentManager, the
			// model type saveFile casts to.
			tblResult = new JTable();
		}
		return tblResult;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspResult() {
		if (jspResult == null) {
			jspResult = new JScrollPane();
			jspResult.setViewportView(getTblResult());
		}
		return jspResult;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			// The checkboxes appear in this order: driver, vehicle, obligation, intervention.
			pnlFilter.setBorder(BorderFactory.createTitledBorder(LanguageTranslator
					.getString("generics.filter")));
			pnlFilter.add(getCbDriver());
			pnlFilter.add(getCbVehicle());
			pnlFilter.add(getCbObligation());
			pnlFilter.add(getCbIntervention());
		}
		return pnlFilter;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbDriver() {
		if (cbDriver == null) {
			cbDriver = new JCheckBox(
					LanguageTranslator.getString("generics.driver"));
			// Checking or unchecking reruns the whole search with the current text, so the table
			// always follows the current checkbox states.
			cbDriver.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reload();
				}
			});
		}
		return cbDriver;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbVehicle() {
		if (cbVehicle == null) {
			cbVehicle = new JCheckBox(
					LanguageTranslator.getString("generics.vehicle"));
			cbVehicle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reload();
				}
			});
		}
		return cbVehicle;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbObligation() {
		if (cbObligation == null) {
			cbObligation = new JCheckBox(
					LanguageTranslator.getString("generics.employeeObligation"));
			cbObligation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reload();
				}
			});
		}
		return cbObligation;
	}

	/**
	 * This method initializes jCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbIntervention() {
		if (cbIntervention == null) {
			cbIntervention = new JCheckBox(
					LanguageTranslator.getString("generics.intervention"));
			cbIntervention.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reload();
				}
			});
		}
		return cbIntervention;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtSearchField() {
		if (txtSearchField == null) {
			txtSearchField = new JTextField();
		}
		return txtSearchField;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnExport());
			pnlBtn.add(getBtnQuit());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton(
					LanguageTranslator.getString("button.export"));
			btnExport.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The copy runs off the event thread. invokeAndWait blocks this worker until
					// the user closes the chooser, so the path is read only after it is set.
					new Thread() {
						public void run() {
							try {
								GetFile tmp = new GetFile();
								SwingUtilities.invokeAndWait(tmp);
								// A null path means the chooser was not approved; nothing is
								// copied and no progress dialog appears.
								if (tmp.getCheminSave() != null) {
									JDialog progres = new ProgressBarIndetermine(
											MainFrameTransport.getInstance(),
											LanguageTranslator
													.getString("download.copy"));
									progres.setVisible(true);
									try {
										// Copy failures are printed and swallowed, so the progress
										// dialog below is disposed in either case.
										saveFile(tmp.getCheminSave());
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									progres.dispose();
								}
							} catch (InvocationTargetException ex) {
								ex.printStackTrace();
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						};
					}.start();
				}

			});
		}
		return btnExport;
	}

	/**
	 * Copies every row when nothing is selected, otherwise only the selected rows. Each target is
	 * saveDir, the separator, then "dir - name", so a row with owner "X" and name "a.pdf" saved to
	 * C:\out lands in C:\out\X - a.pdf. The success message is shown after the loops have run.
	 */
	private void saveFile(String saveDir) {
		TMAttachmentManager model = (TMAttachmentManager) getTblResult()
				.getModel();
		// With no selection, every row is exported; for example, 12 rows and none selected gives
		// 12 copies.
		if (getTblResult().getSelectedRows().length == 0) {
			for (int x = 0; x < getTblResult().getRowCount(); x++) {
				String dir = model.getValueAt(x, DIR_COLUMN).toString();
				String name = model.getValueAt(x, NAME_COLUMN).toString();
				String url = model.getValueAt(x, URL_COLUMN).toString();
				TimsLogger.debug("#DialogAttachmentManager.saveFile# save "
						+ url + " to " + saveDir);
				// Putting the owner text before the name keeps same-named documents of different
				// owners apart, as long as the owners' texts differ.
				FileManager.getFile(url, saveDir + File.separator + dir + " - " + name);
			}
		} else {
			// Selected indexes come from the view and are used straight on the model. No row
			// sorter is set on this table, so both orders match.
			for (int x : getTblResult().getSelectedRows()) {
				String dir = model.getValueAt(x, DIR_COLUMN).toString();
				String name = model.getValueAt(x, NAME_COLUMN).toString();
				String url = model.getValueAt(x, URL_COLUMN).toString();
				TimsLogger.debug("#DialogAttachmentManager.saveFile# save "
						+ url + " to " + saveDir);
				FileManager.getFile(url, saveDir + File.separator + dir + " - " + name);
			}
		}

		JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),
				LanguageTranslator.getString("download.export.succeed"),
				LanguageTranslator.getString("message.done"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Runs on the event thread through invokeAndWait. It holds the chosen folder's absolute path,
	 * or null if the user did not approve.
	 */
	class GetFile implements Runnable {

		private String cheminSave = null;

		public void run() {
			JFileChooser choix = new JFileChooser();
			choix.setDialogTitle("où desirez-vous sauvegarger les fichiers ?");
			// Only folders can be chosen, because the result is used as the directory that every
			// exported file is written into.
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int resultat = choix.showSaveDialog(MainFrameTransport
					.getInstance());
			if (resultat == JFileChooser.APPROVE_OPTION) {
				cheminSave = choix.getSelectedFile().getAbsolutePath();
			}
		}

		public String getCheminSave() {
			return cheminSave;
		}

	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes the dialog; the components stay in their fields and are not rebuilt.
					dispose();
				}
			});
		}
		return btnQuit;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSearch() {
		if (btnSearch == null) {
			btnSearch = new JButton();
			// The icon is loaded from the classpath, under a resource name looked up by the
			// "icone_loupe" key. The 25 by 25 size keeps the button small beside the field.
			btnSearch.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(
							Transport.res.getResourceString("icone_loupe"))));
			btnSearch.setPreferredSize(new Dimension(25, 25));
			btnSearch.setToolTipText(LanguageTranslator
					.getString("button.search"));
			btnSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reload();
				}
			});
		}
		return btnSearch;
	}

	/**
	 * Builds a fresh row list on each call. Kinds are added in the order driver, vehicle,
	 * obligation, intervention, so rows come out grouped that way. With no box checked, the table
	 * ends up empty.
	 */
	private void reload() {
		String rexExp = getTxtSearchField().getText();
		Vector<String[]> toShow = new Vector<String[]>();

		if (getCbDriver().isSelected()) {
			// Each attachment's owner is fetched by id. If the driver is not found, the exception
			// is printed and only that row is skipped.
			for(DriverAttachment toAdd : DriverAttachment.loadList(rexExp)){
				try {
					Conducteur driver = Conducteur.getDriver(null, toAdd.getDriverId());
					// The source path is the owner's file path followed directly by the document
					// name; no separator is added here.
					toShow.add(new String[]{toAdd.getDocumentName(), driver.toString(),FileManager.getFilePath(driver) + toAdd.getDocumentName()});
				} catch (DriverNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (getCbVehicle().isSelected()) {
			// Vehicle attachments resolve their owner as a Vehicule, so their source path comes
			// from the vehicle's folder.
			for(VehicleAttachment toAdd: VehicleAttachment.loadList(rexExp)){
				try {
					Vehicule vehicle = Vehicule.getVehicule(null, toAdd.getVehicleId());
					toShow.add(new String[]{toAdd.getDocumentName(), vehicle.toString(), FileManager.getFilePath(vehicle) + toAdd.getDocumentName()});
				} catch (DBObjectNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (getCbObligation().isSelected()) {
			// Obligations take their document name from getAttachment and belong to a driver, so
			// their files are looked for under that driver's path.
			for(EmployeeObligation toAdd: EmployeeObligation.loadList(getTxtSearchField().getText())){
				try {
					Conducteur driver = Conducteur.getDriver(null, toAdd.getDriverId());
					toShow.add(new String[]{toAdd.getAttachment(),driver.toString(),FileManager.getFilePath(driver) + toAdd.getAttachment()});
				} catch (DriverNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (getCbIntervention().isSelected()) {
			// Interventions also use getAttachment, but belong to a vehicle, so their path comes
			// from the vehicle's folder.
			for(Intervention toAdd: Intervention.loadList(getTxtSearchField().getText())){
				try {
					Vehicule vehicle = Vehicule.getVehicule(null, toAdd.getVehicleId());
					toShow.add(new String[]{toAdd.getAttachment(),vehicle.toString(),FileManager.getFilePath(vehicle) + toAdd.getAttachment()});
				} catch (DBObjectNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		// force the model configuration
		getTblResult().setModel(new TMAttachmentManager(toShow));

	}

}
