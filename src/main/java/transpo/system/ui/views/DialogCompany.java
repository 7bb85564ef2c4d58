/*
 * Modal Swing dialog that creates a new company together with its own database, or edits an
 * existing company when one is passed to the constructor. Components are built lazily by getter
 * methods, so each getter can be called in any order and returns the same instance every time. The
 * save button runs validation, which checks the required fields through check and then either
 * derives a database name and hands off to createDB, or pushes the edited values through the
 * company's compareAndUpdate. createDB drives the shared Transport.bdd connection through one
 * transaction covering the company record, the new database, optional server-side user creation
 * and an SQL script. A second tab lays out a form for company actions, which is fed from a list
 * selection.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.CompanyAction;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Societe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class DialogCompany extends JDialog
{

	public static final   long serialVersionUID=1L;
	
	/**
	 * Widgets of the dialog frame and the information tab; each stays null until its getter first
	 * builds it.
	 */
	private JPanel        jContentPane         = null;
	private JTextField    txtNomSociete        = null;
	private JButton       btnQuitter           = null;
	private JButton       btnCreer             = null;
	private JPanel        pnlBtn               = null;
	private JPanel        pnlContent           = null;
	private JTextField    txtPersonName        = null;
	private JTextField    txtPersonFirstName   = null;
	private JTextField    txtMail              = null;
	private JTextField    txtPhone             = null;
	private JTextArea     txtAddress           = null;
	private JTextField    txtCity              = null;
	private JTextField    txtPostalCode        = null;
	private JComboBox     cbCountry            = null;
	private JTextField    txtFax               = null;
	private JPanel        pnlCompanyAction     = null;
	private JTabbedPane   pnlGlobal            = null;
	/**
	 * Company being edited. It is null until a company is passed in or createDB builds one, and
	 * validation uses null to choose creation over update.
	 */
	private Societe       current              = null;
	private JLabel        lblCode              = null;
	private JTextField    txtCode              = null;
	/**
	 * Administrator password typed during online creation. It is only used to reload the shared
	 * connection under the database-creation account, and it stays on the instance afterwards.
	 */
	private String        admin_pwd            = null;

	@Override
	public void dispose()
	{
		// The quit button, a successful edit and the end of createDB all close the dialog through
		// this method, so each close is traced at verbose level before normal Swing disposal.
		TimsLogger.verbose("#DialogCompany.dispose()#");
		super.dispose();
	}
	
	public DialogCompany(Frame owner, Societe toShow)
	{
		super(owner);
		this.setModal(true);
		TimsLogger.verbose("#DialogCompany()#");
		// Components are built here, before the backend check disables the save button and before
		// load fills the fields, although each getter would also create its component on demand.
		initialize();
		// The SGBDR property defaults to a different value, so only an explicit setting to the
		// compared backend triggers this. The message appears during construction, before the
		// dialog is visible, and disabling save blocks edits of an existing company as well as
		// creation.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
		{
			JOptionPane.showMessageDialog(this, "La version oracle ne supporte pas le multi-société", "Fonction desactivée", JOptionPane.ERROR_MESSAGE);
			getBtnCreer().setEnabled(false);
		}
		// A null company leaves current null, which keeps the dialog in creation mode with empty
		// fields.
		if (toShow != null)
		{
			current = toShow;
			load();
		}
	}

	/**
	 * Copies each stored value of current into its field. The country is stored as a key, so the
	 * combo box model turns it back into its displayed label before selecting it; validation does
	 * the reverse with getSelectedCle.
	 */
	private void load()
	{
		if (current != null)
		{
			getCbCountry()           .setSelectedItem(((ComboBoxModel)getCbCountry().getModel()).getLabel(current.getCountry()));
			getTxtMail()             .setText        (current.getMail());
			getTxtPhone()            .setText        (current.getPhone());
			getTxtFax()              .setText        (current.getFax());
			getTxtNomSociete()       .setText        (current.getNomSociete());
			getTxtCode()             .setText        (current.getCode());
			getTxtAddress()          .setText        (current.getAddress());
			getTxtCity()             .setText        (current.getCity());
			getTxtPostalCode()       .setText        (current.getPostalCode());
			getTxtPersonFirstName()  .setText        (current.getDirectorFirstName());
			getTxtPersonName()       .setText        (current.getDirectorLastName());
		}
	}

	private void initialize()
	{
		// The size is set before centring, because setLocationRelativeTo uses the current 800 by
		// 480 size to place the window over its parent.
		this.setBounds(new Rectangle(0, 0, 800, 480));
		this.setLocationRelativeTo(getParent());
		this.setTitle(LanguageTranslator.getString("company.create.title"));
		this.setContentPane(getJContentPane());
		this.setModal(true);
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			// Buttons go on the south edge, and the tab pane fills the rest of the window.
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
			jContentPane.add(getPnlGlobal(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JTabbedPane getPnlGlobal()
	{
		if (pnlGlobal == null)
		{
			pnlGlobal = new JTabbedPane();
			// The company fields form the first tab and the action editor forms the second.
			pnlGlobal.addTab(LanguageTranslator.getString("generics.information"), getPnlContent());
			pnlGlobal.addTab(LanguageTranslator.getString("generics.action"), getPnlCompanyAction());
		}
		
		return pnlGlobal;
	}

	private JTextField getTxtNomSociete()
	{
		if (txtNomSociete == null) txtNomSociete = new JTextField();
		return txtNomSociete;
	}

	private JButton getBtnQuitter()
	{
		if (btnQuitter == null)
		{
			btnQuitter = new JButton();
			// Quit closes the dialog and keeps nothing that was typed.
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private JButton getBtnCreer()
	{
		if (btnCreer == null)
		{
			btnCreer = new JButton();
			// One save button serves both creation and edit, and the constructor may disable it
			// right after it is built.
			btnCreer.setText(LanguageTranslator.getString("button.save"));
			btnCreer.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					validation();
				}
			});
		}
		return btnCreer;
	}

	/**
	 * Runs in three stages: the required-field check, then either creation when current is null or
	 * an update. On a missing field it shows the labels returned by check and stops, leaving the
	 * dialog open with the empty fields highlighted.
	 */
	private void validation()
	{
		String toFill=check();
		if (!toFill.equals(""))
		{
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.missingField", toFill), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
			TimsLogger.debug(toFill);
			return;
		}
		if (current == null)
		{
			// The trimmed name is used for the duplicate check and for the database name, and it
			// is also the display name that createDB stores.
			String nom = getTxtNomSociete().getText().trim();
			// Creation is refused when loadList finds any company with this name, or when the name
			// equals one reserved value in any letter case.
			if (Societe.loadList(nom).size() == 0 && ! nom.equalsIgnoreCase("TIMS"))
			{
				// Derives the database name. The name is lower-cased, dots, spaces, apostrophes
				// and hyphens are removed, and the listed accented letters become plain ones. Any
				// character other than a letter, digit or underscore is then dropped, and other
				// accented letters count as letters and stay. Example: "Le Café-Bar" gives
				// "lecafebar". A result of exactly "test" is replaced. While a database of that
				// name exists, a "1" is appended, so a taken "lecafebar" gives "lecafebar1" and
				// then "lecafebar11".
				String base = nom.toLowerCase()
                           .replace(".", "")
                           .replace(" ", "")
                           .replace("'", "")
                           .replace("-", "")
                           .replace("é", "e")
                           .replace("è", "e")
                           .replace("ê", "e")
                           .replace("à", "a")
                           .replace("î", "i")
                           .replace("ç", "c")
                           .replace("û", "u")
                           .replaceAll("[^\\p{L}\\p{N}_]", "");
				//Le nom de base 'test' est remplacé
				if (base.equals("test")) base = "testtims";
				while (Transport.bdd.isBaseExiste(base)) base += "1";
				// Creation continues with the display name and the database name, which is unused
				// at this point.
				createDB(nom, base);
			}
			else JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.companyExists"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			// In edit mode the raw, untrimmed field texts and the selected country key go to
			// compareAndUpdate. The director first name comes before the last name here, the
			// reverse of the Societe constructor call in createDB, so keep each call's own order
			// when adding fields. The dialog closes only on true; otherwise an error is shown and
			// the edits stay on screen.
			if (!current.compareAndUpdate(getTxtNomSociete   ().getText(), 
			                              getTxtCode         ().getText(), 
			                              getTxtPhone        ().getText(), 
			                              getTxtFax          ().getText(), 
			                              getTxtMail         ().getText(), 
			                              getTxtAddress      ().getText(), 
			                              getTxtCity         ().getText(), 
			                              getTxtPostalCode   ().getText(), 
			                              ((ComboBoxModel)getCbCountry().getModel()).getSelectedCle(), 
			                              getTxtPersonFirstName().getText(), 
			                              getTxtPersonName   ().getText()))
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
			else dispose();
		}
	}
	
	/**
	 * Public, so callers can create a company database from a display name and a database name;
	 * the other company values are read from this dialog's fields. The whole operation is timed by
	 * Transport.ps. The dialog closes at the end whether creation succeeded or failed, except when
	 * no script file could be obtained.
	 */
	public void createDB(String nom, String base)
	{
		Transport.ps.startOperation();
		// Online runs fill user, pwd and encryptedPwd. Offline runs keep them empty, so the
		// company gets an empty encrypted password and no database user is created.
		String pwd="", encryptedPwd="", user="", chemin=null;
		//Si on est en ligne on récupère la structure de la base depuis le serveur
		if (System.getProperty("URL") != null)
		{
			// The URL system property marks an online run. The table script is downloaded from the
			// server under a name built from the databaseVersion resource and saved under
			// Transport.savePath.
			try
			{
			  File up = FileManager.getServerFile("files/createTable" + Transport.res.getResourceString("databaseVersion") + ".sql", Transport.savePath + "createTable.sql");
				chemin = up.getAbsolutePath();
			}
			catch (IOException ex)
			{
				// If the download fails, the user picks the script by hand; showOpenDialog returns
				// 0, JFileChooser.APPROVE_OPTION, only when a file was approved.
				JFileChooser choix = new JFileChooser();
				if (choix.showOpenDialog(this) == 0)
					chemin = choix.getSelectedFile().getAbsolutePath();
			}
			// Without a script, creation stops here, before any transaction, company record or
			// database exists, and the dialog stays open.
			if (chemin == null)
			{
				TimsLogger.warn("#DialogdCompany.createDB# no selected file");
				return;
			}
			// The administrator password is asked for in a plain input dialog, and the shared
			// connection is reloaded with the createdbuser account before the CREATE USER and
			// GRANT statements below.
			admin_pwd = JOptionPane.showInputDialog("Entrez le mot de passe administrateur");
			Transport.bdd.reloadConnection("createdbuser", admin_pwd);
			// The database user name is at most the first 12 characters of base followed by
			// "_utl". For example, "lecafebarrestaurant" gives "lecafebarres_utl", and "lecafebar"
			// gives "lecafebar_utl".
			user  = (base.length() > 12?base.substring(0, 12):base) + "_utl";
			// nextInt(899999) yields 0 to 899998, so random always has six digits, from 100000 to
			// 999998. The password is base followed by it, such as "lecafebar482913". The company
			// record receives the encrypted form, while the plain one goes to CREATE USER.
			int random = new SecureRandom().nextInt(899999) + 100000;
			pwd  = base + random;
			encryptedPwd = Fonctions.encryptPassword(pwd, Fonctions.getDecryptKey());
		}
		else chemin = "createTable.sql";
		// Offline runs read the script named createTable.sql with no directory. The transaction
		// opens only after every prompt above, so cancelling a prompt never leaves an open
		// transaction.
		Transport.bdd.startTransaction();
		// succeed becomes true only after the script runs with no reported error, and every other
		// path ends in rollback.
		boolean succeed=false;
		//Création de la société
		current = new Societe(
				0, 
				nom, 
				getTxtCode().getText(), 
				base, 
				getTxtPhone().getText(), 
				getTxtFax().getText(), 
				getTxtMail().getText(), 
				getTxtAddress().getText(), 
				getTxtCity().getText(), 
				getTxtPostalCode().getText(), 
				((ComboBoxModel)getCbCountry().getModel()).getSelectedCle(), 
				getTxtPersonName().getText(), 
				getTxtPersonFirstName().getText(), 
				null, 
				encryptedPwd);
		// The company row is saved with id 0 first, and the database is created only if that save
		// reports success, because && stops at the first false.
		if (current.update() && Transport.bdd.creeDB(base))
		{
			// Online, the user is created and then granted data and table-lock rights on the new
			// database and on the tims schema. The && chain stops at the first failing command and
			// skips the rest.
			boolean srvError = false;
			//En ligne : création de l'utilisateur de la base et de ses droits
			if ((System.getProperty("URL") != null) &&
			    !(BddTransport.getInstance().executeCmd("CREATE USER '" + user + "'@'%' identified by '" + pwd + "';") &&
			      BddTransport.getInstance().executeCmd("GRANT SELECT, INSERT, UPDATE, DELETE, LOCK TABLES ON " + base + ".* TO '" + user + "'@'%';") &&
			      BddTransport.getInstance().executeCmd("GRANT SELECT, INSERT, UPDATE, DELETE, LOCK TABLES ON tims.* TO '" + user + "'@'%';")))
					srvError = true;
			if (!srvError)
			{
				// executeSqlFromFile reports problems as text. Null or empty means the script ran
				// cleanly; anything else is logged and counts as failure.
				String results = Fonctions.executeSqlFromFile(chemin, Transport.bdd);
				if ((results != null) && ! results.equals(""))
					TimsLogger.info("#DialogCompany# erreur : " + results);
				else
					succeed = true;
			}
		}
		// Failure at any step rolls back the transaction on the shared connection and shows one
		// generic error. Success commits and then calls changeDB with the display name.
		if (! succeed)
		{
			Transport.bdd.rollback();
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("company.creation.error"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			Transport.bdd.commit();
			Transport.bdd.changeDB(nom, true);
		}
		// Timing ends and the dialog closes on both outcomes.
		Transport.ps.endOperation(PerformanceScanner.INSERT, "database creation");
		dispose();
	}
	
	/**
	 * Collects the translated label of each empty required field, one per line, and colours that
	 * field with the highlight colour. Filled fields are reset to white, so a corrected field
	 * loses its highlight on the next save. Code and fax are optional, and a field holding only
	 * spaces is not empty here. Example: an empty mail and city give the mail label, newline, city
	 * label, newline.
	 */
	private String check()
	{
		String empty="";
		if (getTxtNomSociete     ().getText().equals("")) {empty +=LanguageTranslator.getString("company.name")              + "\n";getTxtNomSociete     ().setBackground(new Color(255, 192, 203));}else getTxtNomSociete().setBackground(Color.white);
		if (getTxtPersonName     ().getText().equals("")) {empty +=LanguageTranslator.getString("company.directorLastName")  + "\n";getTxtPersonName     ().setBackground(new Color(255, 192, 203));}else getTxtPersonName().setBackground(Color.white);
		if (getTxtPersonFirstName().getText().equals("")) {empty +=LanguageTranslator.getString("company.directorFirstName") + "\n";getTxtPersonFirstName().setBackground(new Color(255, 192, 203));}else getTxtPersonFirstName().setBackground(Color.white);
		if (getTxtMail           ().getText().equals("")) {empty +=LanguageTranslator.getString("generics.mail")             + "\n";getTxtMail           ().setBackground(new Color(255, 192, 203));}else getTxtMail().setBackground(Color.white);
		if (getTxtPhone          ().getText().equals("")) {empty +=LanguageTranslator.getString("generics.phone")            + "\n";getTxtPhone          ().setBackground(new Color(255, 192, 203));}else getTxtPhone().setBackground(Color.white);
		if (getTxtAddress        ().getText().equals("")) {empty +=LanguageTranslator.getString("generics.address")          + "\n";getTxtAddress        ().setBackground(new Color(255, 192, 203));}else getTxtAddress().setBackground(Color.white);
		if (getTxtCity           ().getText().equals("")) {empty +=LanguageTranslator.getString("generics.city")             + "\n";getTxtCity           ().setBackground(new Color(255, 192, 203));}else getTxtCity().setBackground(Color.white);
		if (getTxtPostalCode     ().getText().equals("")) {empty +=LanguageTranslator.getString("generics.cp")               + "\n";getTxtPostalCode     ().setBackground(new Color(255, 192, 203));}else getTxtPostalCode().setBackground(Color.white);
		return empty;
	}

	private JPanel getPnlBtn()
	{
		if (pnlBtn == null)
		{
			pnlBtn = new JPanel();
			// Quit is added before save, so it sits on the left in the panel's default flow
			// layout.
			pnlBtn.add(getBtnQuitter(), null);
			pnlBtn.add(getBtnCreer(), null);
		}
		return pnlBtn;
	}

	private JPanel getPnlContent()
	{
		if (pnlContent == null)
		{
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			// Labels and fields are added in pairs, each label just before its field: name, code,
			// director last and first name and mail, then an address sub-panel followed by
			// country, phone and fax.
			pnlContent.add(new JLabel(LanguageTranslator.getString("company.name")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtNomSociete(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("generics.code")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtCode(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("company.directorLastName")), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtPersonName(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("company.directorFirstName")), Fonctions.getGridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtPersonFirstName(), Fonctions.getGridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("generics.mail")), Fonctions.getGridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtMail(), Fonctions.getGridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			JPanel pnlAddress = new JPanel();
			pnlAddress.setLayout(new GridBagLayout());
			pnlAddress.setBorder(new TitledBorder(LanguageTranslator.getString("generics.address")));
			pnlAddress.add(new JLabel(LanguageTranslator.getString("generics.address")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			// The address area uses BOTH fill so the multi-line input can grow in height as well
			// as width.
			pnlAddress.add(getTxtAddress(), Fonctions.getGridBagConstraints(1, 0, 1, 3, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
			pnlAddress.add(new JLabel(LanguageTranslator.getString("generics.city")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlAddress.add(getTxtCity(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlAddress.add(new JLabel(LanguageTranslator.getString("generics.cp")), Fonctions.getGridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlAddress.add(getTxtPostalCode(), Fonctions.getGridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(pnlAddress, Fonctions.getGridBagConstraints(2, 0, 2, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("generics.country")), Fonctions.getGridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getCbCountry(), Fonctions.getGridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("generics.phone")), Fonctions.getGridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtPhone(), Fonctions.getGridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(new JLabel(LanguageTranslator.getString("generics.fax")), Fonctions.getGridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContent.add(getTxtFax(), Fonctions.getGridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			// The contract panel is added only in online runs where the connection reports
			// ADMIN_PGH as consultable; otherwise its fields are never built.
			if ((System.getProperty("URL") != null) && Transport.conn.isConsultable("ADMIN_PGH"))
				pnlContent.add(getPnlContract(), Fonctions.getGridBagConstraints(4, 0, 1, 4, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
		}
		return pnlContent;
	}
	
	private JTextField getTxtPersonName()
	{
		if (txtPersonName == null) {
			txtPersonName = new JTextField();
		}
		return txtPersonName;
	}

	private JTextField getTxtPersonFirstName()
	{
		if (txtPersonFirstName == null) {
			txtPersonFirstName = new JTextField();
		}
		return txtPersonFirstName;
	}
	
	private JTextField getTxtMail()
	{
		if (txtMail == null) {
			txtMail = new JTextField();
		}
		return txtMail;
	}

	private JTextField getTxtPhone()
	{
		if (txtPhone == null) {
			txtPhone = new JTextField();
		}
		return txtPhone;
	}

	/**
	 * The address is the only multi-line input of the information tab, and check and load handle
	 * it like the text fields.
	 */
	private JTextArea getTxtAddress()
	{
		if (txtAddress == null) {
			txtAddress = new JTextArea();
		}
		return txtAddress;
	}

	private JTextField getTxtCity()
	{
		if (txtCity == null) {
			txtCity = new JTextField();
		}
		return txtCity;
	}

	private JTextField getTxtPostalCode()
	{
		if (txtPostalCode == null) {
			txtPostalCode = new JTextField();
		}
		return txtPostalCode;
	}

	private JComboBox getCbCountry()
	{
		if (cbCountry == null) {
			cbCountry = new JComboBox();
			// The country list comes from Pays.getVector wrapped in the project's ComboBoxModel,
			// which load and validation also use to convert between country keys and labels.
			cbCountry.setModel(new ComboBoxModel(Pays.getVector(), false, null));
			// The country is preselected by label for new companies, and load replaces it when
			// editing.
			cbCountry.setSelectedItem("France");
		}
		return cbCountry;
	}

	private JTextField getTxtFax()
	{
		if (txtFax == null) {
			txtFax = new JTextField();
		}
		return txtFax;
	}

	private JTextField getTxtCode()
	{
		if (txtCode == null) {
			txtCode = new JTextField();
		}
		return txtCode;
	}
	
	/**
	 * Contract fields built by getPnlContract, which getPnlContent adds only after its online and
	 * permission check.
	 */
	private JPanel     pnlContract = null;
	private JTextDate  txtBeginDate = null;
	private JTextDate  txtEndDate = null;
	private JTextField txtAmount = null;

	private JPanel getPnlContract()
	{
		if (pnlContract == null)
		{
			pnlContract = new JPanel();
			// Begin date, end date and cost rows, each label added before its field.
			pnlContract.setBorder(new TitledBorder(LanguageTranslator.getString("company.action")));
			pnlContract.setLayout(new GridBagLayout());
			pnlContract.add(new JLabel(LanguageTranslator.getString("generics.begin")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContract.add(getTxtBeginDate(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContract.add(new JLabel(LanguageTranslator.getString("generics.end")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContract.add(getTxtEndDate(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContract.add(new JLabel(LanguageTranslator.getString("generics.cost")), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
			pnlContract.add(getTxtAmount(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
		}
		return pnlContract;
	}

	private JTextDate getTxtBeginDate()
	{
		if (txtBeginDate == null) {
			txtBeginDate = new JTextDate();
		}
		return txtBeginDate;
	}

	private JTextDate getTxtEndDate()
	{
		if (txtEndDate == null) {
			txtEndDate = new JTextDate();
		}
		return txtEndDate;
	}

	private JTextField getTxtAmount()
	{
		if (txtAmount == null) {
			txtAmount = new JTextDate();
		}
		return txtAmount;
	}

	/**
	 * Components of the action tab: an action list, a details form, and a button panel below the
	 * form.
	 */
	private JPanel        pnlList           = null;
	private JScrollPane   jspListAction     = null;
	private JList<String> listAction        = null;
	private JPanel        pnlContentTechnical = null;
	private JTextDate     txtDateTechnical  = null;
	private JTextHour     txtHourTechnical  = null;
	private JComboBox<String>     cbState           = null;
	private JComboBox<String>     cbManager         = null;
	private JComboBox<String>     cbProduct         = null;
	private JComboBox<String>     cbAction          = null;
	private JComboBox<String>     cbPriority        = null;
	private JComboBox<String>     cbContact         = null;
	private JTextArea     txtPbTechnical    = null;
	private JTextArea     txtSolveTechnical = null;
	private JTextHour     txtLengthTelTechnical = null;
	private JTextHour     txtLengthIntervTechnical = null;
	private JTextField    cost = null;
	private JTextDate     txtDateEndTechnical = null;
	private JPanel        pnlBtnTechnical = null;
	private JButton       btnNewTechnical = null;
	private JButton       btnSaveTechnical = null;

	private JPanel getPnlCompanyAction()
	{
		if (pnlCompanyAction == null)
		{
			pnlCompanyAction = new JPanel();
			pnlCompanyAction.setLayout(new GridBagLayout());
			// The list fills only vertically, while the details form and button panel fill in both
			// directions.
			pnlCompanyAction.add(getPnlList(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(5,5,5,2)));
			pnlCompanyAction.add(getPnlContentTechnical(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlCompanyAction.add(getPnlBtnTechnical(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
		}
		return pnlCompanyAction;
	}


	private JPanel getPnlList()
	{
		if (pnlList == null)
		{
			pnlList = new JPanel();
			// The minimum width stops the list column from collapsing to nothing when the window
			// is narrow.
			pnlList.setMinimumSize(new Dimension(100, 0));
			pnlList.setBorder(new TitledBorder(LanguageTranslator.getString("company.action")));
			pnlList.setLayout(new GridBagLayout());
			pnlList.add(getJspListAction(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
		}
		return pnlList;
	}

	private JScrollPane getJspListAction()
	{
		if (jspListAction == null)
		{
			jspListAction = new JScrollPane();
			jspListAction.setViewportView(getListAction());
		}
		return jspListAction;
	}

	private JList<String> getListAction()
	{
		if (listAction == null)
		{
			listAction = new JList<String>();
			listAction.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Reacts only to the final event of a selection change, and ignores a cleared
					// selection, where getSelectedIndex is -1. The model is cast to the project's
					// ComboBoxModel to fetch the CompanyAction at that index, so whatever fills
					// this list must install such a model.
					if (!e.getValueIsAdjusting() && getListAction().getSelectedIndex() != -1)
					{
						ComboBoxModel tmp = (ComboBoxModel)getListAction().getModel();
						load((CompanyAction)tmp.getObjectAt(getListAction().getSelectedIndex()));
					}
				}
			});
		}
		return listAction;
	}
	
	private void load(CompanyAction ca)
	{
		
	}

	private JPanel getPnlContentTechnical()
	{
		if (pnlContentTechnical == null)
		{
			pnlContentTechnical = new JPanel();
			pnlContentTechnical.setLayout(new GridBagLayout());
			pnlContentTechnical.setBorder(new TitledBorder(LanguageTranslator.getString("company.action.details")));
			// Rows of the form: date and hour with state, name with product, action with priority,
			// contact with phone length, intervention length with cost, end date, then the problem
			// and solution areas.
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.date")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getTxtDateTechnical(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getTxtHourTechnical(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.state")), Fonctions.getGridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbState(), Fonctions.getGridBagConstraints(4, 0, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));

			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.name")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbManager(), Fonctions.getGridBagConstraints(1, 1, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.product")), Fonctions.getGridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbProduct(), Fonctions.getGridBagConstraints(4, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.action")), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbAction(), Fonctions.getGridBagConstraints(1, 2, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.priority")), Fonctions.getGridBagConstraints(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbPriority(), Fonctions.getGridBagConstraints(4, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.contact")), Fonctions.getGridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCbContact(), Fonctions.getGridBagConstraints(1, 3, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.length.tel")), Fonctions.getGridBagConstraints(3, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getTxtLengthTelTechnical(), Fonctions.getGridBagConstraints(4, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));

			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.length.interv")), Fonctions.getGridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getTxtLengthIntervTechnical(), Fonctions.getGridBagConstraints(1, 4, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.cost")), Fonctions.getGridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getCost(), Fonctions.getGridBagConstraints(4, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));

			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.end")), Fonctions.getGridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlContentTechnical.add(getTxtDateEndTechnical(), Fonctions.getGridBagConstraints(1, 5, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));	

			// Each text area sits in its own titled JPanel, whose flow layout keeps the area at
			// its preferred size instead of stretching it to the cell.
			JPanel pnlPb = new JPanel();
			pnlPb.add(getTxtPbTechnical());
			pnlPb.setBorder(new TitledBorder(LanguageTranslator.getString("generics.problem")));
			pnlContentTechnical.add(pnlPb, Fonctions.getGridBagConstraints(0, 6, 1, 3, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			
			JPanel pnlSolve= new JPanel();
			pnlSolve.add(getTxtSolveTechnical());
			pnlSolve.setBorder(new TitledBorder(LanguageTranslator.getString("generics.solve")));
			pnlContentTechnical.add(pnlSolve, Fonctions.getGridBagConstraints(3, 6, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));

		}
		return pnlContentTechnical;
	}

	private JTextDate getTxtDateTechnical()
	{
		if (txtDateTechnical == null)
		{
			txtDateTechnical = new JTextDate();
		}
		return txtDateTechnical;
	}
	
	private JTextHour getTxtHourTechnical()
	{
		if (txtHourTechnical == null)
		{
			txtHourTechnical = new JTextHour();
		}
		return txtHourTechnical;
	}

	private JComboBox getCbState()
	{
		if (cbState == null)
		{
			// The combo boxes of the action form start with no items.
			cbState = new JComboBox<String>();
		}
		return cbState;
	}	

	private JComboBox getCbManager()
	{
		if (cbManager == null)
		{
			cbManager = new JComboBox<String>();
		}
		return cbManager;
	}	

	private JComboBox getCbProduct()
	{
		if (cbProduct == null)
		{
			cbProduct = new JComboBox<String>();
		}
		return cbProduct;
	}	

	private JComboBox getCbAction()
	{
		if (cbAction == null)
		{
			cbAction = new JComboBox<String>();
		}
		return cbAction;
	}	

	private JComboBox getCbPriority()
	{
		if (cbPriority == null)
		{
			cbPriority = new JComboBox<String>();
		}
		return cbPriority;
	}	

	private JComboBox getCbContact()
	{
		if (cbContact== null)
		{
			cbContact = new JComboBox<String>();
		}
		return cbContact;
	}	

	private JTextArea getTxtPbTechnical()
	{
		if (txtPbTechnical == null)
		{
			txtPbTechnical = new JTextArea();
		}
		return txtPbTechnical;
	}
	
	private JTextArea getTxtSolveTechnical()
	{
		if (txtSolveTechnical == null)
		{
			txtSolveTechnical = new JTextArea();
		}
		return txtSolveTechnical;
	}
	
	private JTextHour getTxtLengthTelTechnical()
	{
		if (txtLengthTelTechnical == null)
		{
			txtLengthTelTechnical = new JTextHour();
		}
		return txtLengthTelTechnical;
	}

	private JTextHour getTxtLengthIntervTechnical()
	{
		if (txtLengthIntervTechnical == null)
		{
			txtLengthIntervTechnical = new JTextHour();
		}
		return txtLengthIntervTechnical;
	}

	/**
	 * The action cost is a plain text field, while dates and durations use the JTextDate and
	 * JTextHour components.
	 */
	private JTextField getCost()
	{
		if (cost == null)
		{
			cost = new JTextField();
		}
		return cost;
	}
	
	private JTextDate getTxtDateEndTechnical()
	{
		if (txtDateEndTechnical == null)
		{
			txtDateEndTechnical = new JTextDate();
		}
		return txtDateEndTechnical;
	}

	private JPanel getPnlBtnTechnical()
	{
		if (pnlBtnTechnical == null)
		{
			// Third cell of the action tab, placed under the details form.
			pnlBtnTechnical = new JPanel();
		}
		return pnlBtnTechnical;
	}

}
