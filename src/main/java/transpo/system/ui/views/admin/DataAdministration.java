/*
 * Modal dialog that purges driver data recorded before a date typed by the user. The purge panel
 * holds the date field and a purge button, and a separate panel holds the quit button. purge runs
 * every deletion for every driver and a tracking record in one database transaction. It commits
 * only when all of them succeed, and it closes the dialog only after the commit.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Tracking;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DataAdministration extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private JPanel pnlPurge = null;

    private JButton btnPurge = null;

    private JButton btnQuit = null;

    private JTextDate txtBegin = null;

    private JPanel pnlBtn = null;

    /**
     * @param owner
     */
    public DataAdministration(Frame owner) {

        super(owner);
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setLocationRelativeTo(this.getParent());
        this.setTitle(LanguageTranslator.getString("data.admin.title"));
        this.setBounds(new Rectangle(0, 0, 800, 500));
        this.setLocationRelativeTo(getParent());

        this.setModal(true);
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());

            jContentPane.add(getPnlPurge(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1.0,
                    GridBagConstraints.BOTH, -1, new Insets(10, 10, 10, 5)));

            jContentPane.add(getPnlBtn(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1.0,
                    GridBagConstraints.BOTH, -1, new Insets(10, 10, 10, 5)));
        }
        return jContentPane;
    }

    /**
     * This method initializes pnlPurge
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlPurge() {
        if (pnlPurge == null) {

            pnlPurge = new JPanel();
            pnlPurge.setLayout(new FlowLayout());

            pnlPurge.add(getTxtBegin(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1.0,
                    GridBagConstraints.BOTH, -1, new Insets(10, 10, 10, 5)));

            pnlPurge.add(getBtnPurge(), null);
        }
        return pnlPurge;
    }

    private JTextDate getTxtBegin() {
        if (txtBegin == null) {
            txtBegin = new JTextDate();
        }
        return txtBegin;
    }

    /**
     * This method initializes pnlBtn
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new FlowLayout());

            pnlBtn.add(getBtnQuit(), null);
        }
        return pnlBtn;
    }

    /**
     * This method initializes btnPurge
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnPurge() {
        if (btnPurge == null) {
            btnPurge = new JButton();
            btnPurge.setText(LanguageTranslator.getString("button.purge"));
            btnPurge.setPreferredSize(new Dimension(98, 26));
            btnPurge.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    purge();
                }
            });
        }
        return btnPurge;
    }

    /**
     * Drivers whose last worked day falls before the entered date lose all their information.
     * Every other driver loses only their records between 01/01/2000 and that date. The whole run
     * is logged as a PURGE tracking entry.
     */
    public void purge() {

        // The lower bound of each range deletion is fixed at 01/01/2000, so only the end date
        // comes from the user.
        Date begin = ConversionTime.stringToDateFr("01/01/2000");
        String sEnd = getTxtBegin().getText();
        // The same field text is kept both as a string for the log messages and as a parsed date
        // for the comparisons and deletions.
        Date end = ConversionTime.stringToDateFr(getTxtBegin().getText());

        Vector<Conducteur> drivers = Conducteur.loadListWithArchive(0);

        BddTransport db = BddTransport.getInstance();

        // Every deletion below and the tracking insert share this transaction, so they are kept or
        // undone together.
        db.startTransaction();
        try {
            // The text accumulates one line per driver and becomes the description of the tracking
            // record.
            String action = "Purge jusqu'au " + getTxtBegin().getText();

            for (Conducteur driver : drivers) {
                String last = driver.getLastWorkedDay();

                // Example: with 31/12/2015 entered, a driver last active on 10/05/2014 is deleted
                // entirely, while one last active on 01/02/2016 keeps the records dated after
                // 31/12/2015.
                if (ConversionTime.stringToDateDb(last).before(end)) {
                    action += "suppression totale (dernière activité le " + last + ") : " + driver.getNom() + "\r\n";

                    TimsLogger.debug("#DataAdministration.purge# suppression totale (dernière activité le " + last + ") : "
                            + driver.getNom());

                    db.delDriverInformation(driver);
                } else {
                    action += "suppression jusqu'au " + sEnd + " : " + driver.getNom() + "\r\n";

                    TimsLogger.debug("#DataAdministration.purge# suppression jusqu'au " + sEnd + " (dernière activité le " + last
                            + ") : " + driver.getNom());

                    // Each call clears one kind of driver record between begin and end; together
                    // they remove everything dated in the purged range for a driver who is still
                    // active afterwards.
                    db.delDriverConflit(driver, begin, end);
                    db.delDriverActivityConflitAnalyse(driver, begin, end);
                    db.delDriverActivityConflitBase(driver, begin, end);
                    db.delDriverHistorisedActivity(driver, begin, end);
                    db.delDriverDay(driver, begin, end);
                    db.delDriverChangedDay(driver, begin, end);
                    db.delDriverDeletedDay(driver, begin, end);
                    db.delDriverService(driver, begin, end);
                    db.delDriverComment(driver, begin, end);
                    db.delDriverUsed(driver, begin, end);
                    db.delDriverPlaces(driver, begin, end);
                    db.delDriverInfraction(driver, begin, end);
                    db.delDriverCardDownload(driver, begin, end);

                }
            }

            // One tracking row stamped with the connected user's key and the current time records
            // the whole purge before the commit.
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "PURGE", 1, new Date(), action)
                    .insert();

            db.commit();
        } catch (RuntimeException ex) {
            // A failure in the loop or the tracking insert undoes the deletions already made.
            db.rollback();
            throw ex;
        }

        // Reached only after a successful commit; a rethrown exception leaves the dialog open.
        this.dispose();
    }

    /**
     * This method initializes btnQuit
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnQuit() {
        if (btnQuit == null) {
            btnQuit = new JButton();
            btnQuit.setText(LanguageTranslator.getString("button.quit"));
            btnQuit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        }
        return btnQuit;
    }
}
