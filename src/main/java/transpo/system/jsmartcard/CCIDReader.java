/*
 * Opens a session on a smartcard reader through the JSmartNatif native bridge, picks one reader,
 * then sends hex APDU strings to the card in it. connect() must succeed before reset(),
 * waitForWithdraw() or transmit(), because they all pass the reader name it stores. The static
 * init, dllInit and readerName fields are shared by every instance, so after one connect()
 * succeeds, later calls return true at once. When several readers exist, a saved preference or the
 * modal SelectSource dialog picks one.
 */
package transpo.system.jsmartcard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * This class provide the access to the native library for reading the smartcard.
 *
 */
public class CCIDReader extends CardCommunicator {
	/**
	 * Set only after a reader is chosen; reset() clears it for the code it handles, so the next
	 * connect() runs the full selection again.
	 */
	protected static boolean init = false;
	protected static boolean dllInit = false;
	protected static String readerName;

	@Override
	public boolean connect() {
		if(init)
			return true;

		if( !dllInit && !JSmartNatif.init()) {
			TimsLogger.warn("#CCIDReader.init# JSmartNatif: SmartCard not supported");
			return false;
		}
		dllInit = true;
		// Only logs the version; a native library without GetDllVersion throws
		// UnsatisfiedLinkError, which is caught so the session still opens.
		try{
			TimsLogger.info(new StringBuilder("#CCIDReader.init# Version de la dll JSmartCard :").append(JSmartNatif.GetDllVersion()) .toString());
		}
		catch(UnsatisfiedLinkError ex)
		{
			TimsLogger.info("#CCIDReader.init# Impossible de déterminer la version de la dll JSmartCard (fonction non présente dans la dll)");
		}

		//select smartcard reader
		try {
			String availableReaders = JSmartNatif.initSession();
			if( availableReaders == null || availableReaders.startsWith("error")) {
				if( availableReaders != null )
					TimsLogger.warn(new StringBuilder("#CCIDReader.init# error on initSession : ").append(availableReaders).toString());
				return false;
			}
			// Readers come back joined by ';'. "A;B" gives two entries and goes to the preference
			// or dialog; "A" or "A;" gives one entry, since split drops trailing empty strings,
			// and is used directly.
			String readerList[] = availableReaders.split(";");
			if( readerList.length >= 2) {
				Preferences prefs = Preferences.userRoot().node("TIMS");
				String defaultReader = prefs.get("preference.reader", null);
				// contains() checks the saved name against the whole joined string, not each
				// entry. A saved name no longer present is removed and the dialog is shown.
				if( defaultReader != null && availableReaders.contains(defaultReader)) {
					TimsLogger.debug(new StringBuilder("#CCIDReader.init# Select user preferences reader ")
							.append(defaultReader).toString());
					readerName = defaultReader;
				}
				else {
					prefs.remove("preference.reader");
					TimsLogger.debug(new StringBuilder("#CCIDReader.init# ").append(availableReaders).toString());
					//ask the user to select a reader
					SelectSource ss = new SelectSource(MainFrameTransport.getInstance(),  readerList);
					// Modal, so this blocks until the dialog is disposed or hidden; on cancel
					// readerName keeps whatever value it already had.
					ss.setVisible(true);
					if( !ss.isCanceled())
						readerName = ss.getSrcName();
				}
			}
			else // Only one source, use it
				readerName = readerList[0];

			if( readerName == null)
				return false;

			TimsLogger.info(new StringBuilder("#CCIDReader.init# readerName = ").append(readerName).toString());

			init = true;
			return true;
		} catch (JSmartException e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public boolean reset() {
		TimsLogger.warn("#CCIDReader.reset# send reset \n");
		
		try {
			// Zero means a card is present in readerName; any other value is logged and reported
			// as failure.
			int wfi = JSmartNatif.waitForInsertion(readerName);
			if( wfi == 0)
				return true;
			TimsLogger.warn(new StringBuilder("#CCIDReader.start# Unable to etablish contact ").append(wfi).append("\n").toString());
			// reader no longer available: force a new session on the next connect
			if ( wfi == -2146435026 )
				init = false;
			return false;
		} catch (Exception ex) {
			TimsLogger.warn("#CCIDReader.start# wait for insertion error \n");
			ex.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	public void waitForWithdraw() {
		try {
			JSmartNatif.waitForWithdraw(readerName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Sends one hex-encoded command and returns its status as text, keeping the raw reply in
	 * buffer for getLastResponse(). ISO 7816 status words 61xx and 6Cxx are followed up once, and
	 * the second status is returned as it is.
	 */
	@Override
	public String transmit(String command) {
		TimsLogger.debug(new StringBuilder("TRANSMIT ").append(command).toString());
		try {
			buffer = JSmartNatif.OnReadFile(readerName, command);
			TimsLogger.debug(new StringBuilder("RECEIVE " ).append(Fonctions.prettyHexify(buffer)).toString());
			String returnCode = Fonctions.returnIntCode(buffer);
			if (returnCode.startsWith("61")) {
					// 61xx says xx bytes wait on the card: status 6110 sends GET RESPONSE
					// 00C0000010 and buffer takes its reply.
					String getResponse = new StringBuilder("00C00000").append(returnCode.substring(2)).toString();
					TimsLogger.debug(new StringBuilder("Response startwith 61, call GET RESPONSE with length value")
							.append(" - TRANSMIT ").append( getResponse).toString());
					buffer = JSmartNatif.OnReadFile(readerName, getResponse);
					returnCode = Fonctions.returnIntCode(buffer);
					TimsLogger.debug(new StringBuilder("GET RESPONSE, new response ").append(returnCode).toString());
			} else if (returnCode.startsWith("6C")) {
				// 6Cxx says the length byte was wrong: the last two hex characters are swapped for
				// xx, so 00B0000000 with status 6C1A is resent as 00B000001A.
				int length = command.length();
				String ajustedCommand = command.substring(0, length-2);
				
				TimsLogger.debug(new StringBuilder("Response startwith 6C, call ADJUST COMMAND with correct length")
						.append(" - TRANSMIT ").append( ajustedCommand).append(returnCode.substring(2)).toString());
				buffer = JSmartNatif.OnReadFile(readerName, new StringBuilder(ajustedCommand).append(returnCode.substring(2)).toString());
				returnCode = Fonctions.returnIntCode(buffer);
				TimsLogger.debug(new StringBuilder("ADJUST COMMAND, new response ").append(returnCode).toString());
			}
			return returnCode;
		} catch (JSmartException ex) {
			ex.printStackTrace();
			// Matches CardCommunicator.ERROR; if the first exchange threw, buffer still holds the
			// previous response.
			return "0000";
		}
	}


	/**
	 * Widget for asking the source (reader) in case several are present
	 *
	 */
	public class SelectSource extends JDialog {
		private static final long serialVersionUID = 1L;
		private String srcName;
		private boolean canceled;
		
		/**
		 * Its answer is read through getSrcName() and isCanceled() once setVisible(true) returns.
		 */
		SelectSource(JFrame f, String[] defSrcName)
		{
			super(f, LanguageTranslator.getString("card.tranfer.reader"), true);

			Vector<String> srcNames = new Vector<>();
			for(int i=0;i< defSrcName.length;i++)
				srcNames.add(defSrcName[i]);

			JPanel pnl = new JPanel(new BorderLayout());
			JPanel pnlBtn = new JPanel();
			final JButton btnValid = new JButton(LanguageTranslator.getString("button.valid"));
			final JButton btnCancel = new JButton(LanguageTranslator.getString("button.quit"));
			final JCheckBox cbPref = new JCheckBox(LanguageTranslator.getString("preference.save"));
			cbPref.setToolTipText(LanguageTranslator.getString("preference.explaination"));
			final JList list = new JList(srcNames);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if( srcNames.size() != 0)
				list.setSelectedValue(defSrcName, true);
			pnl.add(new JScrollPane(list), BorderLayout.CENTER);
			pnl.add(cbPref, BorderLayout.NORTH);
			pnlBtn.add(btnValid);
			pnlBtn.add(btnCancel);
			getRootPane().setDefaultButton(btnValid);
			pnl.add(pnlBtn, BorderLayout.SOUTH);
			btnValid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					canceled = false;
					srcName = (String)list.getSelectedValue();
					// The choice is saved only when the box is ticked, under the same key
					// connect() reads, and only when a reader is picked.
					if( cbPref.isSelected() && srcName != null ) {
						Preferences prefs = Preferences.userRoot().node("TIMS");
								prefs.put("preference.reader", srcName);
					}
					SelectSource.this.dispose();
				}
			} );
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					canceled = true;
					SelectSource.this.dispose();
				}
			});
			getContentPane().add(pnl, BorderLayout.SOUTH);
			pack();
			setLocationRelativeTo(f);
		}

		/**
		 * Null when cancelled, when closed from the window frame, or when nothing was selected
		 * before validating.
		 */
		String getSrcName() { return srcName; }
		boolean isCanceled() { return canceled; }
	}
}
