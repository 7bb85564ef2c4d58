/*
 * Abstract attachment panel that shows a scrollable list beside a column or row of small icon
 * buttons; subclasses supply the load, add and delete behaviour through the three abstract
 * methods. The constructor reads the button style and then calls initialize once. initialize
 * builds every component through lazy getters and places them with GridBagLayout. Export, delete
 * and add appear only when ConnexionSettings grants the matching permission.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public abstract class PnlAttachment extends JPanel {

	/**
	 * Only HORIZONTAL changes the layout. Any other value, including the default 1, lays the
	 * buttons out vertically.
	 */
	private int buttonStyle = 1;
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;
	private JScrollPane jspAttachment = null;
	private JList listAttachment = null;
	private JButton btnLoadAttachment = null;
	private JButton btnAddAttachment = null;
	private JButton btnExportAttachment = null;
	private JButton btnShowAttachment = null;
	private JButton btnDeleteAttachment = null;
	
	public PnlAttachment() {
		super();
		initialize();
	}
	/**
	 * Sets the style before initialize runs, because initialize reads it to choose the button
	 * axis.
	 */
	public PnlAttachment(int buttonStyle) {
		super();
		this.buttonStyle = buttonStyle;
		initialize();
	}
	
	/**
	 * In vertical mode the list goes at (0,0) with 5 and 1 as the third and fourth arguments, and
	 * the buttons go at x=1, y=0..4. Horizontal mode swaps the axes: the list gets 1 and 5, and
	 * the buttons go at y=1, x=0..4.
	 */
	private void initialize() {
		int x = 1;
		int y = 0;
		int gridx = 5;
		int gridy = 1;
		int weightXBtn = 0;
		int weightYBtn = 1;
		if(buttonStyle == PnlAttachment.HORIZONTAL){
			x = 0;
			y = 1;
			gridx = 1;
			gridy = 5;
			weightXBtn = 1;
			weightYBtn = 0;
		}
		GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0,
				gridx, gridy, 1.0, 1.0, GridBagConstraints.BOTH,
				-1, new Insets(0, 2, 0, 2));
		// First slot, for load. In horizontal mode it gets weight 1 on x with an EAST anchor, so
		// extra width goes to this column and pushes the button row to the right.
		GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(x, y, 1, 1, weightXBtn, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.EAST,
				new Insets(1, 2, 1, 2));
		// Each increment moves to the next slot along the chosen axis. Slot order is load, export,
		// show, delete, add.
		if(buttonStyle == PnlAttachment.HORIZONTAL) x++; else y++;
		GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(x, y, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, -1,
				new Insets(1, 2, 1, 2));
		if(buttonStyle == PnlAttachment.HORIZONTAL) x++; else y++;
		GridBagConstraints l2c1 = Fonctions.getGridBagConstraints(x, y, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, -1,
				new Insets(1, 2, 1, 2));
		if(buttonStyle == PnlAttachment.HORIZONTAL) x++; else y++;
		GridBagConstraints l3c1 = Fonctions.getGridBagConstraints(x, y, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, -1,
				new Insets(1, 0, 1, 2));
		if(buttonStyle == PnlAttachment.HORIZONTAL) x++; else y++;
		// Last slot, for add. In vertical mode weightYBtn is 1 with a SOUTH anchor, so this cell
		// takes the leftover height and the add button sits at the bottom.
		GridBagConstraints l4c1 = Fonctions.getGridBagConstraints(x, y, 1, 1, 0, weightYBtn,
				GridBagConstraints.NONE, GridBagConstraints.SOUTH,
				new Insets(1, 2, 1, 2));
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.attachment"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		this.add(this.getJspAttachment(), l0c0);
		this.add(this.getBtnLoadAttachment(), l0c1);
		this.add(this.getBtnShowAttachment(), l2c1);
		// Load and show are always added. The other three depend on permissions, and a slot whose
		// button is withheld stays empty.
		if (ConnexionSettings.getInstance().isModifiable("VEHICLE_ATTACHMENT")){
			this.add(this.getBtnExportAttachment(), l1c1);
		}
		if(ConnexionSettings.getInstance().isSupprimable("ATTACHMENT")){
			this.add(this.getBtnDeleteAttachment(), l3c1);
		}
		if (ConnexionSettings.getInstance().isAjoutable("ATTACHMENT")){
			this.add(this.getBtnAddAttachment(), l4c1);
		}
	}
	/**
	 * Subclasses implement these; they run from the refresh, add and delete button listeners
	 * respectively.
	 */
	public abstract void loadAttachment();
	public abstract void addAttachment();
	public abstract void deleteAttachment();
	/**
	 * Each getter creates its component on the first call and returns the same instance
	 * afterwards. The scroll pane wraps the JList from getListAttachment, so both refer to one
	 * list.
	 */
	private JScrollPane getJspAttachment() {
		if (jspAttachment == null) {
			jspAttachment = new JScrollPane();
			jspAttachment.setViewportView(this.getListAttachment());
		}
		return jspAttachment;
	}
	public JList getListAttachment() {
		if (listAttachment == null) {
			listAttachment = new JList();
		}
		return listAttachment;
	}
	public JButton getBtnLoadAttachment() {
		if (btnLoadAttachment == null) {
			btnLoadAttachment = new JButton();
			// The key is resolved to a resource path through Transport.res, and the icon is then
			// loaded from the class path by the class loader.
			btnLoadAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_refresh"))));
			btnLoadAttachment.setPreferredSize(new Dimension(25, 25));
			btnLoadAttachment.setMinimumSize(new Dimension(25, 25));
			btnLoadAttachment.setToolTipText(LanguageTranslator.getString("button.load"));
			btnLoadAttachment.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					PnlAttachment.this.loadAttachment();
				}
			});
		}
		return btnLoadAttachment;
	}
	public JButton getBtnShowAttachment() {
		if (btnShowAttachment == null) {
			btnShowAttachment = new JButton();
			btnShowAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_loupe"))));
			btnShowAttachment.setPreferredSize(new Dimension(25, 25));
			btnShowAttachment.setMinimumSize(new Dimension(25, 25));
			btnShowAttachment.setToolTipText(LanguageTranslator.getString("button.show"));
		}
		return btnShowAttachment;
	}
	/**
	 * A direct call creates this button even without the permission. Only initialize decides
	 * whether it is added to the panel.
	 */
	public JButton getBtnExportAttachment() {
		if (btnExportAttachment == null) {
			btnExportAttachment = new JButton();
			btnExportAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_save"))));
			btnExportAttachment.setPreferredSize(new Dimension(25, 25));
			btnExportAttachment.setMinimumSize(new Dimension(25, 25));
			btnExportAttachment.setToolTipText(LanguageTranslator.getString("button.export"));
		}
		return btnExportAttachment;
	}
	
	public JButton getBtnAddAttachment() {
		if (btnAddAttachment == null) {
			btnAddAttachment = new JButton();
			btnAddAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAddAttachment.setPreferredSize(new Dimension(25, 25));
			btnAddAttachment.setMinimumSize(new Dimension(25, 25));
			btnAddAttachment.setToolTipText(LanguageTranslator.getString("button.add"));
			btnAddAttachment.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					PnlAttachment.this.addAttachment();
				}
			});
		}
		return btnAddAttachment;
	}
	
	public JButton getBtnDeleteAttachment() {
		if (btnDeleteAttachment == null) {
			btnDeleteAttachment = new JButton();
			btnDeleteAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_sup"))));
			btnDeleteAttachment.setPreferredSize(new Dimension(25, 25));
			btnDeleteAttachment.setMinimumSize(new Dimension(25, 25));
			btnDeleteAttachment.setToolTipText(LanguageTranslator.getString("button.delete"));
			btnDeleteAttachment.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					PnlAttachment.this.deleteAttachment();
				}
			});
		}
		return btnDeleteAttachment;
	}
}
