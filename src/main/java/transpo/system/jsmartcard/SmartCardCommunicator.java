/*
 * Wraps a javax.smartcardio Card, given to the constructor, so the shared communicator operations
 * run through the card's basic channel. connect does nothing and returns true. reset only reads
 * and logs the ATR. transmit sends a hex-string command as an APDU and keeps the raw response in
 * the inherited buffer before converting it to a code. The nested SelectSource modal dialog lets a
 * user pick a reader name and can save that choice as a user preference.
 */
package transpo.system.jsmartcard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Classe permettant de gérer un lecteur de SmartCard.
 */
public class SmartCardCommunicator extends CardCommunicator {
	/**
	 * Used by reset and transmit. A null card makes reset return false, while transmit lets the
	 * resulting NullPointerException escape because it catches only CardException.
	 */
	protected Card card;
		
	public SmartCardCommunicator(Card card){
		this.card = card;
	}
	
		
	@Override
	public boolean connect() {
		return true;
	}

	
	@Override
	public boolean reset() {
		try {
			// Nothing is sent to the card; success only means the ATR could be read.
			ATR returned = card.getATR();
			TimsLogger.debug(returned.toString());			
			return true;

		} catch (Exception ex) {
			TimsLogger.warn("#CCIDReader.start# wait for insertion error \n");
			ex.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	public String transmit(String command) {
		TimsLogger.debug("#SmartCardCommunicator.transmit# TRANSMIT " + command);
		// CommandAPDU rejects arrays shorter than four bytes with IllegalArgumentException, which
		// is thrown outside the try.
		CommandAPDU comm = new CommandAPDU(Fonctions.parseStringToByteArray(command));
		try {					
			ResponseAPDU response = card.getBasicChannel().transmit(comm);
			// The response bytes include any data followed by the two status bytes.
			buffer = response.getBytes();
			TimsLogger.debug("#SmartCardCommunicator.transmit# RECEIVE " + Fonctions.parseHexAscii(buffer));
				
			return Fonctions.returnIntCode(buffer);

    
					
		} catch (CardException ex) {					
			TimsLogger.error("#SmartCardCommunicator.transmit# CARDEXCEPTION " + command
					+ " encountered an error " + ex.getMessage());
			ex.printStackTrace();						
		}			
		// Reached only after a CardException.
		return "0000";
	}
	

	/**
	 * Inner, non-static class, so it needs an enclosing communicator instance. Being modal, it
	 * blocks the caller until dispose, after which getSrcName and isCanceled hold the outcome.
	 */
	public class SelectSource extends JDialog {
		private static final long serialVersionUID = 1L;
		private String srcName;
		private boolean canceled;
		
		SelectSource(JFrame f, String[] defSrcName) {
			super(f, LanguageTranslator.getString("card.tranfer.reader"), true);
			Vector <String> srcNames = new Vector<String>();
			for (String element : defSrcName) {
				srcNames.add(element);
			}
			JPanel pnl = new JPanel(new BorderLayout());
			JPanel pnlBtn = new JPanel();
			JButton btnValid = new JButton(LanguageTranslator.getString("button.valid"));
			JButton btnCancel = new JButton(LanguageTranslator.getString("button.quit"));
			final JCheckBox cbPref = new JCheckBox(LanguageTranslator.getString("preference.save"));
			cbPref.setToolTipText(LanguageTranslator.getString("preference.explaination"));

			final JList list = new JList(srcNames);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


			if(srcNames.size() != 0)
				list.setSelectedValue(defSrcName, true);


			pnl.add(new JScrollPane(list), BorderLayout.CENTER);
			pnl.add(cbPref, BorderLayout.NORTH);

			pnlBtn.add(btnValid);
			pnlBtn.add(btnCancel);
			// Pressing Enter triggers the validate button.
			this.getRootPane().setDefaultButton(btnValid);

			pnl.add(pnlBtn, BorderLayout.SOUTH);

			btnValid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					canceled = false;
					// Null when no row is selected; the preference is written only if the box is
					// ticked and a name was chosen.
					srcName = (String) list.getSelectedValue();

					if (cbPref.isSelected() && srcName != null) {
						// Stored under the user-root node "TIMS" with the key "preference.reader",
						// so it persists across runs.
						Preferences prefs = Preferences.userRoot().node("TIMS");
						prefs.put("preference.reader", srcName);
					}
					dispose();
				}
			});

			btnCancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Cancel leaves srcName at whatever it held before.
					canceled = true;
					dispose();
				}
			});

			getContentPane().add(pnl, BorderLayout.SOUTH);

			pack();
			setLocationRelativeTo(f);
		}

		String getSrcName() {
			return srcName;
		}

		/**
		 * False by default, so closing the window by its frame button reports not canceled with a
		 * null name.
		 */
		boolean isCanceled() {
			return canceled;
		}
	}
	
	
	@Override
	public void waitForWithdraw() {
	}
}
