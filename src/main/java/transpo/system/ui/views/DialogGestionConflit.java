/*
 * Lets the user pick an agency and a driver, shows that driver's calendar, and lists the conflicts
 * returned for a chosen date, opening a detail dialog for the conflict clicked. Changing the
 * agency rebuilds the driver combo from that agency, and changing the driver pushes its key into
 * the PnlCalendrier and redraws it. loadList is public and refills the conflict list from the
 * driver combo's current key. Each panel and control is built lazily on its first getter call.
 * Listeners that touch the calendar rely on it already existing.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogGestionConflit extends JDialog {
	JPanel cPane = null;
	JComboBox agence = null;
	JComboBox chauffeur = null;
	JList listeConflit = null;
	PnlCalendrier pCalendrier = null;
	JPanel pSelection = null;
	JPanel pDetail = null;
	public String dateBDDSelectionnee = new String("");
	private JButton boutonQuitter = null;
	
    public void dispose() {
		TimsLogger.verbose("#DialogGestionConflit.dispose()#");
		super.dispose();
	}
	
	public DialogGestionConflit(JFrame f) {
		super(f);
		TimsLogger.verbose("#DialogGestionConflit()#");
		initialize();
	}
	
	private void initialize()
    {
    
        setTitle( LanguageTranslator.getString( "conflict.manager.title" ) );
        setSize(700,350);
        setLocationRelativeTo(getParent());
        // Building the content pane here also creates pCalendrier through getpSelection, so this
        // must run before the combo listeners below are added, since they dereference pCalendrier
        // directly.
        setContentPane(getcPane());
        // Changing the agency rebuilds the driver combo model, and updateDriver then refreshes
        // the calendar for the new selection.
        getCbAgence().addActionListener( new ActionListener(){
        	public void actionPerformed( ActionEvent Event ){
        		updateDriver();
        	}
        });
        getCbConducteur().addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent Event) {
        		if (getCbConducteur().getSelectedItem() != null || getCbConducteur().getSelectedItem() != "") {
        			// getSelectedCle reads the key of the driver currently selected in the model,
        			// not the displayed text, so the calendar is keyed by driver identifier.
        			pCalendrier.setChauffeur(((ComboBoxModel) getCbConducteur().getModel()).getSelectedCle());
        			
        			pCalendrier.updateCalendar();
        		}
        	}
        });
    }
	
	private void loadDetailJour() {
	 	// The selection listener only calls this when the selection is not empty, so
	 	// getSelectedIndex is at least 0. The element is cast to Conflit, which holds because
	 	// loadList fills the model with Conflit objects only.
	 	new DialogDetailConflit(this, (Conflit) ((ComboBoxModel) listeConflit.getModel()).getObjectAt(listeConflit.getSelectedIndex()));
	}
	
	private JPanel getcPane() {
		if(cPane==null) {
			// The quit button sits alone in row 1, pushed to the right edge, while the selection
			// panel in row 0 takes all extra space in both directions through its weights of 1.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 1;
			GridBagConstraints cMain = new GridBagConstraints();
			cMain.fill = GridBagConstraints.BOTH;
			cMain.gridx = 0;
			cMain.weightx = 1.0D;
			cMain.weighty = 1.0D;
			cMain.gridy = 0;
			
			cPane = new JPanel();
			cPane.setLayout(new GridBagLayout());
			cPane.add(getpSelection(), cMain);
	        cPane.add( getBoutonQuitter(), gridBagConstraints );
			
		}
		return cPane;
	}
	
	
	private JPanel getpSelection() {
		if (pSelection == null) {
			pSelection = new JPanel();
			// Column 0 stacks the agency combo, the driver combo and the conflict list in rows 0
			// to 2. The calendar fills column 1 across all three rows and gets all extra width
			// from weightx 1.
			pSelection.setLayout( new GridBagLayout() );
			GridBagConstraints cSel = new GridBagConstraints();
			cSel.fill = GridBagConstraints.BOTH;
			cSel.gridx = 0;
			cSel.gridy = 0;
			// The larger top inset of 20 applies only to the agency combo, giving the first row
			// space below the dialog edge.
			cSel.insets = new Insets(20,10,10,10);
			pSelection.add(getCbAgence(), cSel);
			
			GridBagConstraints c01 = new GridBagConstraints();
			c01.fill = GridBagConstraints.BOTH;
			c01.gridx = 0;
			c01.gridy = 1;
			c01.insets = new Insets(0,10,10,10);
			pSelection.add(getCbConducteur(), c01);
			GridBagConstraints c02 = new GridBagConstraints();
			c02.fill = GridBagConstraints.BOTH;
			c02.gridx = 0;
			c02.gridy = 2;
			c02.insets = new Insets(0,10,10,10);
			pSelection.add(getListeConflit(), c02);
			
			
			GridBagConstraints c03 = new GridBagConstraints();
			c03.fill = GridBagConstraints.BOTH;
			c03.gridx = 1;
			c03.gridy = 0;
			c03.weightx = 1;
			c03.gridheight = 3;
			pSelection.add(getpCalendrier(), c03);
		}
		return pSelection;
		
	}
	private JPanel getpCalendrier() {	
		if (pCalendrier == null) {
			pCalendrier = new PnlCalendrier(this);
			pCalendrier.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("generics.calendar")));
		}
		return pCalendrier;
	}
	
	
	private JList getListeConflit() {
		if (listeConflit == null) {
			listeConflit = new JList();
			listeConflit.setCellRenderer(new ListConflitRenderer());
			listeConflit.addListSelectionListener(
				    new ListSelectionListener() {
				    	public void valueChanged(ListSelectionEvent event) {
				    		// Replacing the list model clears the selection and fires this
				    		// listener with nothing selected, so the early return keeps a refresh
				    		// from opening a detail dialog.
				    		if (listeConflit.isSelectionEmpty()) {
				    			return;
				    		}
				    		// While a mouse drag is still adjusting the selection, the event is
				    		// ignored so that only the final choice opens one detail dialog.
				    		if (event.getValueIsAdjusting()) {
				    			return;
				    		}
				    		loadDetailJour();
				    		
				    	}
				    }
			);
		}
		return listeConflit;
	}
	
	public JComboBox getCbConducteur() {
		if (chauffeur == null) {
			chauffeur = new JComboBox();
    		// The first driver list comes from getConducteurListAgence before any agency is
    		// chosen; updateDriver later replaces this model with Conducteur.loadList for the
    		// selected agency.
    		ComboBoxModel tmp  = new ComboBoxModel(Transport.bdd.getConducteurListAgence(""), false, LanguageTranslator.getString("generics.all"));
			chauffeur.setModel(tmp);
		}
		return chauffeur;
			
	}
	
	public JComboBox getCbAgence() {
		if (agence == null) {
			agence = new JComboBox();
    		ComboBoxModel tmp  = new ComboBoxModel(Agence.getList(), false, LanguageTranslator.getString("generics.all"));
    		agence.setModel(tmp);
		}
		return agence;
	}
	
	public void loadList(String dateSelect) {
		Transport.ps.startOperation();
		// The conflicts are filtered by the driver key currently selected in the combo, so the
		// result depends on the combo's state at call time as well as on dateSelect.
		int cleConducteur = ((ComboBoxModel) getCbConducteur().getModel()).getSelectedCle();
		Vector<Conflit> listC = Transport.bdd.getConflitList(cleConducteur, dateSelect, -1, true);
		
		// startOperation above and endOperation below bracket the query and the model swap as one
		// timed reading operation.
		ComboBoxModel tmp  = new ComboBoxModel(listC, true, null);
		getListeConflit().setModel(tmp);
		Transport.ps.endOperation(PerformanceScanner.READING, "conflict");
	}

	private JButton getBoutonQuitter() {
		if (boutonQuitter == null) {
			boutonQuitter = new JButton();
			boutonQuitter.setText( LanguageTranslator.getString( "button.quit" ) );
			boutonQuitter.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
						
							dispose();
									
					}
				}
			);
		}
		return boutonQuitter;
	}
	
	public void updateDriver()
    {
        // Each agency change builds a fresh driver model rather than editing the old one. The
        // calendar is then given that new model's selected key immediately, so it never shows a
        // driver from the previous agency.
        int cleAgence = ( (ComboBoxModel) getCbAgence().getModel() ).getSelectedCle();
       getCbConducteur().setModel( new ComboBoxModel( Conducteur.loadList(cleAgence) , false , LanguageTranslator.getString( "generics.all" ) ) );
       pCalendrier.setChauffeur(((ComboBoxModel) getCbConducteur().getModel()).getSelectedCle());
       pCalendrier.updateCalendar();
    }

	/**
	 * Renders each conflict as the driver's last name followed by first name. The single label
	 * instance is reused for every cell, and the selection and focus flags are not used.
	 */
	public class ListConflitRenderer extends JLabel implements ListCellRenderer{
		public Component getListCellRendererComponent(
		    JList list,              // the list
		    Object value,            // value to display
		    int index,               // cell index
		    boolean isSelected,      // is the cell selected
		    boolean cellHasFocus) {   // does the cell have focus
			if (value instanceof Conflit) {
				this.setText(((Conflit) value).getNomConducteur() + " " + ((Conflit) value).getPrenomConducteur());
		    		// Colour encodes state: orange for a conflict whose isTraite is true, red for
		    		// one still untreated.
		    		if (((Conflit) value).isTraite()) {
				        setForeground(Color.ORANGE);
		    		} else {
				        setForeground(Color.RED);
		    		
		    		}
		    	return this;
			} else {
				// For a value that is not a Conflit, the label comes back untouched, keeping the
				// text and colour set by the last cell rendered.
				return this;
			}
		}
	}
}
