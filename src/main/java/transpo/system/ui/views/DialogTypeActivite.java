/*
 * Edits the shared TypeActivite.getList() through a table whose TMFullActivityType model holds
 * clones, so changes reach the shared list only when save runs. Components are created lazily by
 * their getters. Save, New and Delete are shown only with the matching ConnexionSettings right on
 * "TYPE_ACTIVITE", while Quit always appears. New appends a blank TypeActivite, and Delete removes
 * the selected row only if it is updatable. save first ends any open cell edit, then walks the
 * shared list and the model rows in step to update, delete or add entries. Color cells use
 * ColorRenderer and ColorEditor, and column 7 uses a combo box of modification levels 0 to 2.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.TypeActivite;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.editor.ColorEditor;
import transpo.system.ui.modele.TMFullActivityType;
import transpo.system.ui.renderer.ColorRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.ModificationLevelType;

public class DialogTypeActivite extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter first builds it; later calls return the
	 * same instance.
	 */
	private JPanel jContentPane = null;
	private JScrollPane jspTable = null;
	private JTable tblType = null;
	private JPanel pnlBtn = null;
	private BddTransport database = null;
	private JButton btnSave = null;
	private JButton btnQuitter = null;
	private JButton btnAjouter = null;
	private JButton btnDelete = null;
	private JComboBox cbModification = null;
		
	/**
	 * Logs the close, then delegates to JDialog.dispose.
	 */
	public void dispose(){
		TimsLogger.verbose("#DialogTypeActivite.dispose()#");
		super.dispose();
	}
	
	public DialogTypeActivite(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogTypeActivite()#");
		initialize();
	}
	
	private  void initialize(){
		this.setSize(650,300);
		// The size is set before centering on the parent, so the final size is used for placement.
		this.setLocationRelativeTo(getParent());
		this.setTitle(LanguageTranslator.getString("activity.type.title"));
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane(){
		if(jContentPane == null){
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJspTable(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getPnlBtn(), java.awt.BorderLayout.SOUTH);
		}
		
		return  jContentPane;
	}
	
	private JScrollPane getJspTable(){
        if (jspTable == null) {
        	jspTable = new JScrollPane();
        	jspTable.setViewportView(getTblType());
        }
        return jspTable;
	}
	
	private JTable getTblType(){
		if(tblType == null){
			tblType = new JTable();
			
			// copie de la liste pour ne modifier l'original qu'a l'enregistrement
			Vector<TypeActivite> original  =  TypeActivite.getList();
			// Clones are added in the original list order, which save relies on when it matches
			// rows to the list by position.
			Vector<TypeActivite> clone  = new Vector<TypeActivite>();
			for(TypeActivite originalta : original){
				clone.add((TypeActivite)originalta.clone());
			}
			
			tblType.setModel(new TMFullActivityType(clone));
			tblType.setDefaultRenderer(Color.class,new ColorRenderer(true));
			tblType.setDefaultEditor(Color.class,new ColorEditor());
			tblType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			tblType.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	        {
	            public void valueChanged(final ListSelectionEvent e)
	            {
	                if (!e.getValueIsAdjusting())
	                {
	                    
	            	final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	            	final int row = lsm.getMinSelectionIndex();
	            	// Delete is enabled only when a row is selected (index not -1) and that row
	            	// reports isUpdatable.
	            	if(row < 0 || ! ((TMFullActivityType)DialogTypeActivite.this.getTblType().getModel()).getRow(row).isUpdatable()) {
	            		getBtnDelete().setEnabled(false);
	            	} else {
	            		getBtnDelete().setEnabled(true);
	            	}
	                }
	            }
	            
        });
			
			// Column 7 gets the modification-level combo editor, so the model needs at least eight
			// columns.
			cbModificationEditor(tblType.getColumnModel().getColumn(7));
		}
		return tblType;
	}
	
	private JComboBox getCbModification(){
		if(cbModification == null){
			cbModification = Fonctions.getCustomizedCB();
			// Each item pairs translated display text with level 0, 1 or 2.
			cbModification.addItem(new ModificationLevelType(LanguageTranslator.getString("activity.noUpdate"),0));
			cbModification.addItem(new ModificationLevelType(LanguageTranslator.getString("activity.updateWithComment"),1));
			cbModification.addItem(new ModificationLevelType(LanguageTranslator.getString("activity.allUpdate"),2));
		}
		return  cbModification;
		
	}
	
	private void cbModificationEditor(TableColumn col){
		col.setCellEditor(new DefaultCellEditor(getCbModification()));
		// A plain renderer is used so these cells show the tooltip "Selection".
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Selection");
		col.setCellRenderer(renderer);
	}
	
	private JPanel getPnlBtn(){
		if(pnlBtn == null){
			java.awt.GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			// Save uses default constraints, while New, Delete and Quit are placed in grid columns
			// 1, 2 and 3.
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 0;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			if (ConnexionSettings.getInstance().isModifiable("TYPE_ACTIVITE"))
    			pnlBtn.add(getBtnSave(), new GridBagConstraints());
			if (ConnexionSettings.getInstance().isAjoutable("TYPE_ACTIVITE"))
    			pnlBtn.add(getBtnAjouter(), gridBagConstraints);
			if (ConnexionSettings.getInstance().isSupprimable("TYPE_ACTIVITE"))
				pnlBtn.add(getBtnDelete(), gridBagConstraints11);
			pnlBtn.add(getBtnQuitter(), gridBagConstraints1);
		}
		return pnlBtn;
		
	}
	
	private JButton getBtnSave(){
		if(btnSave == null){
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Changes are saved before the dialog closes.
					save();
					dispose();
				}
			});
		}
		return btnSave;
		
	}
	
	private JButton getBtnQuitter(){
		if(btnQuitter == null){
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Closes without calling save, so edits made on the clones are dropped.
					dispose();
				}
			});
		}
		return btnQuitter;
		
	}
	
	private JButton getBtnAjouter(){
		if(btnAjouter == null){
			btnAjouter = new JButton();
			btnAjouter.setText(LanguageTranslator.getString("button.new"));
			btnAjouter.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					newLine();
				}
			});
		}
		return btnAjouter;
		
	}
	
	private void commit(){
		// If a cell is still being edited, stopCellEditing pushes its value into the model;
		// without this, a typed but unconfirmed value would be missed by save.
		final int row = getTblType().getSelectedRow();
		final int column = getTblType().getSelectedColumn();
		if(getTblType().isEditing()){
			getTblType().getCellEditor(row,column).stopCellEditing();
		}
	}
	
	private void save(){
		commit();
		
		// synchronise la liste d'origine avec les lignes du modele :
		// mise a jour des lignes conservees, suppression des lignes retirees, puis ajout des nouvelles
		TMFullActivityType tmp = (TMFullActivityType)getTblType().getModel();
		// x walks the shared list and delx counts deletions, so x-delx is the model row expected
		// to match. For example, list keys A,B,C against model rows A,C,new: A updates; B does not
		// match C, so B is deleted and delx becomes 1; C matches row 1 and updates; the second
		// loop then calls update on row 2.
		int x=0;
		int delx=0;
		for(; x < TypeActivite.getList().size(); x++ ){
			final TypeActivite typeAct = (x-delx < tmp.getRowCount() ? tmp.getRow(x-delx) : null);
			if(typeAct!=null && typeAct.getCle() == TypeActivite.getList().get(x).getCle() ){
				TypeActivite.getList().get(x).compareAndUpdate(typeAct.getName(),typeAct.getCode(), typeAct.getColor(), typeAct.isHsGenerator(), typeAct.isRcGenerator(), typeAct.getPaidPercentage(), typeAct.isRest(), typeAct.getModificationLevel(), typeAct.isShowPaid());
			}else{
				TypeActivite.getList().get(x).delete();
				delx++;
			}
		}
		// The model rows left after the matched ones are those added by newLine, and update() is
		// called on each.
		for( ; x-delx < tmp.getRowCount(); x++){
				tmp.getRow(x-delx).update();
		}
	}
	
	private void newLine(){
		((TMFullActivityType)getTblType().getModel()).addRow(new TypeActivite());
	}
	
	private void deleteSelectedLine(){
		final int row = getTblType().getSelectedRow();
		// This repeats the selection listener's rule, so a non-updatable row is never removed.
		if(row < 0 || !((TMFullActivityType)getTblType().getModel()).getRow(row).isUpdatable()){ 
			return ;
        }
		((TMFullActivityType)getTblType().getModel()).removeRow(row);
	}
	/**
	 * @return the btnDelete
	 */
	private JButton getBtnDelete() {
		if(btnDelete == null){
			// Also called by the selection listener, so the button exists even when the delete
			// right keeps it off the panel.
			btnDelete = new JButton(LanguageTranslator.getString("button.delete"));
			btnDelete.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					deleteSelectedLine();
				}

			});
		}
		return btnDelete;
	}
	
}
