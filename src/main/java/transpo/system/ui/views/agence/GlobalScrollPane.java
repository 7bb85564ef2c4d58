/*
 * Shows a grid of drivers or vehicles by day in a JTable, with a row-header list naming each row.
 * The type passed to the constructor decides whether defineTable installs TMPrintable2 with
 * DriverTableRenderer or TMVehicleAgency with VehicleTableRenderer. For drivers, when the calendar
 * is modifiable or the client property is GENEX, a double click on a cell opens a shared
 * PnlCalendarPopup. A background thread waits for the popup to close, then replaces that driver's
 * day entry in the database and pushes the new cell value to the table model on the event thread.
 * The popup and the mouse listener are created lazily and reused.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMPrintable2;
import transpo.system.ui.modele.TMVehicleAgency;
import transpo.system.ui.renderer.DriverTableRenderer;
import transpo.system.ui.renderer.VehicleTableRenderer;
import transpo.system.ui.views.conducteur.PnlCalendarPopup;

public class GlobalScrollPane extends JScrollPane {
    /**
     * Also used as the row-header cell height, so header rows line up with table rows.
     */
    public static final int ROW_HEIGHT = 20;
    public static final int DRIVER = 0;
    public static final int VEHICLE = 1;
    /**
     * Set once by the constructor; any value other than DRIVER takes the vehicle branch in
     * defineTable.
     */
    private int type = DRIVER;
    private PnlCalendarPopup pcp = null;
    private JTable tbl = null;
    /**
     * Cached so the remove-then-add in defineTable always targets the same instance.
     */
    private MouseListener mouseListener = null;

    public GlobalScrollPane(int type) {
        super();
        this.type = type;
    }

    /**
     * A single popup is shared by every double click; the worker thread polls this same instance
     * for its visibility and result.
     */
    public PnlCalendarPopup getPcp() {
        if (pcp == null) {
            pcp = new PnlCalendarPopup();
        }
        return pcp;
    }

    /**
     * The list supplies the rows and the date vector the columns. The same list also feeds the row
     * header through ComboBoxModel, so header entries follow the table rows in order.
     */
    public void defineTable(JTable globalTable, Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data) {
        tbl = globalTable;
        tbl.setRowHeight(ROW_HEIGHT);
        // Automatic resizing is off, so columns keep their own widths and the table scrolls
        // horizontally instead of squeezing them.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        if (type == DRIVER) {
            tbl.setModel(new TMPrintable2(list, date, data));
            if (Transport.conn.isModifiable("CALENDRIER") || "GENEX".equals(System.getProperty("client", null))) {
                // Removing before adding keeps repeated defineTable calls from registering the
                // listener twice.
                tbl.removeMouseListener(getMouseListener());
                tbl.addMouseListener(getMouseListener());
            }
            DriverTableRenderer.initialize(tbl);
        } else {
            tbl.setModel(new TMVehicleAgency(list, date, data));
            VehicleTableRenderer.initialize(tbl);
        }
        setViewportView(tbl);

        JList objectList = new JList(new ComboBoxModel(list));
        objectList.setFixedCellWidth(150);
        // Matching the table's row height keeps each header cell aligned with its row.
        objectList.setFixedCellHeight(tbl.getRowHeight() );
        objectList.setCellRenderer(new GlobalRowHeader(tbl));
        objectList.setBackground(tbl.getTableHeader().getBackground());

        setRowHeaderView(objectList);

    }

    private MouseListener getMouseListener() {
        if (mouseListener == null) {
            mouseListener = new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    Point p = e.getPoint();
                    int row = tbl.rowAtPoint(p);
                    int column = tbl.columnAtPoint(p);

                    // rowAtPoint and columnAtPoint return -1 when the release falls outside every
                    // cell.
                    if ((row == -1) || (column == -1)) {
                        TimsLogger.debug("clic hors d'une cellule");
                        return;
                    }

                    // The view row and column are used directly as indices into the model's object
                    // list and date vector. This listener is only attached in the DRIVER branch,
                    // where the model is a TMPrintable2.
                    final TMPrintable2 ptm = (TMPrintable2) tbl.getModel();
                    final String day = ptm.getDate().get(column);
                    final Conducteur driver = (Conducteur) ptm.getObjectList().get(row);

                    if (e.getClickCount() == 2) {
                        TimsLogger.debug("#GSP.mousseListener# double click on " + day + " " + driver.getNom());

                        getPcp().show(tbl, (int) p.getX(), (int) p.getY());

                        // The popup is polled from a separate thread every 50 ms until it closes,
                        // so the event thread is never blocked. The database calls then run off
                        // the Swing event thread; ptm.addValue is handed back to it.
                        Thread t = new Thread() {
                            public void run() {
                                while (getPcp().isVisible()) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A popup closed without validation leaves the database and the
                                // cell untouched.
                                if (getPcp().getStatus() == PnlCalendarPopup.VALIDATED) {
                                    // Day strings in the model's date vector are parsed with the
                                    // dd/MM/yyyy pattern.
                                    Date dayDate = ConversionTime.stringToDate(day, "dd/MM/yyyy");
                                    LienJourConducteur tmp = new LienJourConducteur();
                                    tmp.load(driver.getCle(), new Timestamp(dayDate.getTime()));

                                    // A non-zero key means a link already exists for this driver
                                    // and day. It is deleted first, so the day ends up holding
                                    // only the newly chosen type, or nothing.
                                    if (tmp.getCle() != 0) {
                                        TimsLogger.debug("#GSP.mousseListener# delete " + tmp.getDesignation());
                                        tmp.delete();
                                    }

                                    JourType toAdd = getPcp().getSelectedType();

                                    if (toAdd != null) {
                                        TimsLogger.debug("#GSP.mousseListener# add " + toAdd.getDesignation());

                                        LienJourConducteur ljc = new LienJourConducteur();
                                        ljc.setCleUser(ConnexionSettings.getInstance().getUserCle());
                                        ljc.setCleConducteur(driver.getCleConducteur());
                                        ljc.setDateJour(dayDate);
                                        ljc.setHeureDebut(480);
                                        ljc.setCleJourType(toAdd.getCle());
                                        ljc.setType(2);
                                        ljc.update();

                                        int remuneration = 0;
                                        int defaultDayLength = 0;
                                        // Only when the system property
                                        // contract_day_length_reference equals "1" is the driver's
                                        // contract daily value used as the default day length.
                                        // Otherwise it stays 0, and a missing contract type also
                                        // leaves it at 0 after the stack trace is printed.
                                        if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
                                            try {
                                                TypeContrat currentContract = TypeContrat.getTypeContrat(driver
                                                        .getCleTypeContrat());
                                                defaultDayLength = currentContract != null ? currentContract
                                                        .getDailyValue() : 0;
                                            } catch (TypeContratNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        // Pay is added only when the day type pays this driver on
                                        // that date and also generates HS; otherwise the cell gets
                                        // 0.
                                        if (toAdd.shouldPay(driver, ljc.getDateJour()) && toAdd.isGenerateHS()) {
                                            remuneration += ljc.getDuree(defaultDayLength);
                                        }
                                        // Copied into a final local so the anonymous Runnable can
                                        // capture it.
                                        final int pay = remuneration;
                                        // The model update runs on the Swing event thread, not on
                                        // this worker thread.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                ptm.addValue(day, driver, toAdd.getCode(), pay, toAdd.getColor());
                                            }
                                        });
                                    } else {
                                        // No type selected means the day is cleared: the cell gets
                                        // a null code, 0 pay and colour 0.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                ptm.addValue(day, driver, null, 0, 0);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        t.start();
                    } else if (SwingUtilities.isRightMouseButton(e)) {
                        TimsLogger.debug("right click on " + day + " " + driver.getNom());
                    }
                }
            };
        }
        return mouseListener;
    }

    /**
     * Renders each row-header entry as a centred label that copies the table header's border,
     * colours and font.
     */
    public class GlobalRowHeader extends JLabel implements ListCellRenderer {
        public GlobalRowHeader(JTable table) {
            JTableHeader header = table.getTableHeader();

            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // One label instance is reused for every row, with its text taken from the element's
            // toString.
            setText(value.toString());
            return this;
        }
    }
}
