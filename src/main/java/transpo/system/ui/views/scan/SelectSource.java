/*
 * Modal dialog that lets the user pick one source name from a list. The constructor builds the
 * whole dialog, and because it is modal, a caller's setVisible(true) returns only after the dialog
 * is disposed; the caller then reads isCanceled and getSrcName. Validate, also reached with Enter
 * as the default button, records the selection and may save it as a user preference, while Quit
 * and Escape set canceled instead.
 */
package transpo.system.ui.views.scan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

class SelectSource extends JDialog
{
	private static final long serialVersionUID = 1L;

	private String srcName;
	private boolean canceled;
	
	SelectSource( JFrame f, String defSrcName, Vector<String> src )
	{
		super( f, LanguageTranslator.getString("scan.select"), true );
		Vector<String> srcNames = src;
		
		JPanel pnlJsp = new JPanel();
		JPanel pnlBtn = new JPanel();
		JButton btnValid = new JButton(LanguageTranslator.getString("button.valid"));
		JButton btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
		final JList list = new JList(srcNames);
		final JCheckBox cbPref = new JCheckBox(LanguageTranslator.getString("preference.save"));
		cbPref.setToolTipText(LanguageTranslator.getString("preference.explaination"));
		
		getRootPane().setDefaultButton( btnValid );
		
		addCancelByEscapeKey();
		
		//on contraint la sélection à une seule source;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A default that is absent from the list leaves nothing selected.
		if(srcNames.size() != 0) {
			list.setSelectedValue(defSrcName, true);
		}
		pnlJsp.add(new JScrollPane(list));
		
		pnlBtn.setLayout( new FlowLayout( FlowLayout.RIGHT ));
		pnlBtn.add( btnValid );
		pnlBtn.add( btnQuit );
		
		btnValid.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				canceled = false;
				// With no selection srcName becomes null while canceled stays false, so callers
				// must check srcName too; the preference is then not written.
				srcName = (String)list.getSelectedValue();
				
				if(cbPref.isSelected() && srcName != null) {
					// The choice is stored under key preference.scanner in the TIMS node of the
					// user preference tree.
					Preferences prefs = Preferences.userRoot().node("TIMS");
					prefs.put("preference.scanner", srcName);
				}

				dispose();
			}
		});
		
		btnQuit.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				canceled = true;
				dispose();
			}
		});
		
		getContentPane().add(cbPref, BorderLayout.NORTH);
		getContentPane().add( pnlJsp, BorderLayout.CENTER );
		getContentPane().add( pnlBtn, BorderLayout.SOUTH );	
		
		pack();
		setLocationRelativeTo( f );
		
	}
	
	String getSrcName() {
		return srcName;
		
	}
	
	boolean isCanceled() {
		return canceled;
	}
	
	private void addCancelByEscapeKey() {
		String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		int noModifiers = 0;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				noModifiers, false);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog holds focus.
		InputMap inputMap = getRootPane().getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(escapeKey, CANCEL_ACTION_KEY);
		AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				dispose();
			}
		};
		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
	}
}
