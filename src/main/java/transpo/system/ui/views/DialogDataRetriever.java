/*
 * Builds a data-mining dialog in which the user picks a date range and agencies, starts an
 * analysis and reads its results in three tabs of tables. Every component comes from a lazy getter
 * that creates it on the first call and returns the same instance afterwards. So the constructor's
 * call to getPnlContent builds the whole tree, and later code such as doAnalyze changes the tables
 * already on screen. A click on the filter button runs doAnalyze. It hands the filter values to a
 * fresh DataRetrieverController, then swaps new table models, built from the controller's current
 * result, into the tables.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import transpo.system.Transport;
import transpo.system.controller.DataRetrieverController;
import transpo.system.ui.modele.TMAgencyOffence;
import transpo.system.ui.modele.TMCardFile;
import transpo.system.ui.modele.TMDriverMissingActivity;
import transpo.system.ui.modele.TMUevFile;
import transpo.system.ui.modele.TMVuMissingActivity;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.viewable.ProgressViewManager;
import transpo.system.util.Fonctions;

/**
 * data mining
 * 
 *
 */
public class DialogDataRetriever extends JDialog {

	private static final long serialVersionUID = 1L;

	JPanel pnlContent = null;
	
	JTabbedPane pnlMain = null;
	JPanel pnlOverview = null;
	JPanel pnlAnomaly = null;
	JPanel pnlOffence = null;
	JPanelButton pnlBtn = null;
	JPanel pnlFilter = null;

	JTextDate txtBegin = null;
	JTextDate txtEnd = null;
	JTextField txtName = null;
	
	JScrollPane jspCard = null;
	JScrollPane jspUev = null;
	JTable tblCard = null;
	JTable tblUev = null;
	
	JMultiListBox mbAgency = null;
	
	JScrollPane jspDA = null;
	JScrollPane jspVA = null;
	JTable tblVehicleAnomaly = null;
	JTable tblDriverAnomaly = null;
	
	JScrollPane jspDO = null;
	JScrollPane jspVO = null;
	JTable tblVehicleOffence = null;
	JTable tblDriverOffence = null;
	
	JList<?> saved = null;
	
	JButton btnFilter = null;
	JButton btnNew = null;
	JButton btnLoad = null;
	JButton btnSave = null;
	JButton btnArchive = null;
	JButton btnQuit = null;
	
	boolean hasChanged = false;
	
	/**
	 * Replaced by a new controller on each analysis; the tables are filled from the one made last.
	 */
	private DataRetrieverController controller = null;
	/**
	 * Created once by getProgression and shared by every controller the dialog makes.
	 */
	private ProgressViewManager pgBar = null;
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Builds the full component tree before returning, through getPnlContent, and records the
	 * dialog's class name as a visit in the current session. The dialog is not made visible here;
	 * the caller has to show it.
	 */
	public DialogDataRetriever(JFrame f) {
		super(f);
		setTitle(LanguageTranslator.getString("data.retriever"));
		setLocation(50, 50);
		setSize(900, 600);
		add(getPnlContent());
		 TimsSession.getInstance().addVisit(getClass().getName());
	}
	
	/**
	 * Lazily wraps one progress bar, owned by this dialog, in a ProgressViewManager, so repeated
	 * analyses reuse it rather than opening a new one.
	 */
	public ProgressViewManager getProgression() {
		if(pgBar == null) {
			pgBar = new ProgressViewManager(new ProgressBar(this, "Controle..."));
		}
		return pgBar;
	}
	
	/**
	 * Lays out three blocks in a grid: the button panel at the top left, the filter panel beside
	 * it at the top right, and the tabbed results below them across both columns. The results fill
	 * in both directions and take the spare space.
	 */
	public JPanel getPnlContent() {
		if(pnlContent == null) {
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			
			pnlContent.add(getPnlFilter()
					, Fonctions.getGridBagConstraints(1, 0, 1, 1, 1d, 0, GridBagConstraints.HORIZONTAL, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlContent.add(getPnlMain()
					, Fonctions.getGridBagConstraints(0, 1, 1, 2, 1d, 1d, GridBagConstraints.BOTH, -1
							, new Insets(1, 2, 1, 2)));

			pnlContent.add(getPnlBtn()
					, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
		}
		return pnlContent;
	}
	
	public JPanel getPnlFilter() {
		if(pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.name"))
					, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));

			// The name field spans five columns from column 1, above the date and agency row.
			pnlFilter.add(getTxtName()
					, Fonctions.getGridBagConstraints(1, 0, 1, 5, 0d, 0d, GridBagConstraints.HORIZONTAL, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.from"))
					, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(getTxtBegin()
					, Fonctions.getGridBagConstraints(1, 1, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.to"))
					, Fonctions.getGridBagConstraints(2, 1, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(getTxtEnd()
					, Fonctions.getGridBagConstraints(3, 1, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.agency"))
					, Fonctions.getGridBagConstraints(4, 1, 1, 1, 0d, 0d, GridBagConstraints.NONE, -1
							, new Insets(1, 2, 1, 2)));
			
			pnlFilter.add(getMbAgency()
					, Fonctions.getGridBagConstraints(5, 1, 1, 1, 0d, 1d, GridBagConstraints.HORIZONTAL, -1
							, new Insets(1, 2, 1, 2)));
			
			// The filter button spans the two rows at the far right (spans are given height first).
			pnlFilter.add(getBtnFilter()
					, Fonctions.getGridBagConstraints(6, 0, 2, 1, 0d, 1d, GridBagConstraints.HORIZONTAL, -1
							, new Insets(1, 2, 1, 2)));
		}
		return pnlFilter;
	}
	
	/**
	 * The tab titles are fixed French text, not looked up through LanguageTranslator like the
	 * other labels: files, activity gaps and offences.
	 */
	public JTabbedPane getPnlMain() {
		if(pnlMain == null) {
			pnlMain = new JTabbedPane();
			pnlMain.addTab("Fichiers", getPnlOverview());
			pnlMain.addTab("Trous d'activités", getPnlAnomaly());
			pnlMain.addTab("Infractions", getPnlOffence());
		}
		return pnlMain;
	}
	
	/**
	 * Puts the card file table in column 0 and the Uev file table in column 1; doAnalyze fills
	 * them with TMCardFile and TMUevFile models.
	 */
	private JPanel getPnlOverview() {
		if(pnlOverview == null) {
			pnlOverview = new JPanel();
			pnlOverview.setLayout(new GridBagLayout());
			pnlOverview.add(getJspCard()
					, Fonctions.getGridBagConstraints(0, 0));
			
			pnlOverview.add(getJspUev()
					, Fonctions.getGridBagConstraints(1, 0));
		}
		return pnlOverview;
	}
	
	private JScrollPane getJspCard() {
		if(jspCard == null) {
			jspCard = new JScrollPane();
			jspCard.setViewportView(getTblCard());
		}
		return jspCard;
	}
	
	/**
	 * Starts without a model, so rows only appear once doAnalyze sets one. Every table in the
	 * dialog uses a 20-pixel row height.
	 */
	private JTable getTblCard() {
		if(tblCard == null) {
			tblCard = new JTable();
			tblCard.setRowHeight(20);
		}
		return tblCard;
	}
	
	private JScrollPane getJspUev() {
		if(jspUev == null) {
			jspUev = new JScrollPane();
			jspUev.setViewportView(getTblUev());
		}
		return jspUev;
	}
	
	private JTable getTblUev() {
		if(tblUev == null) {
			tblUev = new JTable();
			tblUev.setRowHeight(20);
		}
		return tblUev;
	}

	/**
	 * Driver gaps go left and vehicle gaps right, matching the TMDriverMissingActivity and
	 * TMVuMissingActivity models that doAnalyze sets.
	 */
	private JPanel getPnlAnomaly() {
		if(pnlAnomaly == null) {
			pnlAnomaly = new JPanel();
			pnlAnomaly.setLayout(new GridBagLayout());
			pnlAnomaly.add(getJspDriverAnomaly()
					, Fonctions.getGridBagConstraints(0, 0));
			
			pnlAnomaly.add(getJspVehicleAnomaly()
					, Fonctions.getGridBagConstraints(1, 0));
		}
		return pnlAnomaly;
	}
	
	private JScrollPane getJspDriverAnomaly() {
		if(jspDA == null) {
			jspDA = new JScrollPane();
			jspDA.setViewportView(getTblDriverAnomaly());
		}
		return jspDA;
	}
	
	private JTable getTblDriverAnomaly() {
		if(tblDriverAnomaly == null) {
			tblDriverAnomaly = new JTable();
			tblDriverAnomaly.setRowHeight(20);
		}
		return tblDriverAnomaly;
	}
	
	private JScrollPane getJspVehicleAnomaly() {
		if(jspVA == null) {
			jspVA = new JScrollPane();
			jspVA.setViewportView(getTblVehicleAnomaly());
		}
		return jspVA;
	}
	
	private JTable getTblVehicleAnomaly() {
		if(tblVehicleAnomaly == null) {
			tblVehicleAnomaly = new JTable();
			tblVehicleAnomaly.setRowHeight(20);
		}
		return tblVehicleAnomaly;
	}

	/**
	 * Driver offences go left and vehicle offences right. doAnalyze gives the driver offence table
	 * a model built from the controller's offences and driver list.
	 */
	private JPanel getPnlOffence() {
		if(pnlOffence == null) {
			pnlOffence = new JPanel();
			pnlOffence.setLayout(new GridBagLayout());
			pnlOffence.add(getJspDriverOffence()
					, Fonctions.getGridBagConstraints(0, 0));
			
			pnlOffence.add(getJspVehicleOffence()
					, Fonctions.getGridBagConstraints(1, 0));
		}
		return pnlOffence;
	}
	
	private JScrollPane getJspDriverOffence() {
		if(jspDO == null) {
			jspDO = new JScrollPane();
			jspDO.setViewportView(getTblDriverOffence());
		}
		return jspDO;
	}
	
	private JTable getTblDriverOffence() {
		if(tblDriverOffence == null) {
			tblDriverOffence = new JTable();
			tblDriverOffence.setRowHeight(20);
		}
		return tblDriverOffence;
	}
	
	private JScrollPane getJspVehicleOffence() {
		if(jspVO == null) {
			jspVO = new JScrollPane();
			jspVO.setViewportView(getTblVehicleOffence());
		}
		return jspVO;
	}
	
	private JTable getTblVehicleOffence() {
		if(tblVehicleOffence == null) {
			tblVehicleOffence = new JTable();
			tblVehicleOffence.setRowHeight(20);
		}
		return tblVehicleOffence;
	}
	
	/**
	 * Holds the new, load, save and quit buttons in that order; the filter button sits in the
	 * filter panel instead, next to the fields it reads.
	 */
	public JPanelButton getPnlBtn() {
		if(pnlBtn == null) {
			pnlBtn = new JPanelButton(new JButton[]{getBtnNew(), getBtnLoad(), getBtnSave()
					, getBtnQuit()});
		}
		return pnlBtn;
	}
	
	/**
	 * Loads its icon through the class loader from a resource name looked up in Transport.res. If
	 * that resource is missing, getResource returns null and building the ImageIcon throws, so the
	 * dialog cannot be built.
	 */
	private JButton getBtnFilter() {
		if(btnFilter == null) {
			btnFilter = new JButton();
			btnFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnFilter.setPreferredSize(new Dimension(50, 50));
			btnFilter.setToolTipText(LanguageTranslator.getString("button.filter"));
			// The analysis runs directly inside this handler, on the Swing event thread that
			// delivers the click.
			btnFilter.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doAnalyze();
				}
			});
		}
		return btnFilter;
	}
	
	/**
	 * Reads the filters, runs the analysis and replaces the table models with ones built from the
	 * controller's current result. The controller has to exist and analyze has to return before
	 * getCurrent is read, so these steps keep this order.
	 */
	private void doAnalyze() {
		// A fresh controller per run, sharing the dialog's progress bar, so no result from an
		// earlier run is kept.
		controller = new DataRetrieverController(getProgression());
		// Dates are parsed from their French-format text. The end date is moved one day later, so
		// an end of 05/03 goes in as 06/03 and the range reaches past the whole of the typed end
		// day. The selected agencies are passed as a new ArrayList rather than the list box's own
		// collection.
		controller.analyze(ConversionTime.stringToDateFr(getTxtBegin().getText()), ConversionTime.addDay(ConversionTime.stringToDateFr(getTxtEnd().getText()), 1), new ArrayList<>(getMbAgency().getSelectedItems()));
		getTblCard().setModel(new TMCardFile(controller.getCurrent().getCardFiles()));
		getTblUev().setModel(new TMUevFile(controller.getCurrent().getVuFiles()));
		getTblVehicleAnomaly().setModel(new TMVuMissingActivity(controller.getCurrent().getVuMissingActivities()));
		getTblDriverAnomaly().setModel(new TMDriverMissingActivity(controller.getCurrent().getDriverMissingActivities()));
		// This model needs the controller's driver list as well as the offences themselves.
		getTblDriverOffence().setModel(new TMAgencyOffence(controller.getCurrent().getDriverOffences(), controller.getDrivers()));
	}

	/**
	 * Uses the same icon resource as the filter button but shows the add tooltip.
	 */
	private JButton getBtnNew() {
		if(btnNew == null) {
			btnNew = new JButton();
			btnNew.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnNew.setPreferredSize(new Dimension(50, 50));
			btnNew.setToolTipText(LanguageTranslator.getString("button.add"));
			btnNew.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return btnNew;
	}

	private JButton getBtnLoad() {
		if(btnLoad == null) {
			btnLoad = new JButton();
			btnLoad.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnLoad.setPreferredSize(new Dimension(50, 50));
			btnLoad.setToolTipText(LanguageTranslator.getString("button.load"));
			btnLoad.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return btnLoad;
	}
	
	private JButton getBtnSave() {
		if(btnSave == null) {
			btnSave = new JButton();
			btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_save"))));
			btnSave.setPreferredSize(new Dimension(50, 50));
			btnSave.setToolTipText(LanguageTranslator.getString("button.export"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return btnSave;
	}
	
	private JButton getBtnQuit() {
		if(btnQuit == null) {
			btnQuit = new JButton();
			btnQuit.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
			btnQuit.setPreferredSize(new Dimension(50, 50));
			btnQuit.setToolTipText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return btnQuit;
	}
	
	/**
	 * Holds the start of the analysis range; doAnalyze parses its text with
	 * ConversionTime.stringToDateFr.
	 */
	public JTextDate getTxtBegin() {
		if(txtBegin == null) {
			txtBegin = new JTextDate();
		}
		return txtBegin;
	}
	
	/**
	 * Holds the end of the range, which doAnalyze moves one day later before passing it on.
	 */
	public JTextDate getTxtEnd() {
		if(txtEnd == null) {
			txtEnd = new JTextDate();
		}
		return txtEnd;
	}
	
	public JTextField getTxtName() {
		if(txtName == null) {
			txtName = new JTextField();
		}
		return txtName;
	}
	
	/**
	 * The choices are read from Agence.getList() only once, on the first call, because the list
	 * box is built only then.
	 */
	public JMultiListBox getMbAgency() {
		if(mbAgency == null) {
			mbAgency = new JMultiListBox<>(Agence.getList(), true);
		}
		return mbAgency;
	}
	
}
