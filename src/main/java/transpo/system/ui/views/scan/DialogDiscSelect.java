/*
 * Modal dialog where the user ticks up to six numbered entries, then confirms or cancels. The
 * getters create each checkbox the first time they are called, so the panel and the query methods
 * share the same instances. The grid always shows the first three boxes, and shows the last three
 * only when the system property scan.speed is missing or "0". A caller can preset ticks with
 * setSelected, then show the dialog, which blocks because it is modal, and finally read valider
 * and isSelected.
 */
package transpo.system.ui.views.scan;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogDiscSelect extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private JPanel				jContentPane		= null;

	/**
	 * Only the OK button sets this to true and Cancel sets it to false, so callers should check it
	 * before trusting the ticks.
	 */
	public boolean				valider				= false;
	private JCheckBox			btn1				= null;
	private JCheckBox			btn2				= null;
	private JCheckBox			btn3				= null;
	private JCheckBox			btn4				= null;
	private JCheckBox			btn5				= null;
	private JCheckBox			btn6				= null;
	private JButton				btnOk				= null;
	private JButton				btnAnnuler			= null;
	private JPanel				pnlSelection		= null;
	private JPanel				pnlBtn				= null;

	public DialogDiscSelect(Dialog owner) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until a
		// button disposes it.
		super(owner, LanguageTranslator.getString("scan.setWaiting"), true);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(260, 130);
		this.setContentPane(getJContentPane());
		// Runs after the size and content are set, so the centring on the owner uses the final
		// dimensions.
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			this.jContentPane.add(getPnlSelection(), java.awt.BorderLayout.CENTER);
			this.jContentPane.add(getPnlBtn(), java.awt.BorderLayout.SOUTH);
		}
		return this.jContentPane;
	}

	private JCheckBox getBtn1() {
		if (this.btn1 == null) {
			// The label is the translated "scan.plot.number" text with the number passed as an
			// argument; the other boxes use 2 to 6 the same way.
			this.btn1 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "1"));
		}
		return this.btn1;
	}

	private JCheckBox getBtn2() {
		if (this.btn2 == null) {
			this.btn2 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "2"));
		}
		return this.btn2;
	}

	private JCheckBox getBtn3() {
		if (this.btn3 == null) {
			this.btn3 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "3"));
		}
		return this.btn3;
	}

	private JCheckBox getBtn5() {
		if (this.btn5 == null) {
			this.btn5 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "5"));
		}
		return this.btn5;
	}

	private JCheckBox getBtn6() {
		if (this.btn6 == null) {
			this.btn6 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "6"));
		}
		return this.btn6;
	}

	private JCheckBox getBtn4() {
		if (this.btn4 == null) {
			this.btn4 = new JCheckBox(LanguageTranslator.getString("scan.plot.number", "4"));
		}
		return this.btn4;
	}

	/**
	 * This method initializes btnOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk() {
		if (this.btnOk == null) {
			this.btnOk = new JButton();
			this.btnOk.setText(LanguageTranslator.getString("button.valid"));
			this.btnOk.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag is set before dispose, so it is already true when the blocked
					// setVisible call returns to the caller.
					DialogDiscSelect.this.valider = true;
					DialogDiscSelect.this.dispose();
				}
			});
		}
		return this.btnOk;
	}

	/**
	 * This method initializes btnAnnuler
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAnnuler() {
		if (this.btnAnnuler == null) {
			this.btnAnnuler = new JButton();
			this.btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
			this.btnAnnuler.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Resets the flag, so a dialog that was confirmed earlier and then cancelled
					// reports false.
					DialogDiscSelect.this.valider = false;
					DialogDiscSelect.this.dispose();
				}
			});
		}
		return this.btnAnnuler;
	}

	/**
	 * This method initializes pnlSelection
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlSelection() {
		if (this.pnlSelection == null) {
			this.pnlSelection = new JPanel();
			// With two rows fixed, GridLayout works out the column count from the number of
			// components: six boxes give 2 by 3, and three boxes give 2 by 2 with one empty cell.
			final GridLayout gridLayout = new GridLayout();
			gridLayout.setColumns(3);
			gridLayout.setRows(2);
			this.pnlSelection.setLayout(gridLayout);
			this.pnlSelection.add(getBtn1(), null);
			this.pnlSelection.add(getBtn2(), null);
			this.pnlSelection.add(getBtn3(), null);
			// A missing property counts as "0", so the full set of six is the default.
			if (System.getProperty("scan.speed", "0").equals("0")) {
				this.pnlSelection.add(getBtn4(), null);
				this.pnlSelection.add(getBtn5(), null);
				this.pnlSelection.add(getBtn6(), null);
			}
		}
		return this.pnlSelection;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (this.pnlBtn == null) {
			this.pnlBtn = new JPanel();
			this.pnlBtn.add(getBtnOk());
			this.pnlBtn.add(getBtnAnnuler());
		}
		return this.pnlBtn;
	}

	public boolean isSelected(int disc) {
		// Indices start at zero: 0 maps to the box labelled 1 and 5 to the box labelled 6, and any
		// other value returns false. Boxes 4 to 6 are created on demand even when they were never
		// added to the grid, so they report false unless setSelected ticked them.
		switch (disc) {
			case 0:
				return getBtn1().isSelected();
			case 1:
				return getBtn2().isSelected();
			case 2:
				return getBtn3().isSelected();
			case 3:
				return getBtn4().isSelected();
			case 4:
				return getBtn5().isSelected();
			case 5:
				return getBtn6().isSelected();
			default:
				return false;
		}
	}

	public void setSelected(int disc) {
		// Only ticks and never unticks; indices outside 0 to 5 are ignored.
		switch (disc) {
			case 0:
				getBtn1().setSelected(true);
			break;
			case 1:
				getBtn2().setSelected(true);
			break;
			case 2:
				getBtn3().setSelected(true);
			break;
			case 3:
				getBtn4().setSelected(true);
			break;
			case 4:
				getBtn5().setSelected(true);
			break;
			case 5:
				getBtn6().setSelected(true);
			break;
		}
	}
}
