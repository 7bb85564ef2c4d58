/*
 * Lists the companies stored on the server and switches the application database to the one
 * picked. The constructor loads the list before any UI exists, because getListeDB builds its model
 * from it. With companies present, initialize lays out and shows the dialog. With none, a
 * DialogCompany is opened to create the first one and the list is reloaded. If it is no longer
 * empty, the database is switched to its first entry without this dialog ever being shown.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Societe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.LMSociety;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogCompanyList extends JDialog
{
	private static final long serialVersionUID = 1L;
	private MainFrameTransport pere = null;
	private JPanel jContentPane = null;
	private JScrollPane jspListeDB = null;
	private JList listeDB = null;
	private JButton btnValider = null;
	private LMSociety modeleListe = null;
	Vector<Societe> liste = null;
	private JButton btnQuitter = null;
	private JButton btnUpdate = null;
	private JPanel pnlBtn = null;

	public DialogCompanyList(MainFrameTransport owner)
	{
		super(owner);
		TimsLogger.verbose("#DialogCompany()#");

		// Loaded before initialize so that getListeDB finds the list when it builds the model.
		liste = Societe.loadList(null);
		pere = owner;
		if(liste.size() != 0)
			initialize();
		else
		{
			// Si aucune société n'a été enregistrée sur le serveur, on en créé une
			// immédiatement
			DialogCompany createFirst = new DialogCompany(null, null);
			// The modal dialog returns once the company is saved or the dialog closed; closed
			// without saving, the list stays empty and the current base is kept.
			createFirst.setVisible(true);
			// Reloaded because the list read above was empty before the creation dialog.
			liste = Societe.loadList(null);
			// On change la base de données sur celle créée
			if(liste.size() != 0)
				Transport.bdd.changeDB(liste.get(0).getNomSociete(), true);
			// In this branch the list dialog is released without ever being shown.
			dispose();
		}
	}

	public void dispose()
	{
		TimsLogger.verbose("#DialogCompany.dispose()#");
		super.dispose();
	}

	private void initialize()
	{
		this.setSize(390, 430);
		this.setTitle(LanguageTranslator.getString("company.list"));
		this.setLocationRelativeTo(getParent());
		this.setContentPane(getJContentPane());
		// The dialog is shown from inside the constructor; no modality is set here, so setVisible
		// returns and the constructor finishes.
		setVisible(true);
	}

	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			GridBagConstraints gcbBtnPanel = new GridBagConstraints();
			gcbBtnPanel.gridx = 3;
			gcbBtnPanel.gridy = 2;
			// The list spans four columns on row 1 and takes all extra space; the button panel
			// sits on row 2 in the last column, under the list's right edge.
			GridBagConstraints gcbListe = new GridBagConstraints();
			gcbListe.fill = GridBagConstraints.BOTH;
			gcbListe.gridy = 1;
			gcbListe.weightx = 1.0;
			gcbListe.weighty = 1.0;
			gcbListe.insets = new Insets(5, 5, 5, 5);
			gcbListe.gridwidth = 4;
			gcbListe.gridx = 0;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJspListeDB(), gcbListe);
			jContentPane.add(getPnlBtn(), gcbBtnPanel);
		}
		return jContentPane;
	}

	private JScrollPane getJspListeDB()
	{
		if(jspListeDB == null)
		{
			jspListeDB = new JScrollPane();
			jspListeDB.setViewportView(getListeDB());
		}
		return jspListeDB;
	}

	private JList getListeDB()
	{
		if(listeDB == null)
		{
			listeDB = new JList();
			// The model is built from liste once; later calls reuse it, and its indexes match the
			// list's selection indexes.
			modeleListe = new LMSociety(liste);
			listeDB.setModel(modeleListe);
		}
		return listeDB;
	}

	private JButton getBtnValider()
	{
		if(btnValider == null)
		{
			btnValider = new JButton();
			btnValider.setText(LanguageTranslator.getString("button.change"));
			btnValider.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With no selection there is nothing to change to.
					if(getListeDB().getSelectedIndex() < 0)
						return;
					Societe db = modeleListe.getSocieteAt(getListeDB().getSelectedIndex());
					// Switches the database by company name, then repaints the main frame so it
					// reflects the change before this dialog closes.
					Transport.bdd.changeDB(db.getNomSociete(), true);
					MainFrameTransport.getInstance().repaint();
					dispose();
				}
			});
		}
		return btnValider;
	}

	private JButton getBtnQuitter()
	{
		if(btnQuitter == null)
		{
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private JButton getBtnUpdate()
	{
		if(btnUpdate == null)
		{
			btnUpdate = new JButton();
			btnUpdate.setText(LanguageTranslator.getString("button.details"));
			btnUpdate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(getListeDB().getSelectedIndex() < 0)
						return;
					Societe db = modeleListe.getSocieteAt(getListeDB().getSelectedIndex());
					// Opens the detail dialog for the selected company; this dialog stays open
					// behind it.
					new DialogCompany(MainFrameTransport.getInstance(), db).setVisible(true);
				}
			});
		}
		return btnUpdate;
	}

	private JPanel getPnlBtn()
	{
		if(pnlBtn == null)
		{
			// Buttons appear left to right in add order: details, change, quit.
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnUpdate(), new GridBagConstraints());
			pnlBtn.add(getBtnValider(), null);
			pnlBtn.add(getBtnQuitter(), null);
		}
		return pnlBtn;
	}
}
