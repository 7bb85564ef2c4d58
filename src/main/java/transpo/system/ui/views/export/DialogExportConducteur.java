/*
 * Dialog that exports drivers: the user picks an agency, selects drivers in the list, optionally
 * gives a begin and end date and ticks the full or archive options, then the export button hands
 * all of this to DriverExport. Every component comes from a lazy getter that builds it once and
 * then returns the same instance. load() fills the combo and list models first, and initialize()
 * then lays out those same instances. Changing the agency swaps the drivers held by the existing
 * list model.
 */
package transpo.system.ui.views.export;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import transpo.system.PerformanceScanner;
import transpo.system.Transport;
import transpo.system.exp.DriverExport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMDriver;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Handle driver export
 */
public class DialogExportConducteur extends JDialog
{
	private static final long	serialVersionUID	= 1L;
	private JPanel				jContentPane		= null;
	private JList				listeConducteur		= null;
	private JComboBox			cbAgence			= null;
	private JPanel				pnlDetail			= null;
	private JScrollPane			jspListe			= null;
	private JTextField			txtDebut			= null;
	private JTextField			txtFin				= null;
	private JLabel				lblFin				= null;
	private JLabel				lblDebut			= null;
	private JCheckBox			cbSuppression		= null;
	private JButton				btnEnvoyer			= null;
	private JButton				btnQuitter			= null;
	/**
	 * Database handle given by the caller and passed to each DriverExport created in runExport.
	 */
	private BddTransport		database			= null;
	private JCheckBox			cbArchive			= null;
	private JPanel				pnlBtn				= null;
	private JPanel				pnlPpl				= null;
	private JPanel				pnlListe			= null;
	
	
	/**
	 * @param owner
	 */
	public DialogExportConducteur(Frame owner,BddTransport database)
	{
		super(owner);
		this.database=database;
		// load() runs before initialize(), so the combo and list already hold their models when
		// getPnlPpl() places them in the layout; the getters return those same instances rather
		// than building new ones.
		load();
		initialize();
		
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Size is set before the content pane and location, so setLocationRelativeTo centres a
		// 400x250 window on the owner.
		setSize(400, 250);
		setTitle(LanguageTranslator.getString("export.driver.title"));	
		setContentPane(getJContentPane());
		
		this.setLocationRelativeTo(this.getParent());
		
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			// A single cell that fills in both directions, so the main panel follows every resize
			// of the dialog.
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.weighty = 1.0;
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlPpl(), gridBagConstraints10);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes listeConducteur
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListeConducteur()
	{
		if (listeConducteur == null)
		{
			listeConducteur = new JList();
		}
		return listeConducteur;
	}
	
	/**
	 * This method initializes cbAgence
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbAgence()
	{
		if (cbAgence == null)
		{
			cbAgence = new JComboBox();
			// JComboBox sends one DESELECTED and one SELECTED item event per change, so
			// reloadListe may run twice for one new agency; each run reloads from the current
			// selection, so the result is the same.
			cbAgence.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					reloadListe();
				}
			});
		}
		return cbAgence;
	}
	
	/**
	 * This method initializes pnlDetail
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDetail()
	{
		if (pnlDetail == null)
		{
			// Detail grid: the full-export box sits on row 0 and the archive box on row 1, both
			// spanning four columns; the begin label and field take row 2 and the end label and
			// field row 3, with the fields in column 1. The button panel is on row 5 and spans two
			// columns. GridBagLayout gives no height to the unused row 4.
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.anchor = GridBagConstraints.CENTER;
			gridBagConstraints12.gridy = 5;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridwidth = 4;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridwidth = 4;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 2;
			// Row 2 is the begin date; row 3 (lblFin) is the end date.
			lblDebut = new JLabel();
			lblDebut.setText(LanguageTranslator.getString("generics.begin"));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 3;
			lblFin = new JLabel();
			lblFin.setText(LanguageTranslator.getString("generics.end"));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getTxtDebut(), gridBagConstraints);
			pnlDetail.add(getTxtFin(), gridBagConstraints4);
			pnlDetail.add(lblFin, gridBagConstraints5);
			pnlDetail.add(lblDebut, gridBagConstraints6);
			pnlDetail.add(getCbSuppression(), gridBagConstraints7);
			pnlDetail.add(getCbArchive(), gridBagConstraints11);
			pnlDetail.add(getPnlBtn(), gridBagConstraints12);
		}
		return pnlDetail;
	}
	
	/**
	 * This method initializes jspListe
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspListe()
	{
		if (jspListe == null)
		{
			jspListe = new JScrollPane();
			jspListe.setViewportView(getListeConducteur());
		}
		return jspListe;
	}
	
	/**
	 * This method initializes txtDebut
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDebut()
	{
		if (txtDebut == null)
		{
			txtDebut = new JTextField();
			txtDebut.setPreferredSize(new Dimension(70, 20));
			// A click on the field passes it to Fonctions.afficheCalendrier; a date can also be
			// typed, and runExport reads it as day/month/year.
			txtDebut.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e)
				{
					Fonctions.afficheCalendrier(getTxtDebut());
				}
			});
		}
		return txtDebut;
	}
	
	/**
	 * This method initializes txtFin
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtFin()
	{
		if (txtFin == null)
		{
			txtFin = new JTextField();
			txtFin.setPreferredSize(new Dimension(70, 20));
			// Same click-to-calendar behaviour as the begin field, here for the end date.
			txtFin.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e)
				{
					Fonctions.afficheCalendrier(getTxtFin());
				}
			});
		}
		return txtFin;
	}
	
	/**
	 * This method initializes cbSuppression
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSuppression()
	{
		if (cbSuppression == null)
		{
			cbSuppression = new JCheckBox();
			cbSuppression.setText(LanguageTranslator.getString("export.full"));
			// Ticking full export empties and disables both date fields, then locks the archive
			// box ticked. Because the fields are empty, runExport sends null for both dates.
			// Unticking enables the fields and the archive box again and unticks archive; the
			// fields stay empty until the user fills them.
			cbSuppression.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					if (getCbSuppression().isSelected())
					{
						getTxtDebut().setText("");
						getTxtDebut().setEnabled(false);
						getTxtFin().setText("");
						getTxtFin().setEnabled(false);
						getCbArchive().setEnabled(false);
						getCbArchive().setSelected(true);
					}
					else
					{
						getTxtDebut().setEnabled(true);
						getTxtFin().setEnabled(true);
						getCbArchive().setEnabled(true);
						getCbArchive().setSelected(false);
					}
				}
			});
		}
		return cbSuppression;
	}
	
	/**
	 * This method initializes btnEnvoyer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnvoyer()
	{
		if (btnEnvoyer == null)
		{
			btnEnvoyer = new JButton();
			btnEnvoyer.setText(LanguageTranslator.getString("button.export"));
			btnEnvoyer.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					// The export is timed between startOperation and endOperation, logged under
					// READING as "driver export".
					Transport.ps.startOperation();
					// runExport is called straight from actionPerformed, so the export runs on the
					// event thread and the dialog does not respond until it returns.
					runExport();
					Transport.ps.endOperation(PerformanceScanner.READING,"driver export");
				}
			});
		}
		return btnEnvoyer;
	}
	
	/**
	 * Run the export of the selected drivers with the chosen period and options
	 */
	public void runExport()
	{
		DriverExport tmp = new DriverExport(database);
		// An empty field becomes null, meaning no bound on that side; any other text is parsed
		// with the day/month/year pattern.
		Date debut = (getTxtDebut().getText().equals("")) ? null : ConversionTime.stringToDate(getTxtDebut().getText(),"dd/MM/yyyy");
		Date fin = (getTxtFin().getText().equals("")) ? null : ConversionTime.stringToDate(getTxtFin().getText(),"dd/MM/yyyy");
		// The selected row indices go to LMDriver.get, which maps them to drivers; with rows 0 and
		// 2 selected, the first and third drivers of the current agency are exported.
		Vector<Conducteur> tmpC = ((LMDriver)getListeConducteur().getModel()).get(getListeConducteur().getSelectedIndices());
		// The two flags are read as they stand now; with full export ticked, the archive flag is
		// always true because the checkbox listener forces it.
		tmp.setParameters(tmpC,debut,fin,getCbSuppression().isSelected(),getCbArchive().isSelected());
		tmp.run();
	}
	
	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter()
	{
		if (btnQuitter == null)
		{
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Closes the dialog without exporting.
					dispose();
				}
			});
		}
		return btnQuitter;
	}
	
	/**
	 * Load the dialog (fill lists)
	 */
	private void load()
	{
		// The agency combo is built from Agence.getList() plus an extra entry labelled with the
		// translated "all" text.
		ComboBoxModel tmp = new ComboBoxModel(Agence.getList(),false,LanguageTranslator.getString("generics.all"));
		getCbAgence().setModel(tmp);

		// The first driver list is loaded for the key the combo has selected when it is created.
		LMDriver mlc = new LMDriver(Conducteur.loadList(tmp.getSelectedCle()));
		getListeConducteur().setModel(mlc);
	}
	
	/**
	 * Reload the driver list when the agence changed
	 */
	private void reloadListe()
	{
		// The current agency key is read from the combo model, and the loaded drivers replace the
		// vector inside the existing LMDriver, which keeps the model instance that runExport
		// casts.
		int selectedCle = ((ComboBoxModel)getCbAgence().getModel()).getSelectedCle();
		((LMDriver)getListeConducteur().getModel()).setVector(Conducteur.loadList(selectedCle));
	}
	
	/**
	 * This method initializes cbArchive
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbArchive()
	{
		if (cbArchive == null)
		{
			cbArchive = new JCheckBox();
			cbArchive.setText(LanguageTranslator.getString("export.archive"));
		}
		return cbArchive;
	}
	
	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn()
	{
		if (pnlBtn == null)
		{
			// Both buttons use RELATIVE placement, so export lands left of quit on one row; the
			// 5-pixel right inset of one and left inset of the other leave 10 pixels between them.
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridwidth = 1;
			gridBagConstraints9.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints9.gridx = GridBagConstraints.RELATIVE;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridwidth = 1;
			gridBagConstraints8.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.gridx = GridBagConstraints.RELATIVE;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnEnvoyer(), gridBagConstraints8);
			pnlBtn.add(getBtnQuitter(), gridBagConstraints9);
		}
		return pnlBtn;
	}
	
	/**
	 * This method initializes pnlPpl
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPpl()
	{
		if (pnlPpl == null)
		{
			// The detail panel comes after the list panel through RELATIVE placement, which puts
			// it to the right. Both panels have weight 1.0, so extra width and height are split
			// between them.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridheight = 2;
			gridBagConstraints2.gridwidth = 1;
			gridBagConstraints2.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints2.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.weighty = 1.0;
			gridBagConstraints13.weightx = 1.0;
			pnlPpl = new JPanel();
			pnlPpl.setLayout(new GridBagLayout());
			pnlPpl.add(getPnlListe(), gridBagConstraints13);
			pnlPpl.add(getPnlDetail(), gridBagConstraints2);
		}
		return pnlPpl;
	}
	
	/**
	 * This method initializes pnlListe
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlListe()
	{
		if (pnlListe == null)
		{
			// The combo takes the first cell (row 0) and stretches only horizontally. The
			// scrolling driver list is on row 1 and takes all extra height through weighty 1.0.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 0.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.insets = new Insets(0, 5, 5, 0);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints1.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			pnlListe.add(getCbAgence(), gridBagConstraints1);
			pnlListe.add(getJspListe(), gridBagConstraints3);
		}
		return pnlListe;
	}
	
}
