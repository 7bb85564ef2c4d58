/*
 * Runs as a standalone window that exports a driver report for a chosen company in a chosen output
 * format. main sets up Transport from the command-line arguments before it builds the frame.
 * Choosing a company switches the database through BddTransport; Exporter then loads agencies and
 * drivers from that database and passes them to a report class created by reflection. Closing the
 * window or pressing Quitter ends the JVM. Components are created lazily and cached in fields, so
 * each getter returns the same instance on later calls.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Societe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

public class ARCardDetail extends JFrame 
{
	private JComboBox cbSociete = null;
	private JComboBox cbTypeExport = null;
	private JPanel pnlBtn = null;
	private JButton btnExporter = null;
	private JButton btnQuitter = null;
	
	/**
	 * Filled by execute on each export and passed to the report, and null until the first export.
	 */
	private Vector<Agence> agencies = null;
	private Vector<Conducteur> drivers = null;

	public static void main(String[] args) 
	{
		// Transport.init runs after getArgs, and debug is set to 2 only once init has run.
		Transport.getArgs(args);
		Transport.init();
		
		Transport.debug = 2;
		
		new ARCardDetail().setVisible(true);
	}
	
	public ARCardDetail()
	{
		super();
		setSize(371, 160);
		
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e) 
			{
				// Exits the JVM rather than only disposing of the frame, so closing the window
				// ends the whole program.
				System.gc();
				System.exit(0);
			}
		});
		
		setContentPane(getJContentPane());
		setTitle("Export conducteur");
		
	}
	
	private JPanel getJContentPane() 
	{
		JPanel jContentPane = new JPanel();
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.weightx = 1.0D;
		gridBagConstraints11.weighty = 1.0D;
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.gridwidth = 2;
		gridBagConstraints11.gridy = 3;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints2.gridx = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.gridy = 0;
		
		jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());
		
		jContentPane.add(new JLabel("Société"), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		jContentPane.add(getCbSociete(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		
		jContentPane.add(new JLabel("Type d'export"), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		jContentPane.add(getCbTypeExport(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		
		jContentPane.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 2, 1, 2, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5)));
		
		return jContentPane;
	}
	
	private JPanel getPnlBtn() 
	{
		if (this.pnlBtn == null) 
		{
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			
			gridBagConstraints5.weightx = 1.0D;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.gridy = 0;
			
			this.pnlBtn = new JPanel();
			this.pnlBtn.setLayout(new GridBagLayout());
			// Exporter sits in column 1 and Quitter in column 0, so Quitter appears on the left
			// even though it is added second.
			this.pnlBtn.add(getBtnExporter(), gridBagConstraints5);
			this.pnlBtn.add(getBtnQuitter(), gridBagConstraints4);
		}
		return this.pnlBtn;
	}

	private JComboBox getCbTypeExport() 
	{

		if (this.cbTypeExport == null) 
		{
			this.cbTypeExport = new JComboBox();
			this.cbTypeExport.addItem("pdf");
			this.cbTypeExport.addItem("écran");
			this.cbTypeExport.addItem("xls");
			this.cbTypeExport.addItem("csv");

			// A stored preference preselects the export type only when it equals one of the four
			// items, because a non-editable JComboBox ignores setSelectedItem for values it does
			// not hold.
			String reportOut = UserPreferences.getPreferences("preference.report.out");
			if (reportOut != null) {
				this.cbTypeExport.setSelectedItem(reportOut);
			}
		}
		return this.cbTypeExport;
	}
	
	private JButton getBtnExporter() 
	{
		if (this.btnExporter == null) 
		{
			this.btnExporter = new JButton();
			this.btnExporter.setText("Exporter");
			this.btnExporter.addActionListener(new ActionListener() 
			{

				public void actionPerformed(ActionEvent e) 
				{
					// The whole export runs on the Swing event thread, so the window does not
					// respond until the report finishes.
					execute();
				}
			});
		}
		return this.btnExporter;
	}
	private JButton getBtnQuitter() 
	{
		if (this.btnQuitter == null) 
		{
			this.btnQuitter = new JButton();
			this.btnQuitter.setText("Quitter");
			this.btnQuitter.addActionListener(new ActionListener() 
			{

				public void actionPerformed(ActionEvent e) 
				{
					System.exit(0);
				}
			});
		}
		return this.btnQuitter;
	}
	
	private JComboBox getCbSociete() {
		if (this.cbSociete == null) 
		{
			this.cbSociete = new JComboBox();

			// The model is built once from Societe.loadList(null), with the label "SELECTIONNER
			// UNE SOCIETE", and the company list is not reloaded afterwards.
			ComboBoxModel modeleSociete = new ComboBoxModel(Societe.loadList(null), true, "SELECTIONNER UNE SOCIETE");
			this.cbSociete.setModel(modeleSociete);
			
			this.cbSociete.addItemListener(new ItemListener() 
			{

				// Switches the database to the company at the selected index. JComboBox sends
				// events for both the deselected item and the newly selected one, so a single
				// change can call changeDB twice.
				public void itemStateChanged(ItemEvent e) 
				{
					Societe soc = (Societe) ((ComboBoxModel) getCbSociete().getModel()).getObjectAt(getCbSociete().getSelectedIndex());
					BddTransport.getInstance().changeDB(soc,false);
				}
			});
		}
		return this.cbSociete;
	}
	
	/**
	 * Reads agencies and drivers from whichever database BddTransport currently points at, so a
	 * company should be chosen before exporting.
	 */
	public void execute()
	{
		this.agencies = Agence.loadList(null, 0);
		this.drivers = Conducteur.loadList(0);
		TimsLogger.debug("Génération du rapport " + this.agencies.size() + " " + this.drivers.size());
		// Starts from the report record loaded by the "card" translation id, then overrides its
		// name, template, class and type in memory for the driver export.
		Report report = new Report();
		report.loadByTranslationId("card");
		report.setTranslationId("conducteur");
		report.setCustomizedName("conducteur");
		report.setFileName("templatePortrait.jrxml");
		report.setClassToLoad("transport.report.CardDetail");
		report.setMinimumVersion(1);
		report.setModule(1);
		report.setType(1);
		
		try
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			// SERVEUR gets the HOME_PATH property only when a URL property is set, and an empty
			// string otherwise.
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
			
			// OUT carries the selected combo text, for example "xls".
			params.put("OUT", getCbTypeExport().getSelectedItem().toString());
			
			MasterReport mr = null;
			// With the class set above, this loads transport.report.CardDetail, which must be a
			// MasterReport with an accessible no-argument constructor.
			if (!report.getClassToLoad().equals("NONE")) 
			{
				Class c = Class.forName(report.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			} else {
				mr = new MasterReport();
			}
			mr.setValues(null, report, agencies, drivers, null, params);
			mr.process();
		} 
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		} 
		catch (IllegalAccessException ex) 
		{
			ex.printStackTrace();
		} 
		catch (InstantiationException ex) 
		{
			ex.printStackTrace();
		}
		catch (Exception ex) 
		{
			TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}
}
