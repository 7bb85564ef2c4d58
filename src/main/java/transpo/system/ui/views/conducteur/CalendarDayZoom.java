/*
 * Shows one driver's day as a 24-hour strip in a dialog with three bands: services, absences and
 * other day types, and expenses. The constructor stores the day's data and calls initialize, which
 * lays out the painted graph above two hidden editing panels and wires the listeners. Pointer
 * positions snap to whole hours through getTime. A press, drag and release in the middle band
 * builds or selects an entry that saveAbs stores, and a click in the lower band opens expenses
 * that enregistrerExp stores. Both saves add or remove Fault records, and losing focus refreshes
 * the parent and disposes the dialog.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.Fault;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDay;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogCreerJour;
import transpo.system.ui.views.DialogDetailJourSupprime;
import transpo.system.util.Fonctions;

public class CalendarDayZoom extends JDialog implements MouseMotionListener {
	
	/**
	 * Preferred height of the expenses panel, also the step by which the dialog grows or shrinks
	 * around it.
	 */
	private static final int EXPENSES_HEIGHT		= 140;
	/**
	 * Preferred height of the absence-editing panel, used the same way by showLJC and hideLJC.
	 */
	private static final int DAY_HEIGHT				= 75;
	
	private JPanel graphic = null;
	/**
	 * Day shown, in the database form yyyy-MM-dd; it is parsed with that pattern and matched with
	 * startsWith against service begin and end dates.
	 */
	private String date = "";
	/**
	 * Absences and other day types for the day, painted in the middle band; saveAbs replaces it
	 * with a fresh load and deleteAbs removes the edited entry from it.
	 */
	private Vector<LienJourConducteur> otherTime = null;
	/**
	 * Services of the day, painted as red bars in the top band and checked by saveAbs before it
	 * inserts an absence fault.
	 */
	private Vector<Service> days = null;
	private Vector<DriverExpenses> expenses = null;
	private Conducteur driver = null;
	
	/**
	 * Entry being edited in the middle band, either an existing one found by getOther or a new one
	 * with key 0 built on mouse press; the keys 0 and -1 decide which buttons showLJC enables.
	 */
	private LienJourConducteur ljcToAdd = null;
	/**
	 * Expenses validation state; when present with getUserUnvalid() equal to -1, the expenses band
	 * is greyed, its tooltip says it is locked and clicks on it do nothing.
	 */
	private ExpensesValidation expValid = null;
	
	/** durée par défaut d'une journée, utilisée pour le calcul des durées d'absence */
	private int defaultDayLength = 0;
	
	/**
	 * Band index taken at mouse press; mouseReleased acts on this band even when the release
	 * happens in another one.
	 */
	private int y = 0;
	/**
	 * Band under the pointer, set by mouseMoved and read by paint to shade that band.
	 */
	private int currentYMousePosition = 0;
	
	/**
	 * Rectangle of the absence being dragged, created on press and widened by mouseDragged.
	 */
	private Rectangle rectToDraw = null;
	private Rectangle previousRectDrawn = new Rectangle();
	
	/**
	 * Vertical cursor line; its x always comes from getTime, so it sits on an hour grid line.
	 */
	private Rectangle lineToDraw = null;
	
	/**
	 * Height in pixels of the header strip holding the hour labels; every band offset starts below
	 * it.
	 */
	private int heightString = 14;
	
	private JPanel pnlCompleteLJC = null;
	private JScrollPane jsp = null;
	private JTable tblJour = null;
	private JComboBox cbJourType = null;
	private JButton btnValid = null;
	private JPanel pnlBtn = null;
	private JButton btnCancel = null;
	private JButton btnDelete = null;

	private JPanel pnlExpenses = null;
	
	private JPanel pnlBtnExp = null;
	private PnlFraisConducteur pnlDriverExpenses = null;
	private JButton btnValidExp = null;
	private JButton btnCancelExp = null;
	
	/**
	 * Calendar cell that opened this dialog and receives it back through updateValues.
	 */
	NewPnlCalendrier.DayPicture pere = null;

	public CalendarDayZoom(NewPnlCalendrier.DayPicture pere, String date, Vector<LienJourConducteur> otherTime,
			Vector<Service> days, Vector<DriverExpenses> expenses,
			Conducteur driver, int defaultDayLength, ExpensesValidation expValid) {
		super();
		this.pere = pere;
		this.date = date;
		this.otherTime = otherTime;
		this.days = days;
		this.driver = driver;
		this.expenses = expenses;
		this.defaultDayLength = defaultDayLength;
		this.expValid = expValid;
		
		this.setTitle(driver.getNom() + " " + driver.getPrenom() + " - " + ConversionTime.dateFromBDDToFrance(date, false, true));
		initialize();
	}
	
	public void refreshParent() {
		// Hands this dialog to the calendar cell's updateValues, giving it access to the public
		// getters below; the focus listener calls this just before disposing the dialog.
		pere.updateValues(this);
	}

	public void initialize() {
		// Places the dialog 200 pixels left of and 50 pixels above the current pointer position.
		PointerInfo info = MouseInfo.getPointerInfo();
		this.setLocation((int)info.getLocation().getX() - 200, (int)info.getLocation().getY() - 50);
		this.setSize(550, 130);
		this.setLayout(new BorderLayout());
		// The graph stays at the top; the expenses and absence panels start hidden and appear only
		// after a click in their band, after which pack resizes the dialog.
		this.add(getGraphic(), BorderLayout.NORTH);
		this.add(getPnlExpenses(), BorderLayout.CENTER);
		this.add(getPnlCompleteLJC(), BorderLayout.SOUTH);
		
		TimsLogger.verbose("#CDZ.initialize() windows listener : " + this.getWindowListeners().length);
		
		// à la perte du focus, on met à jour le parent et on ferme la fenêtre
		this.addWindowFocusListener(new WindowFocusListener() {
			public void windowLostFocus(WindowEvent e) {
				TimsLogger.verbose("perte de focus");
				refreshParent();
				dispose();
			}
			public void windowGainedFocus(WindowEvent e) {}
		});
		
		getGraphic().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Band height is the space below the header split in three. With a height of 80
				// and a header of 14, pas is 22, so a press at y 50 gives (50-14)/22 = 1.6,
				// truncated to band 1. Presses inside the header give a value between -1 and 0
				// that truncates to band 0.
				float pas = (getGraphic().getHeight() - heightString)/3.f;
				
				y = (int)(((float)e.getY() - heightString)/pas);
				// Pixel x of the press, snapped to the nearest hour: minutes times width over
				// 1440.
				int x = getTime(true, e.getX()) * getGraphic().getSize().width / 1440;
				if(y == 1) {
					// clic dans la partie jourType
					ljcToAdd = getOther(getTime(true, e.getX()));
					if(ljcToAdd == null) {
						//draw a new one
						rectToDraw = new Rectangle(x, getGraphic().getHeight()/4*2, 0, getGraphic().getHeight()/4);
						ljcToAdd = new LienJourConducteur();
						ljcToAdd.setCleUser(ConnexionSettings.getInstance().getUserCle());
						ljcToAdd.setCleConducteur(driver.getCleConducteur());
						ljcToAdd.setDateJour(ConversionTime.stringToDate(date, "yyyy-MM-dd"));
						ljcToAdd.setHeureDebut(getTime(true, e.getX()));
					}
				}
					
			}
			
			public void mouseReleased(MouseEvent e) {
				float pas = (getGraphic().getHeight() - heightString)/3.f;
				int y2 = (int)(((float)e.getY() - heightString)/pas);
				if(y2 != y)
					TimsLogger.debug("CDZ.mouseReleased = mouse not released at same y position than pressed");
				if(y == 0) {
					/// clic dans la partie service
					/// et bien tout simplement on affiche le détail de journée
					int etatJour = Transport.bdd.getEtatJour(driver.getCleConducteur(), date);
					TimsLogger.debug("afficher le détail pour " + driver.getNom() + " le " + date + " etat jour = " + etatJour);
					if(etatJour == 0) {
						// on charge la journée actuelle et on l'affiche dans le détail de journée
						Jour toPrint = new Jour();
						toPrint.loadCurrent(driver.getCleConducteur(), date);
	
						DialogDetailJournee toShow = DialogDetailJournee.getInstance();
						toShow.setDetail(driver, ConversionTime.dateFromBDDToFrance(date, false, false), false, toPrint);
						toShow.setVisible(true);
					}
					else if(etatJour == 1) {
						// affichage de la fenetre
						Vector<String> cleJourSup = Transport.bdd.getCleJourSup(driver.getCleConducteur(), date);
						new DialogDetailJourSupprime(MainFrameTransport.getInstance(), driver, date, cleJourSup).setVisible(true);
					}
					else if(etatJour == 2) {
						if(!ConnexionSettings.getInstance().isAjoutable("ACTIVITE"))
							return;
						// on propose la création du jour
						int reponse = JOptionPane.showConfirmDialog(getParent(), LanguageTranslator.getString("activity.empty", date), "", JOptionPane.YES_NO_OPTION);
						if(reponse == JOptionPane.YES_OPTION) {
							// on créé le jour !
							DialogCreerJour toShow = new DialogCreerJour(MainFrameTransport.getInstance(), driver, ConversionTime.dateFromBDDToFrance(date, false, false));
							toShow.setVisible(true);
						}
					}
				}
				if(y == 1) {
					/// clic dans la partie jourType

					if(ljcToAdd != null && ljcToAdd.getCle() == 0) {
						lineToDraw = null;

						// End hour, snapped like the start.
						int heureFin = getTime(true, e.getPoint().getX());


						// A release after the start gives the duration in minutes; for example, a
						// press at 8h (480) and a release at 12h (720) give 240. A release on or
						// before the start turns the entry into a type 2 entry with the default
						// begin value instead of a timed period.
						if(heureFin != ljcToAdd.getHeureDebut()
								&& heureFin >= ljcToAdd.getHeureDebut()) 
							ljcToAdd.setDuree(heureFin - ljcToAdd.getHeureDebut());
						else {
							ljcToAdd.setHeureDebut(LienJourConducteur.DEFAULT_BEGIN_VALUE);
							ljcToAdd.setType(2);
						}
					}

					// Opens the editing table for existing entries as well, so clicking an
					// existing entry is how it gets edited or deleted.
					showLJC();
				}
				if(y == 2) {

					/// clic dans la partie frais
					if(ConnexionSettings.getInstance().isModifiable("FRAIS")
							&& (expValid == null || expValid.getUserUnvalid() != -1))
						showExpenses();
				}
					
			}
		});
		
		getGraphic().addMouseMotionListener(this);
	}
	public void mouseMoved(MouseEvent e) {
		// Snapped x of the pointer, as in mousePressed.
		int currentXPosition = getTime(true, e.getPoint().getX()) * getGraphic().getSize().width / 1440;

		// The band and its tooltip are recomputed only when the pointer moves again within the
		// same hour; the first move into a new hour just moves the cursor line.
		if(lineToDraw != null && lineToDraw.x == currentXPosition) {
			/// on affiche le tooltip si on est sur la bonne y
			getGraphic().setToolTipText(null);

			float pas = (getGraphic().getHeight() - heightString)/3.f;

			currentYMousePosition = (int)(((float)e.getY() - heightString)/pas);
			int x = getTime(true, e.getX()) * getGraphic().getSize().width / 1440;

			switch(currentYMousePosition) {
				case 0 :
					getGraphic().setToolTipText(""
							+ "<html>partie service."
							+ "<br>En cliquant dans cette partie, vous pouvez accéder directement au détails de l'activité du conducteur pour cette journée"
							+ "<html>");
					break;
				case 1 :
					getGraphic().setToolTipText(""
							+ "<html>partie absence."
							+ "<br>En cliquant dans cette partie, vous pouvez ajouter une journée d'absence."
							+ "<br>Vous pouvez définir une période en restant appuyer sur le bouton gauche de la souris et en vous déplacant sur le graphe."
							+ "<br>Il vous suffit de cliquer à l'heure de début de l'absence puis de relacher le bouton à l'heure de fin de l'absence"
							+ "<html>");
					break;
				case 2 :
					// Same validation test as in paint and mouseReleased, so the tooltip matches
					// whether clicks in this band do anything.
					if(expValid == null || expValid.getUserUnvalid() != -1)
						getGraphic().setToolTipText(""
								+ "<html>partie frais"
								+ "<br>Vous pouvez ajouter des frais en cliquant dans cette partie</html>");
					else
						getGraphic().setToolTipText(""
							+ "<html>partie frais"
							+ "<br>Les frais sont validés sur cette journée, vous ne pouvez plus les modifier</html>");
					break;
				default :
					TimsLogger.debug("#CalendarDayZoom.mouseMoved# y = " + y);
					break;
			}
			
			
		}
		else {
			Rectangle previous = lineToDraw;
			// The line starts 12 pixels down, near the bottom of the header, and spans the panel
			// height.
			lineToDraw = new Rectangle(currentXPosition, 12, 0, getGraphic().getHeight());
			Rectangle totalRepaint;
		
			if(previous != null)
				totalRepaint = lineToDraw.union(previous);
			else
				totalRepaint = lineToDraw;
			repaint();
		}
		repaint();
	}
	public void mouseDragged(MouseEvent e) {
		int timePoint = getTime(true, e.getX()) * getGraphic().getSize().width / 1440;
		
		// Only a new entry being drawn is resized, and only when the snapped hour changed. The
		// width becomes the distance from the start, so a drag left of the start gives a negative
		// width that updateDrawableRect turns into 0.
		if(ljcToAdd != null && ljcToAdd.getCle() == 0 && timePoint != rectToDraw.x) {
			// Keeps the previous bounds so that their union with the new rectangle covers the
			// changed area.
			previousRectDrawn.setBounds(rectToDraw);
			rectToDraw.setSize(timePoint - rectToDraw.x, rectToDraw.height);
			// Clamped against the dialog size given by getWidth and getHeight.
			updateDrawableRect(getWidth(), getHeight());
			Rectangle dirtyRegion = rectToDraw.union(previousRectDrawn);
		}
		// The cursor line follows the drag hour by hour.
		if(lineToDraw == null || lineToDraw.x != timePoint) {
			Rectangle previous = lineToDraw;
			lineToDraw = new Rectangle(timePoint, 12, 0, getGraphic().getHeight());
			Rectangle repaintRegion = previous != null ? lineToDraw.union(previous) : lineToDraw;
		}
		repaint();
	}

	/** s'assure que le rectangle n'est pas en dehors de l'écran */
    private void updateDrawableRect(int compWidth, int compHeight) {
            // Reads the current bounds, floors negative sizes at 0 so that a drag left of the
            // start draws nothing, then cuts the right and bottom edges at the component size; for
            // example, x 400 with width 150 in a 500-wide area becomes width 100.
            int x = rectToDraw.x;
            int y = rectToDraw.y;
            int width = rectToDraw.width;
            int height = rectToDraw.height;

            //  Make sure the rectangle doesn't extend outside the boundaries
            //  of the component. We don't have to check the to the left or
            //  above. So the minimum X and Y is zero.

            if (width < 0) width = 0;
            if (height < 0) height = 0;
            if (x + width > compWidth) width = compWidth - x;
            if (y + height > compHeight) height = compHeight - y;

            rectToDraw.setBounds(x, y, width, height);
    }
	
	private JPanel getGraphic() {
		if(graphic == null) {
			graphic = new JPanel() {
				public void paint(Graphics g) {
					// Band height and hour width are recomputed on each paint, so the drawing
					// follows the panel size and matches the band computation in the mouse
					// listeners.
					float pas = (getHeight() - heightString)/3.f;
					float pasV = getWidth()/24.f;
					String toolTip = "";
					
					/// on grise la ligne des frais s'ils sont validés
					g.setColor(new Color(160, 160, 160));
					// Greys the lower, expenses band when getUserUnvalid() is -1, the validated
					// state.
					if(expValid != null && expValid.getUserUnvalid() == -1) {
						int h = (int)(2*pas);
						g.fillRect(0, h + heightString, getWidth(), (int)pas);
					}
					
					//dessin des lignes horizontales
					g.setColor(Color.BLACK);
					for(int i = 0 ; i < 3 ; i++) {
						int h = (int)(i*pas);
						
						/// on met la partie courante en bleu clair si besoin
						if(currentYMousePosition == i && (i != 2 || expValid == null || expValid.getUserUnvalid() != -1)) {
							g.setColor(new Color(215, 240, 255));
							g.fillRect(0, h + heightString, getWidth()-1, (int)pas);
							g.setColor(Color.BLACK);
						}
						
						// Separator drawn one pixel above the top of each band.
						g.drawLine(0, h + heightString -1, getWidth(), h + heightString -1);
					}
					
					//dessin des lignes verticales
					for(int i = 0 ; i < 24 ; i++) {
						// The line and label for hour 0 are black; the colour then switches to
						// light grey for hours 1 to 23.
						if(i == 0)
							g.setColor(Color.BLACK);
						
						int v = (int)(i * pasV);
						// The label is shifted 4 pixels left of its line and drawn inside the
						// header.
						g.drawString(""+i, v-4, heightString - 3);
						g.drawLine(v, heightString, v, getHeight());
						if(i == 0)
							g.setColor(Color.LIGHT_GRAY);
					}
					
					//on dessine les jours
					if(days != null) {
						Color c = g.getColor();
						g.setColor(Color.RED);
						int height = 0;
						int horizontalPosition = 0;
						int debut = 0;
						int fin = 0;
						int duree = 0;
						for(Service day : days) {
							/// on dessine la ligne du jour
							height = (int)pas - 6;
							horizontalPosition = heightString + 3;
							// Times are minutes since midnight scaled to the width: 480 minutes on
							// a 480-pixel panel gives x 160.
							debut = day.getBeginTime() * getSize().width / 1440;
							// A service that began on an earlier day starts at the left edge, and
							// one ending on a later day runs to the right edge, so only this day's
							// part is drawn.
							if(!day.getBeginDate().startsWith(date))
								debut = 0;
							fin = day.getEndTime() * getSize().width / 1440;
							if(!day.getEndDate().startsWith(date))
								fin = getSize().width;
							duree = fin - debut;
							g.fillRect(debut, horizontalPosition, duree, height);
							toolTip += "<br>" + ConversionTime.heureIntToString(day.getService(), "h") + " de service de " + 
								ConversionTime.heureIntToString(day.getBeginTime(), "h") + " à " + 
								ConversionTime.heureIntToString(day.getEndTime(), "h"); 
						}
						g.setColor(c);
					}
					
					//on dessine les autres activité de la journée : repos, congé, formation, absence, ...
					if(otherTime != null) {
						Color c = g.getColor();
						int height = 0;
						int horizontalPosition = 0;
						JourType dayType;
						int debut = 0;
						int duree = 0;
						
						height = (int)pas - 6;
						// Middle band: one band height below the header, with the same 3-pixel
						// margins.
						horizontalPosition = heightString + (int)pas + 3;
						
						for(LienJourConducteur ljc : otherTime) {
							try {
								dayType = JourType.getDayType(ljc.getCleJourType());
								g.setColor(new Color(dayType.getColor()));
								debut = ljc.getHeureDebut() * getSize().width / 1440;
								// Width comes from the entry's print length computed against the
								// default day length, scaled like the start.
								duree = ljc.getPrintLength(defaultDayLength) * getSize().width / 1440;
								g.fillRect(debut, horizontalPosition, duree, height);
								
								toolTip += "<br>" + dayType.getDesignation() + " (" + ConversionTime.heureIntToString(ljc.getDuree(defaultDayLength), "h") + ")";
							
							}
							catch(DayTypeNotFoundException ex) {
								// An entry whose day type is unknown is logged and left out of the
								// drawing.
								TimsLogger.warn("Unable to find a day for idDayType " + ljc.getCleJourType());
							}
						}
						
						g.setColor(c);
					}
					
					//on dessine les frais du chauffeur
					if(expenses != null) {
						Color c = g.getColor();
						g.setColor(Color.BLUE);
						
						int height = 0;
						int horizontalPosition = 0;
						
						int unhoured = 0;
						float amount = 0.f;
						ExpensesType expensesType = null;
						for(int x = 0 ; x < expenses.size() ; x++) {
							DriverExpenses de = expenses.get(x);
						
							/// on dessine la ligne des frais
							height = (int)pas - 12;
							horizontalPosition = heightString + (int)pas * 2 + 6;
							
							try {
								expensesType = ExpensesType.getExpenses(de.getExpensesId());
								// Expense types without an hour are lined up from the left 15
								// pixels apart, so the third one starts at x 30; the others sit at
								// their hour, scaled like service times.
								if(expensesType.getHour() == 0) {
									//frais sans heure : on les ajoute à la suite
									g.fillRect(15 * unhoured, horizontalPosition, 10, height);
									unhoured++;
								}
								else {
									int hour = expensesType.getHour() * getSize().width / 1440;
									g.fillRect(hour, horizontalPosition, 10, height);
								}
								amount = expensesType.getMontant(de.getDate(), de.isOutside() ? 1 : 0);
								toolTip += "<br>" + expensesType.getDesignation() + " : " + amount;
								
							}
							catch(ExpensesNotFoundException ex) {
								TimsLogger.warn("Unable to find a day for idDayType " + de.getExpensesId());
							}
						}
						
						g.setColor(c);
					}
					
					/// on dessine le rectangle si besoin
					if(rectToDraw != null) {
						g.setColor(Color.BLUE);
						g.fillRect(rectToDraw.x, rectToDraw.y, rectToDraw.width-1, rectToDraw.height-1);
					}
					
					/// on dessine la ligne à la position de la souris
					if(lineToDraw != null) {
						g.setColor(Color.RED);
						g.drawLine(lineToDraw.x, lineToDraw.y, lineToDraw.x + lineToDraw.width, lineToDraw.y+lineToDraw.height);
					}
					
					g.setColor(Color.BLACK);
				}
			};
			// Preferred size only; hour scaling uses whatever width the layout gives the panel.
			graphic.setPreferredSize(new Dimension(400, 80));
		}
		return graphic;
	}
	
	/**
	 * Converts a pixel x to minutes since midnight, rounded to the nearest whole hour. On a
	 * 480-pixel panel an hour is 20 pixels, so x 115 gives 5.75, which rounds to 6 and is returned
	 * as 360. With arrondi false it returns 0; every caller here passes true.
	 */
	public int getTime(boolean arrondi, double x) {
		float pasV = getGraphic().getWidth()/24.f;
		float toReturn = (float)(x / pasV);
		
		if(arrondi) {
			return ((int)(toReturn + 0.5)) * 60;
		}
		return 0;
	}
	
	private void showLJC() {
		// Grows the dialog for the absence panel; pack then recomputes the size from the preferred
		// sizes of the visible parts.
		setSize(getWidth(), getHeight() + DAY_HEIGHT + 4);
		initLJCTbl();
		// Delete needs a stored entry (key neither 0 nor -1); save is refused only for key -1.
		getBtnDeleteAbs().setEnabled(ljcToAdd != null && ljcToAdd.getCle() != 0 && ljcToAdd.getCle() != -1);
		getBtnValidAbs().setEnabled(ljcToAdd.getCle() != -1);
		getPnlCompleteLJC().setVisible(true);
		pack();
		repaint();
	}
	
	public void hideLJC() {
		setSize(getWidth(), getHeight() - DAY_HEIGHT + 4);
		getPnlCompleteLJC().setVisible(false);
		repaint();
	}
	
	private void initLJCTbl() {
		// The table always holds just the edited entry, and its column 0 is edited through the
		// day-type combo box.
		Vector<LienJourConducteur> others = new Vector<LienJourConducteur>();
		others.add(ljcToAdd);
		getTblJour().setModel(new TMDay(others));
		cbAbsEditor(getTblJour().getColumnModel().getColumn(0));
	}
	
	private void showExpenses() {
		setSize(getWidth(), getHeight() + EXPENSES_HEIGHT + 4);
		getPnlExpenses().setVisible(true);
		pack();
		repaint();
	}
	
	public void hideExpenses() {
		setSize(getWidth(), getHeight() - EXPENSES_HEIGHT + 4);
		getPnlExpenses().setVisible(false);
		repaint();
	}
	
	public Vector<LienJourConducteur> getOtherTime() {
		return otherTime;
	}
	
	public Vector<DriverExpenses> getDriverExpenses() {
		return expenses;
	}
	
	/**
	 * Returns the first entry, in list order, that either covers minute x strictly between its
	 * start and printed end or is of type 2 whatever its time; for example, x 600 matches an entry
	 * running from 480 to 720. Returns null if none matches. The list from getOtherTime must not
	 * be null.
	 */
	public LienJourConducteur getOther(int x) {
		Iterator<LienJourConducteur> iter = getOtherTime().iterator();
		LienJourConducteur ljc = null;
		while(iter.hasNext()) {
			ljc = iter.next();
			if(ljc.getHeureDebut() < x && x < ljc.getPrintEnd())
				return ljc;
			if(ljc.getType() == 2)
				return ljc;
		}
		return null;
	}
	
	private JPanel getPnlCompleteLJC() {
		if(pnlCompleteLJC == null) {
			// The table row takes all spare space, and the buttons keep their own height below it.
			GridBagConstraints btnConstraints = new GridBagConstraints();
			btnConstraints.gridx = 0;
			btnConstraints.weightx = 1;
			btnConstraints.weighty = 0;
			btnConstraints.fill = GridBagConstraints.BOTH;
			btnConstraints.gridy = 1;
			GridBagConstraints jspConstraints = new GridBagConstraints();
			jspConstraints.fill = GridBagConstraints.BOTH;
			jspConstraints.gridy = 0;
			jspConstraints.weightx = 1.0;
			jspConstraints.weighty = 1.0;
			jspConstraints.gridx = 0;
			pnlCompleteLJC = new JPanel();
			pnlCompleteLJC.setPreferredSize(new Dimension(400, DAY_HEIGHT));
			pnlCompleteLJC.setLayout(new GridBagLayout());
			pnlCompleteLJC.add(getJsp(), jspConstraints);
			pnlCompleteLJC.add(getPnlBtnAbs(), btnConstraints);
			// Hidden until showLJC reveals it.
			pnlCompleteLJC.setVisible(false);
		}
		return pnlCompleteLJC;
	}
	
	private JPanel getPnlExpenses() {
		if(pnlExpenses == null) {
			GridBagConstraints driverExpensesConstraints = new GridBagConstraints();
			driverExpensesConstraints.gridx = 0;
			driverExpensesConstraints.fill = GridBagConstraints.BOTH;
			driverExpensesConstraints.weightx = 1.0;
			driverExpensesConstraints.weighty = 1.0;
			driverExpensesConstraints.gridy = 0;
			GridBagConstraints btnConstraints = new GridBagConstraints();
			btnConstraints.gridx = 0;
			btnConstraints.weightx = 1;
			btnConstraints.weighty = 0;
			btnConstraints.fill = GridBagConstraints.BOTH;
			btnConstraints.gridy = 1;
			pnlExpenses = new JPanel();
			pnlExpenses.setPreferredSize(new Dimension(400, EXPENSES_HEIGHT));
			pnlExpenses.setLayout(new GridBagLayout());
			// The buttons are added first but placed in grid row 1, below the expenses panel in
			// row 0.
			pnlExpenses.add(getPnlBtn(), btnConstraints);
			pnlExpenses.add(getPnlDriverExpenses(), driverExpensesConstraints);
			pnlExpenses.setVisible(false);
		}
		return pnlExpenses;
	}
	
	private JScrollPane getJsp() {
		if(jsp == null) {
			jsp = new JScrollPane();
			jsp.setViewportView(getTblJour());
		}
		return jsp;
	}
	
	private JTable getTblJour() {
		if(tblJour == null) {
			tblJour = new JTable();
		}
		return tblJour;
	}
	
	private void cbAbsEditor(TableColumn col) {
		// Editing the cell opens the shared day-type combo box.
		col.setCellEditor(new DefaultCellEditor(getCbJourType()));
		
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Cliquer pour modifier");
		col.setCellRenderer(renderer);
	}
	
	private JComboBox getCbJourType() {
		if(cbJourType == null) {
			// The day-type list is read once, when the combo box is first used.
			cbJourType = Fonctions.getCustomizedCB();
			cbJourType.setModel(new ComboBoxModel(
					JourType.getList(),
					true, null));
		}
		return cbJourType;
	}
	
	private JButton getBtnValidAbs() {
		if(btnValid == null) {
			btnValid = new JButton();
			btnValid.setText(LanguageTranslator.getString("button.save"));
			btnValid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveAbs();
				}
			});
		}
		return btnValid;
	}
	
	private JPanel getPnlBtnAbs() {
		if(pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnCancelAbs(), null);
			// Delete and save buttons are added only for users with the matching CALENDRIER
			// rights; without them the entry can only be viewed and closed.
			if(ConnexionSettings.getInstance().isSupprimable("CALENDRIER"))
				pnlBtn.add(getBtnDeleteAbs(), null);
			if(ConnexionSettings.getInstance().isModifiable("CALENDRIER"))
				pnlBtn.add(getBtnValidAbs(), null);
		}
		return pnlBtn;
	}
	
	private JButton getBtnCancelAbs() {
		if(btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(LanguageTranslator.getString("button.quit"));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideLJC();
				}
			});
		}
		return btnCancel;
	}
	
	public void saveAbs() {
		// Ends any cell edit first, so the day type chosen in the combo box is in the model before
		// it is checked.
		commitTblAbs();
		
		LienJourConducteur ljc = null;
		Vector<LienJourConducteur> toSave = ((TMDay)getTblJour().getModel()).getData();
		Iterator<LienJourConducteur> iter = toSave.iterator();
		while(iter.hasNext()) {
			ljc = iter.next();
			// A row without a day type (key 0) stops the whole save with an error message before
			// anything is written.
			if(ljc.getCleJourType() == 0) {
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("calendar.emptyDayType"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		iter = toSave.iterator();
		while(iter.hasNext()) {
			ljc = iter.next();
			// Each row is written through update, whether it is new or already stored.
			ljc.update();
			
			// Faults are raised only for type 2 entries whose key is 0 at this point.
			if(ljc.getCle() == 0 && ljc.getType() == 2) {
				//si absence, on lève une faute
				if(days != null && days.size() != 0) {
					Iterator<Service> iter2 = days.iterator();
					Service day = null;
					boolean found = false;
					while(iter2.hasNext()) {
						day = iter2.next();
						// Looks for a service beginning on or after the absence date; a service
						// that day counts, because its begin time is not before that date's
						// midnight.
						if(!ConversionTime.stringToDate(day.getBeginDate(), "yyyy-MM-dd HH:mm:ss").before(ljc.getDateJour())) {
							found = true;
							break;
						}
					}
					/// pas de faute si aucun service ne commence à partir de ce jour
					if(found) {
						// Fault of type 4 for the driver on the absence date, recorded under the
						// current user.
						Fault fault = new Fault(0, ljc.getCleConducteur(), ljc.getDateJour(), ConnexionSettings.getInstance().getUserCle(), 4);
						fault.insert();
					}
				}
				
				/// si on a des frais
				if(expenses != null && expenses.size() != 0) {
					// When the day also has expenses, the new absence gives a fault of type 2.
					Fault fault = new Fault(0, ljc.getCleConducteur(), ljc.getDateJour(), ConnexionSettings.getInstance().getUserCle(), 2);
					fault.insert();
				}
			}
		}
		
		// Reloads the day's entries from the database, so the graph shows what was stored rather
		// than the edited copy.
		otherTime = LienJourConducteur.loadList(0, driver.getCleConducteur(), ConversionTime.stringToDate(date, "yyyy-MM-dd"), null);
		
		// Clearing the drag rectangle and the cursor line removes the draft drawing.
		lineToDraw = null;
		rectToDraw = null;
		
		hideLJC();
		
		repaint();
	}
	
	public void commitTblAbs() {
		TimsLogger.verbose("#DialogCalendrier# commit");
		// Stopping the editor of the selected cell writes the edited value into the table model.
		int row = getTblJour().getSelectedRow();
		int column = getTblJour().getSelectedColumn();
		
		if(!getTblJour().isEditing()) {
			TimsLogger.verbose("not editing a cell");
		}
		else {
			TimsLogger.verbose("STOP EDITING " + row + " : " + column);
			TableCellEditor cellEditor = getTblJour().getCellEditor(row, column);
			cellEditor.stopCellEditing();
		}
	}
	
	public Vector<LienJourConducteur> getOthers() {
		return ((TMDay)getTblJour().getModel()).getData();
	}
	
	private JButton getBtnDeleteAbs() {
		if(btnDelete == null) {
			btnDelete = new JButton();
			btnDelete.setText(LanguageTranslator.getString("button.delete"));
			btnDelete.setEnabled(ljcToAdd != null && ljcToAdd.getCle() != 0 && ljcToAdd.getCle() != -1);
			btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteAbs();
				}
			});
		}
		return btnDelete;
	}
	
	public void deleteAbs() {
		// Every row of the editing table is deleted from the database.
		Vector<LienJourConducteur> toSave = ((TMDay)getTblJour().getModel()).getData();
		for(LienJourConducteur ljc : toSave) {
			ljc.delete();
		}
		
		// For a stored type 2 entry, faults of types 1 to 4 on that date are removed along with
		// it.
		if(ljcToAdd.getCle() != 0 && ljcToAdd.getType() == 2) {
			Vector<Fault> faults = Fault.loadList(driver.getCleConducteur(), ljcToAdd.getDateJour(), null);
			
			for(Fault toCheck : faults) {
				if(toCheck.getType() == 2
						|| toCheck.getType() == 1
						|| toCheck.getType() == 3
						|| toCheck.getType() == 4)
					toCheck.delete();
			}
		}
		// The entry is also removed from the painted list and the table is emptied, so the graph
		// drops it without a reload.
		otherTime.remove(ljcToAdd);
		
		toSave.clear();
		hideLJC();
		repaint();
	}
	
	private JPanel getPnlBtn() {
		if(pnlBtnExp == null) {
			pnlBtnExp = new JPanel();
			pnlBtnExp.add(getBtnCancelExp(), null);
			pnlBtnExp.add(getBtnValidExp(), null);
		}
		return pnlBtnExp;
	}
	
	public void enregistrerExp() {
		// Saves the panel first, then rereads its list so the graph and the parent see the stored
		// expenses.
		getPnlDriverExpenses().sauvegarde();
		
		expenses = getPnlDriverExpenses().getListeFraisConducteur();
		Date day = ConversionTime.stringToDate(date, "yyyy-MM-dd");
		
		// With no expenses left, faults of types 1 and 2 on the day are deleted; otherwise, if the
		// day also has other-time entries, a fault of type 1 is inserted.
		if(expenses == null || expenses.size() == 0) {
			Vector<Fault> faults = Fault.loadList(driver.getCleConducteur(), day, null);
			
			for(Fault toCheck : faults) {
				if(toCheck.getType() == 2
						|| toCheck.getType() == 1)
					toCheck.delete();
			}
		}
		else {
			if(otherTime != null && otherTime.size() != 0) {
				Fault fault = new Fault(0, driver.getCleConducteur(), day, ConnexionSettings.getInstance().getUserCle(), 1);
				fault.insert();
			}
		}
		
		hideExpenses();
	}
	
	private PnlFraisConducteur getPnlDriverExpenses() {
		if(pnlDriverExpenses == null)
			pnlDriverExpenses = new PnlFraisConducteur(ConversionTime.dateFromBDDToFrance(date, false, false), driver);
		return pnlDriverExpenses;
	}
	
	private JButton getBtnValidExp() {
		if(btnValidExp == null) {
			btnValidExp = new JButton();
			btnValidExp.setText(LanguageTranslator.getString("button.save"));
			btnValidExp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enregistrerExp();
				}
			});
		}
		return btnValidExp;
	}
	
	private JButton getBtnCancelExp() {
		if(btnCancelExp == null) {
			btnCancelExp = new JButton();
			btnCancelExp.setText(LanguageTranslator.getString("button.quit"));
			btnCancelExp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hideExpenses();
				}
			});
		}
		return btnCancelExp;
	}
}
