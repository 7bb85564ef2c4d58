/*
 * Undecorated modal popup, opened at the mouse pointer, that lists the comments stored through
 * SavedComment. The user can store the text field's content as a new comment, delete the selected
 * one, or close with OK or a double-click. After each add or delete, initValues clears the field
 * and rebuilds the list model from SavedComment.loadList, so the list follows what is stored.
 * Because initialize calls setVisible(true) on a modal dialog, the constructor blocks until
 * dispose; the caller then reads getSelected.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.SavedComment;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.LMComment;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modal dialog used to create a list / choose from a list of comments
 */
public class DialogComment extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane jspList = null;
	private JList listComment = null;
	private JTextField txtComment = null;
	private JButton btnAdd = null;
	private JButton btnDelete = null;
	private JButton btnOk = null;
	
    @Override
    public void dispose() {
        TimsLogger.verbose("#DialogComment.dispose()#");
        super.dispose();
    }

	public void update(Observable o, Object arg) {
        // Only logs; the tooltips set at creation are not refreshed after a language change.
        TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
            
	}    

	public DialogComment(JDialog owner) {
		super(owner);
		TimsLogger.verbose("#DialogComment()#");
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	private void initialize() {
		PointerInfo info = MouseInfo.getPointerInfo();
		// The dialog's top-left corner is placed at the current pointer position.
		this.setLocation(info.getLocation());	
		this.setSize(300, 200);
		this.setUndecorated(true);
		this.setContentPane(getJContentPane());
		this.setModal(true);		
		// Must run before setVisible, because the modal call blocks and the list would otherwise
		// stay empty until the dialog closed.
		initValues();
		this.setVisible(true);
	}

	/**
	 * Row 0 is the scrolling list across all four columns; row 1 holds the text field, which takes
	 * the spare width, then the add, delete and OK buttons.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints constraintsOk = new GridBagConstraints();
			constraintsOk.gridx = 3;
			constraintsOk.insets = new Insets(0, 0, 5, 5);
			constraintsOk.gridy = 1;
			GridBagConstraints constraintsDelete = new GridBagConstraints();
			constraintsDelete.gridx = 2;
			constraintsDelete.insets = new Insets(0, 0, 4, 1);
			constraintsDelete.gridy = 1;
			GridBagConstraints constraintsAdd = new GridBagConstraints();
			constraintsAdd.gridx = 1;
			constraintsAdd.insets = new Insets(0, 0, 5, 1);
			constraintsAdd.fill = GridBagConstraints.BOTH;
			constraintsAdd.gridy = 1;
			GridBagConstraints constraintsTxtComment = new GridBagConstraints();
			constraintsTxtComment.fill = GridBagConstraints.BOTH;
			constraintsTxtComment.gridy = 1;
			constraintsTxtComment.weightx = 1.0;
			constraintsTxtComment.insets = new Insets(0, 5, 5, 5);
			constraintsTxtComment.gridx = 0;
			GridBagConstraints constraintsJsp = new GridBagConstraints();
			constraintsJsp.fill = GridBagConstraints.BOTH;
			constraintsJsp.gridy = 0;
			constraintsJsp.weightx = 1.0;
			constraintsJsp.weighty = 1.0;
			constraintsJsp.insets = new Insets(5, 5, 5, 5);
			constraintsJsp.gridwidth = 4;
			constraintsJsp.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJspList(), constraintsJsp);
			jContentPane.add(getTxtComment(), constraintsTxtComment);
			jContentPane.add(getBtnAdd(), constraintsAdd);
			jContentPane.add(getBtnDelete(), constraintsDelete);
			jContentPane.add(getBtnOk(), constraintsOk);
		}
		return jContentPane;
	}

	private JScrollPane getJspList() {
		if (jspList == null) {
			jspList = new JScrollPane();
			jspList.setViewportView(getListComment());
		}
		return jspList;
	}

	private JList getListComment() {
		if (listComment == null) {
			listComment = new JList();
			listComment.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// The first press of a double-click selects the row, so closing on the second
					// press leaves that comment for getSelected to return.
					if (e.getClickCount() == 2)
						dispose();
				}
			});
		}
		return listComment;
	}

	private JTextField getTxtComment() {
		if (txtComment == null) {
			txtComment = new JTextField();
		}
		return txtComment;
	}

	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton();
			// The icon path comes from a resource key in Transport.res and is resolved through the
			// class loader.
			btnAdd.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAdd.setPreferredSize(new Dimension(25, 25));
			btnAdd.setToolTipText(LanguageTranslator.getString("button.save"));
			btnAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Empty text is not stored, but initValues still runs and reloads the list.
					if (!txtComment.getText().equals(""))
						new SavedComment(0, txtComment.getText()).insert();
					initValues();
				}
			});
		}
		return btnAdd;
	}

	private JButton getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = new JButton();
			btnDelete.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
			btnDelete.setPreferredSize(new Dimension(25, 25));
			btnDelete.setToolTipText(LanguageTranslator.getString("button.delete"));
			btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int selected = listComment.getSelectedIndex();
					((LMComment)listComment.getModel()).getCommentAt(selected).delete();
					initValues();
				}
			});
		}
		return btnDelete;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
			btnOk.setPreferredSize(new Dimension(25, 25));
			btnOk.setToolTipText(LanguageTranslator.getString("button.valid"));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without changing the selection, so getSelected still returns the
					// chosen comment.
					dispose();
				}
			});
		}
		return btnOk;
	}

	/**
	 * @return selected comment
	 */
	public String getSelected() {
		// Returns an empty string when no row is selected, otherwise the selected value's
		// toString.
		return (getListComment().getSelectedValue() == null)? "": getListComment().getSelectedValue().toString();
	}
	
	/**
	 * init values
	 */
	public void initValues() {
		// Uses the field directly, so it requires getJContentPane to have created txtComment;
		// initialize sets the content pane first.
		txtComment.setText("");
		// A fresh model replaces the old one, which also clears any selection after an add or
		// delete.
		getListComment().setModel(new LMComment(SavedComment.loadList()));
	}

}
