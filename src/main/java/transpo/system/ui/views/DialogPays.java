/*
 * A modal dialog for editing the list of country names. setBddPays supplies the database access
 * and fills the list model with each Pays label. Save, or Enter in the text field, inserts the
 * typed name after the selected item and stores it through addPays. Delete removes the selected
 * label from the model and from the database through delPays. A document listener turns Save on or
 * off depending on whether the text field is empty. The list's selection listener does the same
 * for Delete.
 */
package transpo.system.ui.views;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Pays;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogPays extends JDialog implements ListSelectionListener{

	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel6 = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JButton enregistrerButton = new JButton();
	JButton quitterButton = new JButton();
	JButton supprimerButton = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	JLabel jLabel1 = new JLabel();
	JTextField paysName = new JTextField();
	FlowLayout flowLayout3 = new FlowLayout();
	JScrollPane jScrollPane2 = new JScrollPane();
	private BddTransport bddEco=null;
	private ListModelPays listModel;
	JList jListPays = new JList();
	@Override
	public void dispose(){
		TimsLogger.debug("#DialogPays.dispose()#");
		super.dispose();
	}
	/**
	 * Both listeners use listModel and bddEco, so this call must come before the user adds or
	 * deletes anything.
	 */
	public void setBddPays(BddTransport bdd){
		bddEco=bdd;
		listModel=new ListModelPays(bddEco.getPays());
		jListPays.setModel(listModel);
	}
	
	public DialogPays(JFrame f) {
		super(f);
		TimsLogger.debug("#DialogPays()#");
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public DialogPays(JDialog f) {
		super(f);
		TimsLogger.debug("#DialogPays()#");
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		
		this.setTitle(LanguageTranslator.getString("generics.country"));

		// Because the dialog is modal, setVisible(true) blocks the caller until dispose.
		this.setModal(true);
		
		this.getContentPane().setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jPanel3.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		// Zero rows with one column makes GridLayout stack any number of children vertically.
		gridLayout1.setRows(0);
		enregistrerButton.setText(LanguageTranslator.getString("button.save"));
		quitterButton.setText(LanguageTranslator.getString("generics.quit"));
		quitterButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					DialogPays.this.dispose();
				}
			});
		jPanel5.setLayout(flowLayout1);
		jPanel4.setLayout(flowLayout2);
		jLabel1.setText("Désignation");
		paysName.setBorder(BorderFactory.createLoweredBevelBorder());
		paysName.setPreferredSize(new Dimension(180, 23));
		paysName.setText("");
		jPanel2.setLayout(flowLayout3);
		jScrollPane1.setPreferredSize(new Dimension(400, 450));
		jPanel1.setPreferredSize(new Dimension(396, 446));
		jScrollPane2.setBorder(BorderFactory.createLoweredBevelBorder());
		jScrollPane2.setPreferredSize(new Dimension(200, 300));
		flowLayout3.setHgap(5);
		jPanel4.setPreferredSize(new Dimension(221, 50));
		jPanel5.setPreferredSize(new Dimension(169, 50));
		supprimerButton.setText("Supprimer");
		this.getContentPane().add(jScrollPane1,  BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jPanel1, null);
		jPanel1.add(jPanel2,  BorderLayout.CENTER);
		jPanel2.add(jScrollPane2, null);
		// Single selection, so only one country can be deleted at a time.
		jListPays.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListPays.setSelectedIndex(0);
		jListPays.addListSelectionListener(this);
		jListPays.setVisibleRowCount(5);
		jScrollPane2.getViewport().add(jListPays, null);
		EnregistrerListener enregistrerListener =new EnregistrerListener(enregistrerButton);
		enregistrerButton.setActionCommand("Enregistrer");
		enregistrerButton.addActionListener(enregistrerListener);
		// Save starts disabled because the field starts empty. The document listener enables it on
		// the first insert.
		enregistrerButton.setEnabled(false);
		supprimerButton.setActionCommand("Supprimer");
		supprimerButton.addActionListener(new SupprimerListener());
		// Enter in the field reaches the same handler as the button, which is why actionPerformed
		// checks for empty text itself.
		paysName.addActionListener(enregistrerListener);
		paysName.getDocument().addDocumentListener(enregistrerListener);
		jPanel1.add(jPanel3,  BorderLayout.SOUTH);
		jPanel3.add(jPanel4, null);
		jPanel4.add(jLabel1, null);
		jPanel4.add(paysName, null);
		jPanel3.add(jPanel5, null);
		jPanel5.add(enregistrerButton, null);
		jPanel5.add(supprimerButton, null);
		jPanel5.add(quitterButton, null);
		jPanel1.add(jPanel6,  BorderLayout.NORTH);
		this.pack();
		//Positionnement
		setLocation (170,90);
	
	}
	//Classe écouteur de supprimer les pays
	class SupprimerListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			int index=jListPays.getSelectedIndex();
			if (index == -1) { //No selection, nothing to delete.
				return;
			}

			// The database delete uses the selected label and runs before the model removal, while
			// the index still points at that item.
			deletePays(jListPays.getSelectedValue());
			listModel.remove(index);

			int size = listModel.getSize();
			
			if (size == 0) { //Nobody's left, disable deleting.
				supprimerButton.setEnabled(false);
			} else { //Select an index.
				// After a delete the same index is selected again, or the one before it if the
				// last item was removed. For example, deleting index 2 from three items leaves
				// two, so index 1 is selected.
				if (index == listModel.getSize()) {
					//removed item in last position
					index--;
				}
				jListPays.setSelectedIndex(index);
				jListPays.ensureIndexIsVisible(index);
			}
		}
		
		private void deletePays(Object objet){
			String pays=(String)objet;
			bddEco.delPays(pays);
		}
	}

	// Classe écouteur de Enregistrer les pays
	class EnregistrerListener implements ActionListener, DocumentListener {
		/**
		 * Nothing in the shown code sets this to true, so enableButton always enables the button.
		 */
		private boolean alreadyEnabled = false;
		private JButton button;

		public EnregistrerListener(JButton button){
			this.button = button;
		}
		
		//Required by ActionListener.
		public void actionPerformed(ActionEvent e){
			String name = paysName.getText();
			
			// contains compares with String equals, so a name that differs only in case is not
			// treated as a duplicate. The rejected text is selected so the user can type over it.
			if(name.equals("") || alreadyInList(name)){
				Toolkit.getDefaultToolkit().beep();
				paysName.requestFocusInWindow();
				paysName.selectAll();
				return;
			}

			int index = jListPays.getSelectedIndex();
			// With item 2 selected the new name goes to index 3. With no selection it goes to the
			// top.
			if(index == -1){//Pas de sélection
				index = 0;
			}else{//Ajout après l'élément sélectionné
				index++;
			}

			listModel.insertElementAt(paysName.getText(), index);
			addPays(paysName.getText());
			//reset text field
			paysName.requestFocusInWindow();
			// Clearing the field fires removeUpdate, and since the document is then empty, Save is
			// disabled.
			paysName.setText("");

			//rend l'élément sélectionné
			jListPays.setSelectedIndex(index);
			jListPays.ensureIndexIsVisible(index);
		}

		private void addPays(String pays){
			bddEco.addPays(pays);
		}
		
		protected boolean alreadyInList(String name){
			return listModel.contains(name);
		}

		//Required by DocumentListener.
		public void insertUpdate(DocumentEvent e){
			enableButton();
		}

		//Required by DocumentListener.
		public void removeUpdate(DocumentEvent e){
			handleEmptyTextField(e);
		}

		//Required by DocumentListener.
		public void changedUpdate(DocumentEvent e){

			if(!handleEmptyTextField(e)){
				enableButton();
			}
		}

		private void enableButton(){
			if(!alreadyEnabled){
				button.setEnabled(true);
			}
		}

		private boolean handleEmptyTextField(DocumentEvent e){
			// An empty document disables Save and tells changedUpdate not to enable it again.
			if(e.getDocument().getLength()<=0){
				button.setEnabled(false);
				alreadyEnabled = false;
				return true;
			}
			return false;
		}
	}

	//This method is required by ListSelectionListener.
	public void valueChanged(ListSelectionEvent e) {
		// Events that fire while the selection is still changing are ignored, so Delete's state is
		// set once the selection settles.
		if (e.getValueIsAdjusting() == false) {
			if (jListPays.getSelectedIndex() == -1) {
				//No selection, disable delete button.
				supprimerButton.setEnabled(false);	
			} else {
				//Selection, enable the delete button.
				 supprimerButton.setEnabled(true);
			}
		}
	}
	
	class ListModelPays extends DefaultListModel {
	  public ListModelPays(Vector list) {
	    setVector(list);
	  }
	  /**
	   * Clears the model and refills it with the label of each element. Every element must be a
	   * Pays, or the cast throws. The model holds only label strings, which is why deletePays can
	   * cast the selected value to String.
	   */
	  public void setVector(Vector  list){
	    removeAllElements();
	    Iterator iter=list.iterator();
	 
	    while (iter.hasNext()){
	    	Pays elt = (Pays) iter.next();
	      addElement(elt.getLibelle());
	    }
	  }
	}


}
