package transpo.system.uev.comm;

import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class UEVConnection extends BasicUEVConnection {
	
	/**
	 * Set only by a successful etablishConnexion; the other services only log a warning when it is
	 * false and send anyway.
	 */
	boolean init = false;
	
	/**
	 * Build a new complex connection with the UEV machine. First use
	 * <code>etablishConnexion</code> to access to the <code>BasicRS232Connector</code>
	 * @param connector the connector used to acces to the <code>BasicRS232Connector</code>
	 */
	public UEVConnection(BasicRS232Connector connector) {
		this.setConnector(connector);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// BasicUEVConnection
	////////////////////////////////////////////////////////////////////////
	
	/**
     * Connects the connector, then sends the connection request until the UEV answers.
     * @return SUCCESS if the function succeed, an error code else.
	 * */
	@Override
    public int etablishConnexion() {
    	TimsLogger.verbose("etablishConnexion() ...");
        if (getConnector() == null) {
            return NO_CONNECTOR_DEFINED ;
        }
        
        if (getConnector().connect() != SUCCESS) {
            return CONNECTOR_CONNECTION_FAILED;
        }
        
        // Retries without limit until the expected reply arrives; a device that never answers
        // blocks the caller here.
        int status = ERROR;
        do {
            // Send the command
            getConnector().send("81EEF081E0");
            String response = getConnector().receive();
            // receive() result is compared against the expected reply after HtoIConverter; a null
            // reply counts as no response and the request is sent again.
            if (response != null && response.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE03C1EA8F9B"))) {
                TimsLogger.info("etablishConnexion() Connection etablish with the UEV");
                status = SUCCESS;
            } else {
                TimsLogger.warn("etablishConnexion() Error connection with the UEV try to etablish a new connection");
                status = NO_RESPONSE_FROM_UEV;
            }
        } while (status != SUCCESS);        
        init = true;
        return SUCCESS;
    }
    
	/**
     * After the etablishConnection, opens the diagnostic session.
     * This function is a common way to access to the downloading features and the user know by this command when
     * an UEV is connected and ready to download.
     * @return SUCCESS if everything went good, ERROR else
     */
	@Override
    public int openDiagnosticSession() {
    	TimsLogger.verbose("openDiagnosticSession() ...");
        if (!init) {
            TimsLogger.warn("#openDiagnosticSession# You should use etablishConnection first");      
        }
        // Send the command
        getConnector().send("80EEF0021081F1");
        String response = getConnector().receive();
               
        if (response == null) {
            return NO_RESPONSE_FROM_UEV;
        }
        
        if (response.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE02508131"))) {
        	TimsLogger.debug("openDiagnosticSession() Diagnostic Session Open");
        	return SUCCESS;
        } else {
        	TimsLogger.debug("openDiagnosticSession() Error during etablish a Diagnostic Session");
            return ERROR;
        }        
    }
    
	/**
     * It set the UEV baudrate to the <code>baudRate</code> value, then sets the connector to the same value.
     * @param baudrate the baudrate to set at.
     * @return SUCCESS if everything is OK, an error code else.
     */
	@Override
    public int setBaudrateUev(int baudrate) {
    	TimsLogger.verbose("setBaudrateUev() ...");
        if (!init) {
            TimsLogger.info("#setBaudrateUev# You must use etablishConnection first");
        }
        
        try {
        	             	             
            // Unlisted baud rates fall back to code 01; the two-character suffix is the frame
            // checksum for each code.
            String sBaudrate = "01EC"; // 'EC' is the checksum for '01' 
            
	        switch (baudrate) {
	        	case 19200 : sBaudrate = "02ED"; break;
	        	case 38400 : sBaudrate = "03EE"; break;
                case 57600 : sBaudrate = "04EF"; break;
                case 115200 : sBaudrate = "05F0"; break;
			}
        	
	        String command = "80EEF004870101" + sBaudrate;
	                
	        TimsLogger.verbose("setBaudrateUev() Try to set Uev baudrate " + baudrate + " with command " + command);        
	        
	        // Send the command
	        getConnector().send(command);
	        String response = getConnector().receive();
	        
		    if (response == null) return NO_RESPONSE_FROM_UEV;
		        
		    if (response.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE02C70128"))) {
		        TimsLogger.verbose("setBaudrateUev() Baudrate (" + baudrate + ") is set ");
		        
		        //verification avant de changer le baudrate de la connection de réception
		        
		        //verify baudrate
		        getConnector().send("80EEF003870203ED"); // get baudrate
		        getConnector().receive();
		        		       		        
		        // The local port is switched only after the device has acknowledged, so both sides
		        // change together.
		        if ( getConnector().setBaudRate(baudrate) == SUCCESS ){ // set baudrate	        
			       return SUCCESS;
		        }else{
			       return ERROR;
		        }		       
		    } else {
		        TimsLogger.warn("setBaudrateUev() Error setting baud rate");
		        return BAUDRATE_ERROR; // Error setting baud rate
		    }
        } catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only after an exception; 0 matches none of the status constants.
		return 0;
    }
    
	 /**
     * Send a download request to the UEV (service 0x35).
     * @return SUCCESS if it's OK, ERROR else
     */
	@Override
    public int downloadRequest() {
    	TimsLogger.verbose("downloadRequest() ...");
        if (!init) {
            TimsLogger.warn("#downloadRequest# You should use etablishConnection first");
        }
        
        TimsLogger.verbose("downloadRequest() Try to request a download");
        // Send the command
        getConnector().send("80EEF00A350000000000FFFFFFFF99");
        String output = getConnector().receive();
        
		if (output == null) return NO_RESPONSE_FROM_UEV;
		if (output.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE037500FFD5"))) {
			TimsLogger.debug("downloadRequest() Download Request OK");
			return SUCCESS;
		} else {
			TimsLogger.warn("downloadRequest() Error during the download Request");
			return ERROR;
		}
    }
    
    /**
     * End the download of a file.
     * @return SUCCESS if everything is OK, ERROR else. 
     */
	@Override
    public int endOfDownload() {
    	TimsLogger.verbose("endOfDownload() ...");
        if (!init) {
            TimsLogger.warn("You should use etablishConnection first");
        }
        
        TimsLogger.verbose("endOfDownload() Try to request a end of download");
        // Send the command
        getConnector().send("80EEF0013796");
        String output = getConnector().receive();
        
        if (output == null) return NO_RESPONSE_FROM_UEV;
		if (output.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE0177D6"))) {
			TimsLogger.debug("endOfDownload() endOfDownload OK");
			return SUCCESS;
		} else {
			TimsLogger.warn("endOfDownload() Error during the endOfDownload");
			return ERROR;
		}
    }
    
    /**
     * Send the end of communication to the machine.
     * @return SUCCESS if everything is ok, ERROR else
     */
	@Override
    public int endOfCommunication() {
    	TimsLogger.verbose("endOfCommunication() ...");
        if (!init) {
            TimsLogger.warn("You should use etablishConnection first");
        }
        
        TimsLogger.verbose("endOfCommunication() Try to request end of communication");
        // Send the command
        getConnector().send("80EEF00182E1");
        String output = getConnector().receive();
        
        if (output == null) return NO_RESPONSE_FROM_UEV;
		if ( output.equalsIgnoreCase(Fonctions.HtoIConverter("80F0EE01C221")) ) {
			TimsLogger.debug("endOfCommunication() endOfCommunication OK");
			return SUCCESS;
		} else {
			TimsLogger.warn("endOfCommunication() Error during the endOfCommunication");
			return ERROR;
		}
    }    
	
	/**
     * Send a command to the UEV, adding the prefix, the length and the checksum, and stores the response.
     * Be careful this command <strong>does not</strong> do the etablishConnection or opendiagnosticsession.
     * @return SUCCESS, or an error code
     */
	@Override
	public int sendCommand(String cmd) {
		TimsLogger.verbose("sendCommand() ...");
        try {
                        
            // The length byte counts the bytes of cmd only, at two hex characters each, so "3621"
            // gives "02".
            String length = Integer.toHexString(cmd.length() / 2);
            while (length.length() < 2) {
                length = "0" + length;
            }
            
            String fullCmd = "80EEF0" + length + cmd;
            // The checksum covers the header, the length and the command. Example: "80EEF0" + "02"
            // + "3621" adds up to 0x2B7, giving "B7".
            int checkSum = getChecksumTc(fullCmd);
            String sCheckSum = Integer.toHexString(checkSum);
            
            while (sCheckSum.length() < 2) {
                sCheckSum = "0" + sCheckSum;
            }
            
            fullCmd += sCheckSum;
            fullCmd = fullCmd.toUpperCase();
            
            TimsLogger.verbose("sendCommand() sending..." + fullCmd);
            long time = (new Date()).getTime();            
            getConnector().send(fullCmd); // Send the command            
            long time2 = (new Date()).getTime();
            lastResponse = getConnector().receive();
            long time3 = (new Date()).getTime();
            
            TimsLogger.verbose("TIME => Send in " + (time2-time) + ", receive in " + (time3-time2) + " (" + fullCmd + ")");
                                    
            if (lastResponse == null) {            	
                return NO_RESPONSE_FROM_UEV;
            }else{
            	TimsLogger.verbose("#UEVConnection.sendCommand()# sendCommand() response " + ( (lastResponse == null) ? "0" :
                    (lastResponse.length() > 10) ?  lastResponse.length() + "" : Fonctions.parseAscii(lastResponse) ));
            }            
            
            // The device may send "pending" answers before the real one; the loop keeps reading,
            // with no limit, until a different frame arrives.
            while (isPending()) {
            	TimsLogger.debug("sendCommand() RESPONSE_PENDING ...");
                lastResponse = getConnector().receive();
            }
            
            if (isNoCompanyCard()) {
            	TimsLogger.warn("sendCommand() #ERROR_NO_COMPANY_CARD");
            	return NO_COMPANY_CARD;
            }
            
            if (isError()) {
            	TimsLogger.warn("sendCommand() status (startwith 80F0EE037F) ... ");
            	// Character 6 is the negative-response code; its hex text is read as a number, so
            	// the returned code is the raw device code rather than one of the named constants.
            	String error = Fonctions.parseAscii(lastResponse.substring(6, 7));
            	TimsLogger.warn("... error = " + error);                              
                return Integer.parseInt(error, 16);
            }
            
            if (lastResponse.length() > 9) {
                // Drops the 4-character header and the trailing checksum character; short answers
                // are left unchanged but still reported as SUCCESS.
                lastResponse = lastResponse.substring(4, lastResponse.length() - 1);
                return SUCCESS;
            } else {
                TimsLogger.debug("#UEVConnection.sendCommand()# buffString < 9 ???????? on met null.... ???? !!!!");
                return SUCCESS;
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            return ERROR;
        }
	}
	
	// ***********************************************************************
    // Private
    // ***********************************************************************
	
	 private boolean isNoCompanyCard() {
	        if (isError()) {	            
	            if (lastResponse.substring(6, 7).equals(Fonctions.HtoIConverter("50"))) {
	                return true;
	            }
	        }
	        return false;
	    }
	 
	 private boolean isError() {
	        // A response starting with this prefix is a negative answer; isPending and
	        // isNoCompanyCard refine it by looking at character 6.
	        return lastResponse.startsWith(Fonctions.HtoIConverter("80F0EE037F"));
	    }
	 
	 private boolean isPending() {
	        if (isError() ) {	            
	            if (lastResponse.substring(6, 7).equals(Fonctions.HtoIConverter("78"))) {
	                return true;
	            }
	        }
	        return false;
	    }
}
