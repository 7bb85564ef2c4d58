/*
 * Shows one month of a driver's activity as a grid of day cells, each drawn as a small 24-hour
 * timeline. update(Conducteur) stores the driver and queues updateCalendar on the event thread.
 * updateCalendar loads the month's services, day links, expenses, expense validations and shared
 * calendar days, then hands each cell its own day's share through setData. The month and year
 * buttons move the shared Calendrier and rebuild the grid. Clicking a cell either locks or unlocks
 * that day's expenses or opens a CalendarDayZoom editor, whose changes come back through
 * updateValues.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.ExpensesNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.ui.calendrier.Calendrier;

public class NewPnlCalendrier extends JPanel implements Observer {

	/**
	 * Keys looked up in Fmresources to get the arrow icon paths that the navigation buttons load
	 * through the class loader below.
	 */
	private static final String KEY_RIGHT = "icone_right";
	private static final String KEY_LEFT = "icone_left";
	private static final Fmresources res = new Fmresources();
	private String icon_right = res.getResourceString(KEY_RIGHT);
	private String icon_left = res.getResourceString(KEY_LEFT);
	private ClassLoader cl = this.getClass().getClassLoader();
	
	/**
	 * Set by update(Conducteur); updateCalendar and the day cells read its key and name, so it
	 * must be set before any month navigation.
	 */
	protected Conducteur driver = null;
	/**
	 * Contract daily length passed to LienJourConducteur duration methods; stays 0 unless the
	 * contract_day_length_reference property is "1" and the contract is found.
	 */
	protected int defaultDayLength = 0;
	
	private JLabel[] lblJour = new JLabel[7];
	private JLabel lblMois = null;
	private JLabel lblAnnee = null;
	/**
	 * 42 cells, six weeks of seven days, enough for any month whatever weekday it starts on.
	 */
	private DayPicture[] jour = new DayPicture[42]; 
	
	private JButton btnPrecedent = null;
	private JButton btnSuivant = null;
	private JButton btnPrecedentAnnee = null;
	private JButton btnSuivantAnnee = null;
	
	/**
	 * Holds the month on screen; its month, year, first weekday and day count drive every grid
	 * rebuild.
	 */
	public Calendrier cal = new Calendrier();
	
	private JPanel pnlJour = null;
	private JPanel pnlDate = null;

	/**
	 * Owning dialog, asked by the cells whether quick day or quick expense mode is on.
	 */
	NewDialogCalendrier pere = null;


	/**
	 * Receives notifications from the translator this panel registered with; it only logs and
	 * registers again.
	 */
	public void update(Observable o, Object arg) {
		TimsLogger.verbose("#" + getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	public NewPnlCalendrier(NewDialogCalendrier pere) {
		super();
		this.pere = pere;
		LanguageTranslator.getInstance().addObserver(this);
		this.initialize();
	}

	/**
	 * Builds the 7x7 grid: the first row holds three-letter day names and the next six rows hold
	 * the 42 cells, in index order.
	 */
	private void initialize() {
		ToolTipManager.sharedInstance().registerComponent(this);
		// Near-instant tooltips that stay up for ten seconds, so the per-cell summaries built in
		// paint are readable.
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setReshowDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		this.setLayout(new BorderLayout());
		int x;

		for (x = 0; x < lblJour.length; x++) {
			lblJour[x] = new JLabel(Calendrier.DAY_NAME[x].substring(0, 3));
			lblJour[x].setHorizontalAlignment(SwingConstants.CENTER);
			lblJour[x].setHorizontalTextPosition(SwingConstants.CENTER);
		}

		for (x = 0; x < jour.length; x++) {
			jour[x] = new DayPicture(this);
			jour[x].setBorder(BorderFactory.createEtchedBorder());
		}
		
		for (x = 0; x < lblJour.length; x++){
			this.getPnlJour().add(lblJour[x]);
		}
		int i;
		// Adds the cells row by row; GridLayout fills left to right, so cell i lands at row i/7 +
		// 1, column i%7.
		for (x = 0; x < (jour.length / 7); x++) {
			for (i = (7 * x); i < (7 * (x + 1)); i++) {
				this.getPnlJour().add(jour[i]);
			}
		}
		
		// Bottom bar reads: previous month, month name, next month, previous year, year, next
		// year.
		this.getPnlDate().add(this.getBtnPrecedent());
		this.getPnlDate().add(this.getLblMois());
		this.getPnlDate().add(this.getBtnSuivant());
		this.getPnlDate().add(this.getBtnPrecedentAnnee());
		this.getPnlDate().add(this.getLblAnnee());
		this.getPnlDate().add(this.getBtnSuivantAnnee());
		
		this.add(this.getPnlJour(), BorderLayout.CENTER);
		this.add(this.getPnlDate(), BorderLayout.SOUTH);
	}

	/**
	 * Created on first call and reused, so initialize can call it repeatedly and always adds to
	 * the same panel.
	 */
	public JPanel getPnlJour() {
		if (pnlJour == null) {
			pnlJour = new JPanel(new GridLayout(7, 7));

			pnlJour.setSize(200, 100);

		}
		return pnlJour;
	}

	public JPanel getPnlDate() {
		if (pnlDate == null) {
			pnlDate = new JPanel(new FlowLayout());
		}
		return pnlDate;
	}
	/**
	 * Previous month button; it steps the calendar back one month and redraws. The other three
	 * buttons differ only in step and icon.
	 */
	public JButton getBtnPrecedent() {
		if (btnPrecedent == null) {
			btnPrecedent = new JButton();
			btnPrecedent.setBorder(null);
			btnPrecedent.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
			btnPrecedent.setBorderPainted(false);
			btnPrecedent.setContentAreaFilled(false);
			btnPrecedent.setFocusPainted(false);
			btnPrecedent.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrecedent.setIcon(new ImageIcon(cl.getResource(icon_left)));
			btnPrecedent.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(-1);
				}
			});
		}
		return btnPrecedent;
	}

	public JButton getBtnSuivant() {
		if (btnSuivant == null) {
			btnSuivant = new JButton();
			btnSuivant.setBorder(null);
			btnSuivant.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
			btnSuivant.setBorderPainted(false);
			btnSuivant.setContentAreaFilled(false);
			btnSuivant.setFocusPainted(false);
			btnSuivant.setHorizontalTextPosition(SwingConstants.CENTER);
	        btnSuivant.setIcon(new ImageIcon(cl.getResource(icon_right)));
			btnSuivant.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(1);
				}
			});
		}
		return btnSuivant;
	}

	/**
	 * Year buttons reuse month stepping with plus or minus 12, so the month stays and the year
	 * changes.
	 */
	public JButton getBtnPrecedentAnnee() {
		if (btnPrecedentAnnee == null) {
			btnPrecedentAnnee = new JButton();
			btnPrecedentAnnee.setBorder(null);
			btnPrecedentAnnee.setToolTipText(LanguageTranslator.getString("calendar.previousYear"));
			btnPrecedentAnnee.setBorderPainted(false);
			btnPrecedentAnnee.setContentAreaFilled(false);
			btnPrecedentAnnee.setFocusPainted(false);
			btnPrecedentAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrecedentAnnee.setIcon(new ImageIcon(cl.getResource(icon_left)));
			btnPrecedentAnnee.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(-12);
				}
			});
		}
		return btnPrecedentAnnee;
	}

	public JButton getBtnSuivantAnnee() {
		if (btnSuivantAnnee == null) {
			btnSuivantAnnee = new JButton();
			btnSuivantAnnee.setBorder(null);
			btnSuivantAnnee.setToolTipText(LanguageTranslator.getString("calendar.nextYear"));
			btnSuivantAnnee.setBorderPainted(false);
			btnSuivantAnnee.setContentAreaFilled(false);
			btnSuivantAnnee.setFocusPainted(false);
			btnSuivantAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
	        btnSuivantAnnee.setIcon(new ImageIcon(cl.getResource(icon_right)));
			btnSuivantAnnee.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(12);
				}
			});
		}
		return btnSuivantAnnee;
	}
	/**
	 * Fixed at 130x30 so the bar does not shift when month names of different lengths are shown.
	 */
	public JLabel getLblMois() {
		if (lblMois == null) {
			lblMois = new JLabel();
			lblMois.setBackground(SystemColor.inactiveCaptionBorder);
			lblMois.setFont(new Font("Dialog", Font.BOLD, 16));
			lblMois.setForeground(SystemColor.inactiveCaption);
			lblMois.setBorder(BorderFactory.createLineBorder(Color.black));
	        lblMois.setHorizontalAlignment(SwingConstants.CENTER);
	        lblMois.setHorizontalTextPosition(SwingConstants.CENTER);
	        lblMois.setPreferredSize(new Dimension(130, 30));
	        lblMois.setMaximumSize(new Dimension(130, 30));
		}
		return lblMois;
	}

	public JLabel getLblAnnee() {
		if (lblAnnee == null) {
			lblAnnee = new JLabel();
			lblAnnee.setBackground(SystemColor.inactiveCaptionBorder);
			lblAnnee.setFont(new Font("Dialog", Font.BOLD, 16));
			lblAnnee.setForeground(SystemColor.inactiveCaption);
			lblAnnee.setBorder(BorderFactory.createLineBorder(Color.black));
			lblAnnee.setHorizontalAlignment(SwingConstants.CENTER);
			lblAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
		}
		return lblAnnee;
	}

	/**
	 * Shared by all four buttons: moves the calendar and reloads every cell from the database for
	 * the new month.
	 */
	void addMonth(int val) {
		cal.addMonth(val);
		updateCalendar();
	}

	/**
	 * Method d'initialisation du calendrier
	 */
	public void update(Conducteur driver) {
		/* on recupere le conducteur sélectionné */
		this.driver = driver;
		// Only when this system property is "1" is the day length taken from the driver's
		// contract; a missing contract is logged and the previous value is kept.
		if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
			try {
				TypeContrat driverContract = TypeContrat.getTypeContrat(driver.getCleTypeContrat());
				this.defaultDayLength = driverContract.getDailyValue();
			}
			catch (TypeContratNotFoundException ex) {
				TimsLogger.warn("Contrat " + driver.getCleTypeContrat() + " introuvable pour " + driver.getNom());
			}
		}
		
		// The reload is queued on the Swing event thread instead of running inline, because it
		// updates labels and repaints cells.
		EventQueue.invokeLater(new Runnable(){
			public void run() {
				updateCalendar();
			}
		});
	}
	/**
	 * Methode mettant a jour et affichant le calendrier
	 */

	public void updateCalendar() {
		// Timing starts here and is closed by endOperation after the repaint.
		Transport.ps.startOperation();
		int x = 1;
		getLblMois().setText(Calendrier.MONTH_NAME[cal.getMonth()]);
		getLblAnnee().setText(String.valueOf(cal.getYear()));
		// Finds the grid index of day 1. With premierJour 2, pjdm is 1, the loop does nothing and
		// day 1 goes in cell 0; with premierJour 1, pjdm becomes 7, cells 0 to 5 are cleared and
		// day 1 goes in cell 6.
		int pjdm = cal.premierJour - 1;
		if (pjdm == 0)
			pjdm = 7;
		// On met les jours exterieurs a la vide
		for (; x != pjdm; x++)
			jour[x - 1].setData(null, null, null, null, null);

		// on charge ses services
		String firstDay = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-01";
		// The month's date range is rebuilt from the label texts set just above, with the month
		// name mapped back to "01".."12"; e.g. March 2023 gives 2023-03-01 to 2023-03-31.
		String lastDay = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-" + this.cal.nbDayInMonth;
		Date firstDate = ConversionTime.stringToDate(firstDay, "yyyy-MM-dd");
		Date lastDate = ConversionTime.stringToDate(lastDay, "yyyy-MM-dd");
		// Loads everything for the whole month in one go per table, then splits it per day in the
		// loop below.
		Vector<Service> services =  Service.getService(0, driver.getCleConducteur(), firstDate, lastDate);
		Vector<LienJourConducteur> others = LienJourConducteur.loadList(0, driver.getCleConducteur(), firstDate, lastDate);
		Vector<DriverExpenses> driverExpenses = DriverExpenses.loadList(0, driver.getCleConducteur(), firstDate, lastDate);
		Vector<ExpensesValidation> expValids = null;
		// Validations are loaded only if the user may view them; otherwise expValids stays null
		// and every day gets no validation.
		if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION"))
			expValids = ExpensesValidation.loadList(driver.getCleConducteur(), firstDate, lastDate);
			
		Vector<GlobalCalendarDay> fromCalendar = null;
		// A calendar id of 0 means the driver follows no shared calendar, so no extra days are
		// added.
		if (driver.getCalendarId() != 0) {
			fromCalendar = GlobalCalendarDay.loadList(driver.getCalendarId(), firstDate, lastDate);
			TimsLogger.debug("fromCalendar : " + fromCalendar.size());
		}
		
		TimsLogger.debug(firstDay + ", " + lastDay + ", " + driver.getNom() + " nb service " +  services.size() + 
				" nb other " + others.size());
		/**
		 * Creant tous les jours du mois.
		 */
		// On met les jours dans le calendrier
		for (int numJour = 1; numJour < (this.cal.nbDayInMonth + 1); numJour++) {
			// Day key such as 2023-03-05; service dates are matched by prefix against it and it
			// becomes the cell's date.
			String sJour = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-" + getJourInt(numJour);
			Date dJour = ConversionTime.stringToDate(sJour, "yyyy-MM-dd");
			Vector<Service> s = new Vector<Service>();
			Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
			Vector<DriverExpenses> des = new Vector<DriverExpenses>();
						
			// A service belongs to the day if it starts or ends on that date, or starts before its
			// midnight and ends after it, so a service spanning several days shows on each of
			// them.
			for (Service service: services) {
				if ((service.getBeginDate().startsWith(sJour) || service.getEndDate().startsWith(sJour)) || 
						(ConversionTime.stringToDate(service.getBeginDate(), "yyyy-MM-dd HH:mm:ss").compareTo(dJour) < 0 
							&& ConversionTime.stringToDate(service.getEndDate(), "yyyy-MM-dd HH:mm:ss").compareTo(dJour) > 0))
					s.add(service);
			}
			
			for (LienJourConducteur other: others) {
				if (other.getDateJour().equals(dJour))
					ljc.add(other);
			}
			
			// Each shared calendar day matching this date becomes a temporary LienJourConducteur
			// for this driver with -1 as its first value. It is added to the cell's list only, not
			// saved.
			if (fromCalendar != null)
				for (GlobalCalendarDay calendar: fromCalendar) {
					if (calendar.getDate().equals(dJour)) {
						// on ajoute ici
						LienJourConducteur toAdd = new LienJourConducteur();						
						toAdd.setValues(-1, driver.getCleConducteur(), calendar.getDayTypeId(), 0, calendar.getDate(), 0, 0, 2);
						ljc.add(toAdd);
					}			
				}
			
			for (DriverExpenses de: driverExpenses) {
				if (de.getDate().equals(dJour))
					des.add(de);
			}
			ExpensesValidation valid = null;
			// find is expected to list this day's validation; any exception, such as get(0) on an
			// empty result, leaves valid null and the day shows as not validated.
			try {
				valid = ExpensesValidation.find(expValids, driver.getCleConducteur(), dJour).get(0);
				TimsLogger.debug("#NewPnklCalendrier.updateCalendar# validation de frais le " + dJour);				
			}
			catch (Exception ex) {
				TimsLogger.debug("#NewPnlCalendrier.updateCalendar# pas de validation de frais le " + dJour);				
			}
			// x carries on from the blank-cell loop, so consecutive days fill consecutive cells
			// after the leading blanks.
			jour[x - 1].setData(sJour, s, ljc, des, valid);		
			x++;
		}
		// Clears the cells after the last day up to cell 42, so no data from the previous month
		// stays on screen.
		for (; x <= this.jour.length; x++) {
			jour[x - 1].setData(null, null, null, null, null);
		}

		repaint();
		Transport.ps.endOperation(PerformanceScanner.READING, "complementary day");
	}

	/**
	 * Turns a month name back into a two-digit number by its position in Calendrier.MONTH_NAME; an
	 * unknown name gives "", which makes the built dates unparsable.
	 */
	String getMoisInt(String jour) {
		String retour = "";
		if (jour.equals(Calendrier.MONTH_NAME[0]))
			retour = "01";
		else if (jour.equals(Calendrier.MONTH_NAME[1]))
			retour = "02";
		else if (jour.equals(Calendrier.MONTH_NAME[2]))
			retour = "03";
		else if (jour.equals(Calendrier.MONTH_NAME[3]))
			retour = "04";
		else if (jour.equals(Calendrier.MONTH_NAME[4]))
			retour = "05";
		else if (jour.equals(Calendrier.MONTH_NAME[5]))
			retour = "06";
		else if (jour.equals(Calendrier.MONTH_NAME[6]))
			retour = "07";
		else if (jour.equals(Calendrier.MONTH_NAME[7]))
			retour = "08";
		else if (jour.equals(Calendrier.MONTH_NAME[8]))
			retour = "09";
		else if (jour.equals(Calendrier.MONTH_NAME[9]))
			retour = "10";
		else if (jour.equals(Calendrier.MONTH_NAME[10]))
			retour = "11";
		else if (jour.equals(Calendrier.MONTH_NAME[11]))
			retour = "12";

		return retour;
	}

	/**
	 * Pads to two digits: "7" gives "07", "12" is returned unchanged; the text must be numeric or
	 * parseInt throws.
	 */
	String getJourInt(String jour) {
		if (Integer.parseInt(jour) < 10) {
			return "0" + jour;
		}
		return jour;
	}

	/**
	 * Same padding for an int: 5 gives "05", 23 gives "23".
	 */
	String getJourInt(int jour) {
		if (jour < 10) {
			return "0" + jour;
		}
		return String.valueOf(jour);
	}
	
	/**
	 * One grid cell. A null date marks an empty cell; otherwise it draws three bands: services,
	 * other time and expenses.
	 */
	public class DayPicture extends JPanel {
		
		private String date = "";
		private Vector<DriverExpenses> expenses = null;
		private Vector<LienJourConducteur> otherTime = null;
		private Vector<Service> days = null;
		private NewPnlCalendrier pere = null;
		private JInternalFrame zoom = null;
		private ExpensesValidation expValid = null;
		
		public DayPicture(NewPnlCalendrier pere) {
			super();
			this.pere = pere;
			this.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					doAction(e);
				}
			});
		}
		
		/**
		 * Empty cells ignore clicks. A click on the padlock spot toggles the day's expense lock if
		 * the user has the right; any other click opens the day.
		 */
		private void doAction(MouseEvent e) {
			if (this.date == null)
				return;
			if (this.expensesValidationZone(e.getX(), e.getY()) && this.canDoExpensesValidationAction()) {
				// A validation whose getUserUnvalid is -1 counts as locked, so it is unlocked.
				// Otherwise a new locked record is created, dated today, for the current user, and
				// saved.
				if (this.expValid != null && this.expValid.getUserUnvalid() == -1) {
					TimsLogger.debug("on decloture le " + this.date + " " + driver.getCleConducteur());
					this.expValid.unlock();
				}
				else {
					TimsLogger.debug("on cloture le " + this.date + " " + driver.getCleConducteur());
					this.expValid = new ExpensesValidation(0, driver.getCleConducteur(), 
							ConversionTime.stringToDate(this.date, "yyyy-MM-dd"), new Date(),
							ConnexionSettings.getInstance().getUserCle(), new Date(), -1);
					this.expValid.update();
				}
				// Repaints at once so the padlock and grey band show the new state.
				this.paintAll(this.getGraphics());
			}
			else
				this.setJour();
		}
		
		/**
		 * Hit box matching the 11x11 padlock drawn at (width/2 + 8, 1): for width 100, x must be
		 * 59 to 68 and y 2 to 11.
		 */
		private boolean expensesValidationZone(int x, int y) {
			if (
					((this.getWidth() / 2) + 8) < x && x < ((this.getWidth() / 2) + 19) && 
					10 - 9 < y && y < 12) {
				return true;
			}
			return false;
		}

		/**
		 * Unlocking needs the delete right on EXPENSES_VALIDATION; locking a day with no lock
		 * needs the add right.
		 */
		private boolean canDoExpensesValidationAction() {
			if (this.expValid != null && this.expValid.getUserUnvalid() == -1 )
				return ConnexionSettings.getInstance().isSupprimable("EXPENSES_VALIDATION");
			else
				return (ConnexionSettings.getInstance().isAjoutable("EXPENSES_VALIDATION"));
		}
		
		/**
		 * Replaces all of the cell's data, with null for a blank cell, and paints it immediately.
		 */
		public void setData(String date, Vector<Service> days, Vector<LienJourConducteur> otherTime, 
				Vector<DriverExpenses> expenses, ExpensesValidation expValid) {
			this.date = date;
			this.days = days;
			this.otherTime = otherTime;
			this.expenses = expenses;
			this.expValid = expValid;
			this.paintAll(this.getGraphics());
		}

		/**
		 * In quick day or quick expense mode of the parent dialog the click is only logged;
		 * otherwise a CalendarDayZoom editor opens with this cell's lists, the driver and the day
		 * length.
		 */
		public void setJour() {
			if (pere.pere.isQuickDay()) {
				TimsLogger.debug("quick day on " + date);
			}
			else if (pere.pere.isQuickExpense()) {
				TimsLogger.debug("quick expense on " + date);				
			}
			else {
				TimsLogger.debug("Open " + date + " for " + pere.driver.getNom());
				CalendarDayZoom day = new CalendarDayZoom(this, date, otherTime, days, expenses, driver, defaultDayLength, expValid);
				day.setVisible(true);
			}
		}
		
		/**
		 * Takes the edited other-time and expense lists back from the zoom editor and repaints;
		 * services and the validation are left as they were.
		 */
		public void updateValues(CalendarDayZoom source) {
			this.otherTime = source.getOtherTime();
			this.expenses = source.getDriverExpenses();
			this.paintAll(this.getGraphics());
		}
			
		/**
		 * Paints the cell by hand and builds its tooltip from the same data, one "<br>" line per
		 * item drawn.
		 */
		public void paint(Graphics g) {
			Color original = g.getColor();
			g.setColor(this.getBackground());
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			setToolTipText("<html>" + LanguageTranslator.getString("activity.calendar.noData") + "</html>");
			String toolTip = "";
			if (this.date != null) {
				int heightString = 14;
				// Below a 14-pixel header, the height is cut into three equal bands and the width
				// into 24 hour columns. E.g. height 74 gives bands starting at y 14, 34 and 54,
				// each 20 high.
				float horizontalStep = ((this.getHeight() - heightString) / 3f);
				float verticalStep = (this.getWidth() / 24f); 
				if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
					String image = null;
					// An open padlock is shown when the user may lock and the day is not locked.
					// Otherwise the expenses band is greyed, and a closed padlock appears only for
					// users who may unlock.
					if (ConnexionSettings.getInstance().isAjoutable("EXPENSES_VALIDATION") && 
							(this.expValid == null || this.expValid.getUserUnvalid() != -1))
						image = "images/opadlock.png";
					else {
						g.setColor(new Color(160, 160, 160));
						if (ConnexionSettings.getInstance().isSupprimable("EXPENSES_VALIDATION"))
							image = "images/padlock.png";
						int h = (int) (2 * horizontalStep);
						g.fillRect(0, heightString + h, this.getWidth(), (int) horizontalStep);
					}
					if (image != null) {
						BufferedImage img = null;
						try {
							img = ImageIO.read(this.getClass().getClassLoader().getResource(image));
							g.drawImage(img, (this.getWidth() / 2) + 8, 10 - 9, 11, 11, null);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				
				// Draws the 24 hour dividers: the first line black, the rest light grey.
				for (int i = 0 ; i < 24 ; i++) {
					if (i == 0)
						g.setColor(Color.BLACK);
					int v = (int) (i * verticalStep);
					g.drawLine(v, heightString, v, this.getHeight());
					if (i == 0)
						g.setColor(Color.LIGHT_GRAY);
				}
				// Band separators sit one pixel above each band start.
				for (int i = 0 ; i < 3 ; i++) {
					int h = (int) (i * horizontalStep);
					g.drawLine(0, heightString + h - 1, this.getWidth(), heightString + h - 1);
				}
				
				g.setColor(Color.BLACK);
				// Day of month is centred roughly in the header, read back from the cell's date
				// string.
				g.drawString(ConversionTime.dateStringToFormat(this.date, "yyyy-MM-dd", "dd"), 
						(this.getWidth() / 2) - 8, heightString - 3);
				// on affiche les services
				if (this.days != null && this.days.size() != 0) {
					Color c = g.getColor();
					g.setColor(Color.RED);
					for (Service day: this.days) {
						int height = ((int) horizontalStep) - 4;
						int horizontalPosition = heightString + 2;
						
						// Minutes since midnight scaled to pixels: at width 96, 360 minutes (6h)
						// gives x 24. A service that began or ends on another day is stretched to
						// the left or right edge.
						int debut = (day.getBeginTime() * this.getSize().width) / 1440;
						if (!day.getBeginDate().startsWith(date))
							debut = 0 ;
						int fin = (day.getEndTime() * this.getSize().width) / 1440;
						if (!day.getEndDate().startsWith(date))
							fin = this.getSize().width;
						int duree = fin - debut;
						g.fillRect(debut, horizontalPosition, duree, height);				
						toolTip += "<br>" + ConversionTime.heureIntToString(day.getService(), "h") + " de service de " +
						ConversionTime.heureIntToString(day.getBeginTime(), "h") + " \u00e0 " + 
						ConversionTime.heureIntToString(day.getEndTime(), "h");
					}
					g.setColor(c);
				}			
				
				if (this.otherTime != null && this.otherTime.size() != 0 ) {
					Color c = g.getColor();
					for (LienJourConducteur ljc: otherTime) {
						int height = ((int) horizontalStep) - 4;
						// Other-time bars go in the middle band, coloured by their day type; an
						// unknown day type is logged and skipped.
						int horizontalPosition = heightString + ((int) horizontalStep) + 2;						
						try {
							JourType tmp = JourType.getDayType(ljc.getCleJourType());
							g.setColor(new Color(tmp.getColor()));
							int debut = (ljc.getHeureDebut() *  this.getSize().width) / 1440;
							// Drawn length comes from getPrintLength and the tooltip from
							// getDuree, both given the contract day length.
							int duree = (ljc.getPrintLength(defaultDayLength) * this.getSize().width) / 1440;
							g.fillRect(debut, horizontalPosition, duree, height);
							toolTip += "<br>" + tmp.getDesignation() + " (" + 
									ConversionTime.heureIntToString(ljc.getDuree(defaultDayLength), "h") + ")";
						} catch (DayTypeNotFoundException ex) {
							TimsLogger.warn("Unable to find a day for idDayType " + ljc.getCleJourType());
						}
					}
					g.setColor(c);
				}				
				
				if (this.expenses != null) {
					Color c = g.getColor();					
					g.setColor(Color.BLUE);
					// Expenses with no hour are stacked from the left as 10-pixel blocks 15 pixels
					// apart; timed ones get a 5-pixel tick at their hour.
					int unhoured = 0;
					for (int x = 0; x < this.expenses.size(); x++) {
						DriverExpenses de = this.expenses.get(x);
						int height = ((int) horizontalStep) - 4;
						// Keeps the expense marks visible when the cell is so short that the band
						// height minus 4 is zero or less.
						if (height <= 0)
							height = 1;
						int horizontalPosition = heightString + ((int) horizontalStep * 2) + 2;						
						try {
							ExpensesType tmp = ExpensesType.getExpenses(de.getExpensesId());
							if (tmp.getHour() == 0) {
								g.fillRect(15 * unhoured, horizontalPosition, 10, height);
								unhoured = unhoured + 1;
							}
							else {
								int hour = (tmp.getHour() * this.getSize().width) / 1440;
								g.fillRect(hour, horizontalPosition, 5, height);
							}
							toolTip += "<br>" + tmp.getDesignation() + " : " + de.getAmount();
						} catch (ExpensesNotFoundException ex) {
							TimsLogger.warn("Unable to find a day for idDayType " + de.getExpensesId());
						}						
					}
					g.setColor(c);
				}
			}
			// substring(4) drops the leading "<br>" of the first entry; with no entries the
			// no-data text stays.
			if (toolTip.equals(""))
				setToolTipText("<html>" + LanguageTranslator.getString("activity.calendar.noData") + "</html>");
			else 
				setToolTipText("<html>" + toolTip.substring(4) + "</html>");
			g.setColor(original);
		}
	}
}
