/*
 * Builds a modal form for entering a new tournée: two stacked columns of label and text field rows
 * inside a scroll pane, a remarks pane underneath, and Enregistrer and Quitter buttons at the
 * bottom. Enregistrer goes through the inner AL listener to checknom, which refuses an empty
 * Désignation or one whose getTourneeCle result is not "0", and otherwise calls addTournee to
 * store every field and clear the form. setDB has to be called before the first save, since bddEco
 * starts null and both the duplicate check and the storage go through it.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class DialogTournee extends JDialog {
	/**
	 * Converts the hour and duration text fields to integers in addTournee, always with "h" as the
	 * separator argument.
	 */
	ConversionTime conv = new ConversionTime();
	/**
	 * Set only by setDB; null until then, and checknom dereferences it as soon as Désignation is
	 * not blank.
	 */
	private BddTransport bddEco = null;

	/**
	 * Scrolls the remarks text pane added at the bottom of jPanel21.
	 */
	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout0 = new BorderLayout();
	/**
	 * Content of the outer scroll pane jScrollPane0; jPanel21 fills its center.
	 */
	JPanel jPanel23 = new JPanel();
	BorderLayout borderLayout23 = new BorderLayout();
	/**
	 * Holds the two-column grid jPanel1 in its center and the remarks panel jPanel2 at its south.
	 */
	JPanel jPanel21 = new JPanel();
	/**
	 * Button bar placed at the south of the content pane, outside the scroll pane, so the buttons
	 * stay visible while the form scrolls.
	 */
	JPanel jPanel22 = new JPanel();
	/**
	 * jButton1 is Quitter and jButton2 Enregistrer; the bar adds Enregistrer first, so with the
	 * flow layout it sits on the left.
	 */
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	BorderLayout borderLayout21 = new BorderLayout();
	FlowLayout flowLayout22 = new FlowLayout();
	FlowLayout flowLayout24 = new FlowLayout();
	FlowLayout flowLayout25 = new FlowLayout();
	FlowLayout flowLayout26 = new FlowLayout();
	FlowLayout flowLayout27 = new FlowLayout();

	/**
	 * Its default GridLayout has one row, so jPanel3 and jPanel4 are placed side by side, one per
	 * column.
	 */
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel24 = new JPanel();
	JPanel jPanel7 = new JPanel();
	JPanel jPanel8 = new JPanel();
	JPanel jPanel9 = new JPanel();
	JPanel jPanel10 = new JPanel();
	JPanel jPanel11 = new JPanel();
	JPanel jPanel12 = new JPanel();
	JPanel jPanel13 = new JPanel();
	JPanel jPanel14 = new JPanel();

	JPanel jPanel26 = new JPanel();
	JPanel jPanel15 = new JPanel();
	JPanel jPanel16 = new JPanel();

	JPanel jPanel17 = new JPanel();
	JPanel jPanel18 = new JPanel();
	JPanel jPanel19 = new JPanel();
	JPanel jPanel20 = new JPanel();
	JLabel jLabel1 = new JLabel();
	FlowLayout flowLayout1 = new FlowLayout();
	JLabel jLabel2 = new JLabel();

	/**
	 * Remarques text, read by addTournee and emptied after each save.
	 */
	JTextPane jTextPane1 = new JTextPane();
	FlowLayout flowLayout2 = new FlowLayout();
	FlowLayout flowLayout3 = new FlowLayout();
	JLabel jLabel4 = new JLabel();
	JTextField jTextField3 = new JTextField();
	FlowLayout flowLayout4 = new FlowLayout();
	JLabel jLabel5 = new JLabel();
	JTextField jTextField4 = new JTextField();
	FlowLayout flowLayout5 = new FlowLayout();
	JLabel jLabel6 = new JLabel();
	JTextField jTextField5 = new JTextField();
	FlowLayout flowLayout6 = new FlowLayout();
	JLabel jLabel7 = new JLabel();
	JTextField jTextField6 = new JTextField();
	FlowLayout flowLayout7 = new FlowLayout();
	JLabel jLabel8 = new JLabel();
	JTextField jTextField7 = new JTextField();
	FlowLayout flowLayout8 = new FlowLayout();
	JLabel jLabel9 = new JLabel();
	JLabel jLabel24 = new JLabel();
	JTextField jTextField8 = new JTextField();
	JTextField jTextField24 = new JTextField();
	FlowLayout flowLayout9 = new FlowLayout();
	FlowLayout flowLayout10 = new FlowLayout();
	FlowLayout flowLayout11 = new FlowLayout();
	FlowLayout flowLayout12 = new FlowLayout();
	FlowLayout flowLayout13 = new FlowLayout();
	FlowLayout flowLayout14 = new FlowLayout();
	FlowLayout flowLayout15 = new FlowLayout();
	FlowLayout flowLayout16 = new FlowLayout();

	JLabel jLabel10 = new JLabel();
	JTextField jTextField9 = new JTextField();
	JLabel jLabel11 = new JLabel();
	JTextField jTextField10 = new JTextField();
	JLabel jLabel12 = new JLabel();
	JTextField jTextField11 = new JTextField();
	JLabel jLabel13 = new JLabel();
	JTextField jTextField12 = new JTextField();
	JLabel jLabel14 = new JLabel();
	JTextField jTextField13 = new JTextField();
	JLabel jLabel15 = new JLabel();
	JTextField jTextField14 = new JTextField();
	JLabel jLabel16 = new JLabel();
	JTextField jTextField15 = new JTextField();
	JLabel jLabel17 = new JLabel();
	JLabel jLabel26 = new JLabel();
	JTextField jTextField16 = new JTextField();
	JTextField jTextField26 = new JTextField();
	JTextField jTextField27 = new JTextField();
	JLabel jLabel3 = new JLabel();
	JTextField jTextField1 = new JTextField();
	JTextField jTextField2 = new JTextField();
	JScrollPane jScrollPane0 = new JScrollPane();

	/**
	 * Builds the whole form through jbInit; an exception there is only printed, so the caller
	 * still gets a dialog that may be partly built. bddEco is not set here.
	 */
	public DialogTournee(JDialog parent) throws HeadlessException {
		super(parent);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets component properties first, then assembles the component tree, then packs; pack has to
	 * come after the last add because it sizes the window from the preferred sizes of what is
	 * already attached.
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) on this dialog blocks its caller until the dialog is hidden
		// or disposed.
		this.setModal(true);

		this.setTitle("Ajout Tournéesssss");
		this.getContentPane().setLayout(borderLayout0);
		jPanel23.setLayout(borderLayout23);
		jButton1.setText("Quitter");
		// Quitter gets its listener through an adapter that is handed this dialog; Enregistrer's
		// listener is attached only at the end, after pack.
		jButton1.addActionListener(new Tournee_1_jButton1_actionAdapter(this));
		jButton2.setText("Enregistrer");
		jPanel21.setLayout(borderLayout21);
		jPanel22.setLayout(flowLayout22);
		// The scroll pane asks for 704 by 450 around a 700 by 446 content panel; with the 60-high
		// button bar, these preferred sizes are what pack() uses for the window size.
		jScrollPane0.setPreferredSize(new Dimension(704, 450));
		jPanel23.setPreferredSize(new Dimension(700, 446));
		jPanel22.setPreferredSize(new Dimension(169, 60));
		flowLayout22.setHgap(20);
		flowLayout22.setVgap(20);
		// The form scrolls inside jScrollPane0 at the center, while the button bar added below
		// sits outside it.
		this.getContentPane().add(this.jScrollPane0, BorderLayout.CENTER);
		this.jScrollPane0.getViewport().add(jPanel23, null);
		
		jPanel23.add(jPanel21, BorderLayout.CENTER);

		this.getContentPane().add(jPanel22, BorderLayout.SOUTH);
		jPanel22.add(jButton2, null);
		jPanel22.add(jButton1, null);
		jPanel1.setLayout(gridLayout1);
		jPanel3.setLayout(gridLayout2);
		jPanel4.setLayout(gridLayout3);

		// Columns is set to 1 before rows is set to 0 because GridLayout rejects both at zero: a
		// new GridLayout has 1 row and 0 columns, so calling setRows(0) first would throw
		// IllegalArgumentException. Zero rows with one column lets each column grow by one row per
		// added panel, nine on each side here.
		gridLayout2.setColumns(1);
		gridLayout2.setRows(0);
		gridLayout3.setColumns(1);
		gridLayout3.setRows(0);
		// Every row panel gets the same 350 by 31 preferred size so that the rows of both columns
		// line up.
		jPanel5.setPreferredSize(new Dimension(350, 31));
		jPanel5.setLayout(flowLayout1);
		jPanel12.setPreferredSize(new Dimension(350, 31));
		jPanel12.setLayout(flowLayout2);
		jPanel11.setPreferredSize(new Dimension(350, 31));
		jPanel11.setLayout(flowLayout3);
		jPanel10.setPreferredSize(new Dimension(350, 31));
		jPanel10.setLayout(flowLayout4);
		jPanel9.setPreferredSize(new Dimension(350, 31));
		jPanel9.setLayout(flowLayout5);
		jPanel8.setPreferredSize(new Dimension(350, 31));
		jPanel8.setLayout(flowLayout6);
		jPanel7.setPreferredSize(new Dimension(350, 31));
		jPanel7.setLayout(flowLayout7);
		jPanel6.setPreferredSize(new Dimension(350, 31));
		jPanel24.setPreferredSize(new Dimension(350, 31));
		jPanel6.setLayout(flowLayout8);
		// jPanel24 ends up with flowLayout25, the second call replacing the first.
		jPanel24.setLayout(flowLayout24);
		jPanel24.setLayout(flowLayout25);
		jLabel1.setDebugGraphicsOptions(0);
		jLabel1.setPreferredSize(new Dimension(80, 17));
		jLabel1.setRequestFocusEnabled(true);
		jLabel1.setText("Désignation");
		jLabel2.setRequestFocusEnabled(true);
		jLabel2.setVerifyInputWhenFocusTarget(true);
		jLabel2.setText("Remarques");
		// The remarks pane has a 400 by 70 preferred size and is shown through jScrollPane1.
		jTextPane1.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextPane1.setPreferredSize(new Dimension(400, 70));
		jTextPane1.setText("");
		jLabel4.setPreferredSize(new Dimension(100, 17));
		jLabel4.setText("Durée travail");
		jLabel5.setPreferredSize(new Dimension(100, 17));
		jLabel5.setText("Durée repos ");
		jLabel6.setPreferredSize(new Dimension(100, 17));
		jLabel6.setToolTipText("");
		jLabel6.setText("Durée dispo");
		jLabel7.setPreferredSize(new Dimension(100, 17));
		jLabel7.setText("Durée totale");
		jLabel8.setPreferredSize(new Dimension(100, 17));
		jLabel8.setText("Distance (Km)");
		jLabel9.setPreferredSize(new Dimension(100, 17));

		jLabel24.setPreferredSize(new Dimension(100, 17));
		jLabel9.setText("Frais");
		jLabel24.setText("H.début coupure");

		jPanel13.setLayout(flowLayout9);
		jPanel20.setLayout(flowLayout10);
		jPanel19.setLayout(flowLayout11);
		jPanel18.setLayout(flowLayout12);
		jPanel17.setLayout(flowLayout13);
		jPanel16.setLayout(flowLayout14);
		jPanel15.setLayout(flowLayout15);
		jPanel14.setLayout(flowLayout16);

		jPanel26.setLayout(flowLayout26);

		jLabel10.setPreferredSize(new Dimension(105, 15));
		jLabel10.setText("Lieu départ");
		jLabel11.setPreferredSize(new Dimension(105, 15));
		jLabel11.setText("Lieu d'arrivée");
		jLabel12.setPreferredSize(new Dimension(105, 15));
		jLabel12.setText("Heure départ");
		jLabel13.setPreferredSize(new Dimension(105, 15));
		jLabel13.setText("Heure arrivée");
		jLabel14.setPreferredSize(new Dimension(105, 15));
		jLabel14.setText("Nbre dessertes");
		jLabel15.setPreferredSize(new Dimension(105, 15));
		jLabel15.setText("Dessertes / h");
		jTextField14.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField14.setPreferredSize(new Dimension(90, 23));
		jTextField14.setText("");
		jLabel16.setPreferredSize(new Dimension(105, 15));
		jLabel16.setText("Km / dessertes");
		jLabel17.setPreferredSize(new Dimension(105, 15));
		jLabel26.setPreferredSize(new Dimension(105, 15));
		jLabel17.setText("Tps moy desserte");
		jLabel26.setText("H.fin coupure");
		jTextField16.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField26.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField27.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField16.setPreferredSize(new Dimension(90, 23));
		jTextField26.setPreferredSize(new Dimension(90, 23));
		jTextField27.setPreferredSize(new Dimension(90, 23));
		jTextField16.setText("");
		jTextField26.setText("");
		jTextField27.setText("");
		jTextField3.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField3.setMinimumSize(new Dimension(4, 19));
		jTextField3.setPreferredSize(new Dimension(90, 23));
		jTextField3.setText("");
		jTextField4.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField4.setPreferredSize(new Dimension(90, 23));
		jTextField4.setText("");
		jTextField5.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField5.setPreferredSize(new Dimension(90, 23));
		jTextField5.setText("");
		jTextField6.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField6.setPreferredSize(new Dimension(90, 23));
		jTextField6.setText("");
		jTextField7.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField7.setPreferredSize(new Dimension(90, 23));
		jTextField7.setText("");
		jTextField8.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField24.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField8.setPreferredSize(new Dimension(90, 23));
		jTextField24.setPreferredSize(new Dimension(90, 23));
		jTextField8.setText("");
		jTextField24.setText("");
		jLabel3.setPreferredSize(new Dimension(100, 15));
		jLabel3.setText("Durée conduite");
		jPanel14.setPreferredSize(new Dimension(350, 31));
		jPanel26.setPreferredSize(new Dimension(350, 31));
		jPanel13.setPreferredSize(new Dimension(350, 31));
		jPanel20.setPreferredSize(new Dimension(350, 31));
		jPanel19.setPreferredSize(new Dimension(350, 31));
		jPanel18.setPreferredSize(new Dimension(350, 31));
		jPanel17.setPreferredSize(new Dimension(350, 31));
		jPanel16.setPreferredSize(new Dimension(350, 31));
		jPanel15.setPreferredSize(new Dimension(350, 31));
		jTextField1.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField1.setPreferredSize(new Dimension(90, 23));
		jTextField1.setText("");
		jTextField2.setBorder(BorderFactory.createLoweredBevelBorder());
		// Désignation and the two place fields are 150 wide; the numeric and hour fields are 90.
		jTextField2.setPreferredSize(new Dimension(150, 23));
		jTextField2.setText("");
		jTextField9.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField9.setPreferredSize(new Dimension(150, 23));
		jTextField9.setText("");
		jTextField10.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField10.setPreferredSize(new Dimension(150, 23));
		jTextField10.setText("");
		jTextField11.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField11.setPreferredSize(new Dimension(90, 23));
		jTextField11.setText("");
		jTextField12.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField12.setPreferredSize(new Dimension(90, 23));
		jTextField12.setText("");
		jTextField13.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField13.setPreferredSize(new Dimension(90, 23));
		jTextField13.setText("");
		jTextField15.setBorder(BorderFactory.createLoweredBevelBorder());
		jTextField15.setPreferredSize(new Dimension(90, 23));
		jTextField15.setText("");
		// Left column jPanel3, top to bottom: Désignation (jTextField2), Durée conduite (1), Durée
		// travail (3), Durée repos (4), Durée dispo (5), Durée totale (6), Distance (7), Frais
		// (8), H.début coupure (24).
		jPanel21.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel3, null);
		jPanel3.add(jPanel5, null);
		jPanel5.add(jLabel1, null);
		jPanel5.add(jTextField2, null);
		jPanel3.add(jPanel12, null);
		jPanel12.add(jLabel3, null);
		jPanel12.add(jTextField1, null);
		jPanel3.add(jPanel11, null);
		jPanel11.add(jLabel4, null);
		jPanel11.add(jTextField3, null);
		jPanel3.add(jPanel10, null);
		jPanel10.add(jLabel5, null);
		jPanel10.add(jTextField4, null);
		jPanel3.add(jPanel9, null);
		jPanel9.add(jLabel6, null);
		jPanel9.add(jTextField5, null);
		jPanel3.add(jPanel8, null);
		jPanel8.add(jLabel7, null);
		jPanel8.add(jTextField6, null);
		jPanel3.add(jPanel7, null);
		jPanel7.add(jLabel8, null);
		jPanel7.add(jTextField7, null);
		jPanel3.add(jPanel6, null);
		jPanel6.add(jLabel9, null);
		jPanel6.add(jTextField8, null);
		jPanel3.add(jPanel24, null);
		jPanel24.add(jLabel24, null);
		jPanel24.add(jTextField24, null);
		// Right column jPanel4, top to bottom: Lieu départ (jTextField9), Lieu d'arrivée (10),
		// Heure départ (11), Heure arrivée (12), Nbre dessertes (13), Dessertes / h (14), Km /
		// dessertes (15), Tps moy desserte (16), H.fin coupure (26).
		jPanel1.add(jPanel4, null);
		jPanel4.add(jPanel13, null);
		jPanel13.add(jLabel10, null);
		jPanel13.add(jTextField9, null);
		jPanel4.add(jPanel20, null);
		jPanel20.add(jLabel11, null);
		jPanel20.add(jTextField10, null);
		jPanel4.add(jPanel19, null);
		jPanel19.add(jLabel12, null);
		jPanel19.add(jTextField11, null);
		jPanel4.add(jPanel18, null);
		jPanel18.add(jLabel13, null);
		jPanel18.add(jTextField12, null);
		jPanel4.add(jPanel17, null);
		jPanel17.add(jLabel14, null);
		jPanel17.add(jTextField13, null);
		jPanel4.add(jPanel16, null);
		jPanel16.add(jLabel15, null);
		jPanel16.add(jTextField14, null);
		jPanel4.add(jPanel15, null);
		jPanel15.add(jLabel16, null);
		jPanel15.add(jTextField15, null);
		jPanel4.add(jPanel14, null);
		jPanel14.add(jLabel17, null);
		jPanel14.add(jTextField16, null);
		jPanel4.add(jPanel26, null);
		jPanel26.add(jLabel26, null);
		jPanel26.add(jTextField26, null);
	

		// The remarks label and its scrolled pane sit below both columns, at the south of
		// jPanel21.
		jPanel21.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jLabel2, null);
		jScrollPane1.getViewport().add(jTextPane1, null);
		jPanel2.add(jScrollPane1, null);
		
		// Sizes the dialog from the preferred sizes set above; the location is set after pack, at
		// 170,150 in screen coordinates.
		this.pack();

		this.setLocation(170, 150);
		// Enregistrer is wired last; each click runs the full check and save through AL.
		AL al = new AL();
		jButton2.addActionListener(al);
	}

	
	/**
	 * Forwards each Enregistrer click to checknom with the fixed text "Tournee".
	 */
	class AL implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			checknom("Tournee");
		}
	}
	
	 /**
	  * Validates and then saves. Désignation is trimmed only for the emptiness test: "   " shows
	  * the warning and saves nothing, while " A1 " goes untrimmed to getTourneeCle. A key other
	  * than "0" means the name is already stored, so a warning is shown; on "0" the tournée is
	  * added, the form cleared and DialogTournee_.row set to -1. The dialog stays open after a
	  * save, ready for the next entry.
	  */
	 private void checknom(String fields) { 
		   if (jTextField2.getText().trim().length()==0) {
		    JOptionPane.showMessageDialog(this,
		      "La zone 'Désignation' doit etre remplit.",
		      "Controle de saisie", JOptionPane.WARNING_MESSAGE);
		   } else {
		    if(!bddEco.getTourneeCle(jTextField2.getText()).equals("0")) {
		     JOptionPane.showMessageDialog(this,
		    		 "La tournée " + jTextField2.getText() + " existe déja",
		       "Controle de saisie", JOptionPane.WARNING_MESSAGE);
		    } else {
		     addTournee();
		     DialogTournee_.row = -1; 
		    }
		   }
		  }

	 /**
	  * Must be called before the first Enregistrer click; the same BddTransport serves both the
	  * duplicate lookup and the insert.
	  */
	 public void setDB(BddTransport bdd){
			 this.bddEco = bdd;
		 }

	 /**
	  * Passes the fields to bddEco.addTournee in this order: designation, lieu départ, lieu
	  * d'arrivée, heure départ, heure arrivée, then conduite, travail, dispo (jTextField5) before
	  * repos (jTextField4), totale, distance, the four desserte fields, frais, remarks, and the
	  * two coupure hours. Each hour and duration field is converted by heureStringToInt with "h"
	  * and turned back into a String by concatenation with ""; the other fields go as typed.
	  */
	 private void addTournee() {
		 bddEco.addTournee( 
		 this.jTextField2.getText() ,this.jTextField9.getText(),this.jTextField10.getText(),
		  "" + conv.heureStringToInt(jTextField11.getText(), "h") 
		  ,"" + conv.heureStringToInt(jTextField12.getText(), "h") 
		  ,"" + conv.heureStringToInt(jTextField1.getText(), "h")
		  ,"" + conv.heureStringToInt(jTextField3.getText(), "h")
		  ,"" + conv.heureStringToInt(jTextField5.getText(), "h")
		  ,"" + conv.heureStringToInt(jTextField4.getText(), "h")
		  ,"" + conv.heureStringToInt(jTextField6.getText(), "h")
		  ,this.jTextField7.getText() ,
		  this.jTextField13.getText(),this.jTextField14.getText(),this.jTextField15.getText(),
		  this.jTextField16.getText(),this.jTextField8.getText(),this.jTextPane1.getText(), "" +
		  conv.heureStringToInt(this.jTextField24.getText(), "h") 
		  
		  , "" + conv.heureStringToInt(this.jTextField26.getText(), "h"));
		 
		 // Clears the form for the next entry; the coupure fields jTextField24 and jTextField26
		 // are not in this list and keep their text.
		 jTextField2.setText("");
		 jTextField9.setText("");
		 jTextField10.setText("");
		 jTextField11.setText("");
		 jTextField12.setText("");
		 jTextField1.setText("");
		 jTextField3.setText("");
		 jTextField5.setText("");
		 jTextField4.setText("");
		 jTextField6.setText("");
		 jTextField7.setText("");
		 jTextField13.setText("");
		 jTextField14.setText("");
		 jTextField15.setText("");
		 jTextField16.setText("");
		 jTextField8.setText("");
		 jTextPane1.setText("");
	 }

	/**
	 * Quitter handler: disposing the modal dialog releases the caller that is blocked in
	 * setVisible.
	 */
	void jButton1_actionPerformed(ActionEvent e) {
		this.dispose();
	}

}
