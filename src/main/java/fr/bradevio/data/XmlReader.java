/*
 * Builds the list of update files from an XML manifest as a SAX handler: each "file" element
 * becomes an UpdateFile appended in document order, a "version" element is only logged, and any
 * other element aborts parsing. The caller runs a SAX parse with this handler, then reads the
 * collected list through getFilesVector.
 */
package fr.bradevio.data;

import fr.bradevio.data.bdd.UpdateFile;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import transpo.system.TimsLogger;

public class XmlReader extends DefaultHandler {

    /**
     * Filled only by startElement and never cleared, so parsing a second document with the same
     * handler appends to the earlier results.
     */
    private Vector<UpdateFile> fileToExecute = null;

    public XmlReader() {
        super();
        this.fileToExecute = new Vector<UpdateFile>();
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (qName.equals("version")) {
            TimsLogger.debug("entre dans le fichier");
        } else if (qName.equals("file")) {
            TimsLogger.debug("#XMLReader.startelement# " + attributes.getValue("name")
                    + " " + attributes.getValue("date")
                    + " " + attributes.getValue("constraint"));
            // The name is prefixed with "version/", a separator that Windows accepts too. A missing
            // "all" or "script" attribute gives null, and new Boolean(null) is false.
            UpdateFile tmp = new UpdateFile("version/" + attributes.getValue("name"),
                    attributes.getValue("version"),
                    new Boolean(attributes.getValue("all")).booleanValue(),
                    attributes.getValue("date"),
                    attributes.getValue("constraint"),
                    new Boolean(attributes.getValue("script")).booleanValue());
            this.fileToExecute.add(tmp);
        } else {
            // Any unknown element stops the whole parse, but files already read stay in the
            // vector.
            throw new SAXException("Balise '" + qName + "' inconnue.");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        TimsLogger.debug("#XMLReader.startelement# fin " + qName);
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Returns the handler's own vector, so changes made by the caller show up here too.
     */
    public Vector<UpdateFile> getFilesVector() {
        return this.fileToExecute;
    }


}
