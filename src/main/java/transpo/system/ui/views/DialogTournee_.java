/*
 * Shows the tours from a BddTransport in a modal table dialog, with Ajouter, Voir and Supprimer
 * buttons each shown only if ConnexionSettings grants that right on "TOURNEE", plus a Quitter
 * button. Picking a row stores its index, its column-0 value and the key that bddEco.getTourneeCle
 * returns for that value, and Voir and Supprimer then work on that key. The database reference,
 * the table and the selected row index are static, so they are shared by every instance. setDB or
 * setTournee has to run before a row is picked, because the selection listener queries the
 * database.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddTransport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.ui.MainFrameTransport;

public class DialogTournee_ extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Single shared dialog, created on the first getInstance call with MainFrameTransport's
	 * instance as owner.
	 */
	private static DialogTournee_ appli =null;
	public static DialogTournee_ getInstance(){
		if (appli == null) appli = new DialogTournee_(MainFrameTransport.getInstance());
		return appli;
	}

  //JTable vers Objet
	String tournee;
	/**
	 * Selected row index shared across instances; -1 means no selection, and effacer_ligne and
	 * showTournee return early on it.
	 */
	static int row = -1;
	/**
	 * Key of the selected tour, passed to delTournee and to the detail dialog.
	 */
	String cle;
	//variable globale
    private static BddTransport bddEco = null;
//jtable liste
	static JTable jTable = new JTable();

  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();

  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JButton jButton3 = new JButton();
  BorderLayout borderLayout3 = new BorderLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton jButton4 = new JButton();
  ListSelectionModel rowSM;
	
  /**
   * An exception from jbInit is printed and swallowed, so the dialog is still returned even if
   * only partly built.
   */
  public DialogTournee_(JFrame f) throws HeadlessException {
    super(f);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    this.setModal(true);
    this.setTitle("Tournée");
    this.getContentPane().setLayout(borderLayout1);

    jPanel1.setLayout(borderLayout2);
    jButton1.setText("Ajouter");
      jButton1.addActionListener(new Tournee_jButton1_actionAdapter(this));
    jButton2.setText("Voir");
    jButton3.setText("Supprimer");
    jPanel3.setLayout(borderLayout3);
    jTable.setRowHeight(21);
    jScrollPane1.setPreferredSize(new Dimension(700, 500));
    jPanel4.setFont(new Font("MS Sans Serif", Font.PLAIN, 11));
    jPanel4.setPreferredSize(new Dimension(253, 70));
    jPanel4.setLayout(flowLayout1);
    jPanel1.setPreferredSize(new Dimension(696, 496));
    flowLayout1.setHgap(15);
    flowLayout1.setVgap(20);
    jButton4.setText("Quitter");
      jButton4.addActionListener(new Tournee_jButton4_actionAdapter(this));
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jPanel1, null);
    jPanel1.add(jPanel2, BorderLayout.WEST);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(jTable, null);
    this.getContentPane().add(jPanel4, BorderLayout.SOUTH);
    // Quitter is added unconditionally, while each of the other three buttons depends on its own
    // permission check.
    if (ConnexionSettings.getInstance().isAjoutable("TOURNEE"))
    	jPanel4.add(jButton1, null);
    if (ConnexionSettings.getInstance().isConsultable("TOURNEE"))
    	jPanel4.add(jButton2, null);
    if (ConnexionSettings.getInstance().isSupprimable("TOURNEE"))
    	jPanel4.add(jButton3, null);
    jPanel4.add(jButton4, null);
    jPanel1.add(jPanel5, BorderLayout.EAST);
    jPanel1.add(jPanel6, BorderLayout.NORTH);

    jButton2.setEnabled(true);
    jButton3.setEnabled(true);

	//liste
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.pack();
    this.setLocation(60,90);
    // One AL instance serves both Voir and Supprimer and dispatches on the event source.
    AL al = new AL();
    jButton3.addActionListener(al);
    jButton2.addActionListener(al);
    // Voir and Supprimer start disabled; the selection listener enables them once a row is picked.
    jButton2.setEnabled(false);
    jButton3.setEnabled(false);
    rowSM = jTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
    	public void valueChanged(ListSelectionEvent e) {
            //Ignore extra messages.
            if (e.getValueIsAdjusting()) return;
            ListSelectionModel lsm =
                (ListSelectionModel)e.getSource();
            if (lsm.isSelectionEmpty() == false) {

                // With single selection the minimum index is the one selected row; its column-0
                // value is turned into a key through the database.
                row = lsm.getMinSelectionIndex();
                tournee = (String) jTable.getModel().getValueAt(row,0);
                cle = bddEco.getTourneeCle(tournee);
                jButton2.setEnabled(true);
                jButton3.setEnabled(true);
            }
        }
    });



  }

/* ********************************************************************************************************

	    classe interne pour la gestion des boutons Voir et Supprimer

	    *********************************************************************************************************
	*/
  class AL implements ActionListener {
      public void actionPerformed(ActionEvent e){
      	Object source = e.getSource();
      	// Supprimer deletes the current row; any other source handled here is checked against
      	// Voir.
      	if(source == jButton3){
    		effacer_ligne();
    	}else {
    		if(source == jButton2)
      		showTournee();
    	}
      }
    }
/* ********************************************************************************************************
		               Suppression d'une ligne
*/
    private void effacer_ligne(){
    	// Nothing is deleted while no row is selected.
    	if (row==-1) return;
    	bddEco.delTournee(cle);
 //   	vide
        if (jTable.getRowCount()==0) {
            jButton2.setEnabled(false);
            jButton3.setEnabled(false);
            row = -1;
        }
  //        avec derniere ligne efface
        if (row==jTable.getRowCount()) row--;
        if (row==-1) return;
    //      selection de la nouvelle ligne
        jTable.setRowSelectionInterval(row,row);
        tournee = (String) jTable.getModel().getValueAt(row,0);
        cle = bddEco.getTourneeCle(tournee);
    }

    private void showTournee(){
    	// The database is handed to the detail dialog before showTournee(cle) is called and the
    	// dialog is shown.
    	if (row==-1) return;
    	DialogTournee_show tournee = new DialogTournee_show(this);
    	tournee.setDB(bddEco);
    	tournee.showTournee(cle);
	    tournee.setVisible(true);
    }
    /**
     * Only stores the reference; setTournee also loads the table.
     */
    public void setDB(BddTransport bdd){
    	bddEco = bdd;
    }

    void jButton1_actionPerformed(ActionEvent e) {
        // Ajouter opens a DialogTournee owned by this dialog and sharing the same database.
        DialogTournee vehic= new DialogTournee(this);
        vehic.setDB(bddEco);
      vehic.setVisible(true);
    }

    void jButton4_actionPerformed(ActionEvent e) {
        dispose();
      }

    public void setTournee(BddTransport bdd){
      bddEco = bdd;
      // Replaces the table model with one built from the current bddEco.getTournee() result.
      Model_table_Tourne modele_Tournee=new Model_table_Tourne(bddEco.getTournee());
      jTable.setModel(modele_Tournee);
    }

    /**
     * Static, so other code can reload the shared table without holding the dialog; bddEco must
     * already be set.
     */
    public static void TourneeSetValues(){
    	//Recuperation d'un modele
        Model_table_Tourne modele_Tournee=new Model_table_Tourne(bddEco.getTournee());
        jTable.setModel(modele_Tournee);
          }
}
