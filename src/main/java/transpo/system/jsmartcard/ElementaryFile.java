package transpo.system.jsmartcard;

import transpo.system.TimsLogger;

/**
 * Elementary File representation, holding every informations to read from the card.
 */
public class ElementaryFile {
    
    /**
     * The file name
     */
    private String fileName = null;
    
    /**
     * The file ID
     */
    private String fileID = null;
    
    /**
     * The file size
     */
    private int size = 0;
    
    /**
     * Is the file signed or not
     */
    private boolean signed = false;
    
    /**
     * Which DF the file belongs to: 1 for the first-generation DF, 2 for the G2 DF, 3 for
     * G2V2-only files.
     */
    private int dfTachoType = 0;

    public ElementaryFile(final String fileName, final String fileID, final int size, final boolean signed, final int dfTachoType) {
        super();
        this.fileName = fileName;
        this.fileID = fileID;
        this.size = size;
        this.signed = signed;
        this.dfTachoType = dfTachoType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(final String fileID) {
        this.fileID = fileID;
    }

    public int getSize() {
        return size;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(final boolean signed) {
        this.signed = signed;
    }

    /**
     * @return the DF ID to read the card file
     */
    public int getDfTachoType() {
        return dfTachoType;
    }

    /**
     * @param dfTachoType the DF ID concerned by the file
     */
    public void setDfTachoType(final int dfTachoType) {
        this.dfTachoType = dfTachoType;
    }

    /**
     * downloadType is the DF currently selected, with 0 meaning none yet. Values outside 0..3 are
     * refused. With 0 or 1 every file is allowed. With 2 only type 2 files are allowed, and type 3
     * files are allowed only when g2v2 is true.
     */
    public boolean shouldDownload(final int downloadType, final boolean g2v2) {

        if (downloadType > 3 || downloadType < 0) {
            TimsLogger.warn("#ElementaryFile.shouldDownload# unkown downloadType " + downloadType);
            return false;
        }

        if (downloadType == 0 || downloadType == 1 || (downloadType == dfTachoType && downloadType == 2)
                || (3 == dfTachoType && g2v2)) {
            return true;
        }

        return false;
    }

    /**
     * Check that current element file is a DF G2 certificate
     * <br>This method is used as a workaround for said file because, for
     * these files the readBinary command can return an incorrect length
     * when trying the max length.
     *
     * @return {@code true} if the file is a DF G2 certificate, {@code false}
     * otherwise
     */
    public boolean isDFG2Certificate() {
        // Only the four listed certificate file IDs in a G2 DF count as certificates.
        if ((getDfTachoType() == 2)
                && (getFileID().equals("C100")
                        || getFileID().equals("C101")
                        || getFileID().equals("C108") || getFileID()
                            .equals("C109"))) {
            return true;
        } else {
            return false;
        }
    }
}
