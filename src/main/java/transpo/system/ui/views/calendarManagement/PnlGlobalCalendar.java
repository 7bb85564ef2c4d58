/*
 * Shows a month of GlobalCalendarDay records as a 7-by-7 grid: a row of three-letter day names
 * above 42 clickable DayPicture cells, with month and year steppers below. Each stepper shifts the
 * shared Calendrier cal through addMonth, and both addMonth and update(Conducteur) end in
 * updateCalendar. On the Swing event thread, updateCalendar relabels the month and year, loads the
 * month's records once, and hands each cell the records whose date matches its day. Cells before
 * the 1st and after the last day of the month get null.
 */
package transpo.system.ui.views.calendarManagement;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

/**
 * <p>Le but de ce panel est d'afficher les jours compl&eacute;mentaires sous
 * forme d'un calendrier mensuel.</p>
 */
 
public class PnlGlobalCalendar extends JPanel implements Observer
{

	// **************************
	// *       ATTRIBUTS        *
	// **************************
	
	private static final String KEY_RIGHT = "icone_right";
	private static final String KEY_LEFT = "icone_left";
	
	/**
	 * Shared by every instance; here it only supplies the two icon paths below.
	 */
	private static final Fmresources res = new Fmresources();
	
	
	private String icon_right = res.getResourceString(KEY_RIGHT);
	private String icon_left = res.getResourceString(KEY_LEFT);
	/**
	 * Class loader that resolves the icon paths as classpath resources when the arrow buttons are
	 * built.
	 */
	private ClassLoader cl = this.getClass().getClassLoader();
		
	/** Conducteur courant, fourni par update(Conducteur). */

	protected Conducteur driver = null;
	
	/**
	 * One header label per weekday; initialize fills each from the first three letters of
	 * Calendrier.DAY_NAME, so every name needs at least three characters.
	 */
	private JLabel lblJour[] = new JLabel[7];
	private JLabel lblMois = null;
	private JLabel lblAnnee = null;
	/**
	 * Six weeks of seven cells; with at most six leading blanks and 31 days a month fills at most
	 * 37 of them, and updateCalendar clears the rest.
	 */
	private DayPicture jour[] = new DayPicture[42];
	
	private JButton btnPrecedent = null;
	private JButton btnSuivant = null;
	private JButton btnPrecedentAnnee = null;
	private JButton btnSuivantAnnee = null;
	

	/** Calendrier donnant le mois et l'ann&eacute;e affich&eacute;s. */
	
	public Calendrier cal = new Calendrier();

	private JPanel pnlJour = null;
	private JPanel pnlDate = null;

	/**
	 * Owning dialog, set only by the one-argument constructor; it stays null with the no-argument
	 * one.
	 */
	DialogGlobalCalendar pere = null;

	// **************************
	// *       METHODES         *
	// **************************
	
	// à redéfinir!
	
	public void update(Observable o, Object arg)
	{
		// Called on a language change, it only logs and calls addObserver on the translator again;
		// tooltips and day names built at construction keep their current text.
		TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	// **************************
	// *     CONSTRUCTEURS      *
	// **************************
	
	/** Constructeurs de la classe
	 */	
	public PnlGlobalCalendar()
	{
		super();
		
		// Builds the panel without a parent dialog and without registering for language changes.
		initialize();
	}

	
	public PnlGlobalCalendar(DialogGlobalCalendar pere)
	{
		super();
		this.pere = pere;
		// on enregistre l'écouteur pour le changement de la langue choisie par l'utilisateur
		// notez que tout composant implémente obligatoirement une méthode update() 
		// qui sera appelé en cas de changement de la clé de langue
		transpo.system.ui.resources.i18n.LanguageTranslator.getInstance().addObserver(this);
		
		initialize();
		
	}
	
	 
    private void initialize() 
	{
    	// These settings go to the shared ToolTipManager, so the 10 ms show delays and the 10 s
    	// dismiss delay apply to every tooltip in the application, not only this panel's.
    	ToolTipManager.sharedInstance().registerComponent(this);
    	ToolTipManager.sharedInstance().setInitialDelay(10);
    	ToolTipManager.sharedInstance().setReshowDelay(10);
    	ToolTipManager.sharedInstance().setDismissDelay(10000);
		setLayout(new BorderLayout());


	    for (int x = 0; x < lblJour.length; x++)
		{
			lblJour[x] = new JLabel (Calendrier.DAY_NAME[x].substring(0, 3));
			lblJour[x].setHorizontalAlignment(SwingConstants.CENTER);
			lblJour[x].setHorizontalTextPosition(SwingConstants.CENTER);
		}

	    for (int i = 0; i < jour.length; i++) 
		{
			jour[i] = new DayPicture();
			jour[i].setBorder(BorderFactory.createEtchedBorder());
		}

	    // GridLayout fills row by row in add order, so the seven labels form the header row and
	    // jour[0] to jour[41] fill the next six rows left to right; changing this order puts days
	    // under the wrong weekday.
	    for (int x = 0; x < lblJour.length; x++)
			getPnlJour().add(lblJour[x]);

	    for (int x = 0; x < jour.length / 7; x++) 
			for (int i = 7 * x; i < 7 * (x + 1); i++) 
				getPnlJour().add(jour[i]);    

	   	// Bottom bar order: previous month, month name, next month, previous year, year, next
	   	// year.
	   	getPnlDate().add(getBtnPrecedent());
	    getPnlDate().add(getLblMois());
	    getPnlDate().add(getBtnSuivant());
	    getPnlDate().add(getBtnPrecedentAnnee());
	    getPnlDate().add(getLblAnnee());
	    getPnlDate().add(getBtnSuivantAnnee());
	    
	    add(getPnlJour(), BorderLayout.CENTER);
	    add(getPnlDate(), BorderLayout.SOUTH);
	}

	public JPanel getPnlJour() 
	{
		// Created on first call; initialize calls this getter several times and must get the same
		// panel each time.
		if (pnlJour == null) 
			pnlJour = new JPanel(new GridLayout(7, 7));

		return pnlJour;
	}

	public JPanel getPnlDate() 
	{
		if (pnlDate == null) 
			pnlDate = new JPanel(new FlowLayout());

		return pnlDate;
	}

	public JButton getBtnPrecedent() 
	{
		if (btnPrecedent == null) 
		{
			btnPrecedent = new JButton();
			btnPrecedent.setBorder(null);
			btnPrecedent.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
			btnPrecedent.setBorderPainted(false);
			btnPrecedent.setContentAreaFilled(false);
			btnPrecedent.setFocusPainted(false);
			btnPrecedent.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrecedent.setIcon(new ImageIcon(cl.getResource(icon_left)));
			
			btnPrecedent.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Steps back one month; the year buttons use the same path with -12 and 12.
					addMonth(-1);
				}
			});
		}

		return btnPrecedent;
	}

	public JButton getBtnSuivant() 
	{
		if (btnSuivant == null) 
		{
			btnSuivant = new JButton();
			btnSuivant.setBorder(null);
			btnSuivant.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
			btnSuivant.setBorderPainted(false);
			btnSuivant.setContentAreaFilled(false);
			btnSuivant.setFocusPainted(false);
			btnSuivant.setHorizontalTextPosition(SwingConstants.CENTER);
			btnSuivant.setIcon(new ImageIcon(cl.getResource(icon_right)));
			
			btnSuivant.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					addMonth(1);
				}
			});
		}

		return btnSuivant;
	}

	public JButton getBtnPrecedentAnnee() 
	{
		if (btnPrecedentAnnee == null) 
		{
			btnPrecedentAnnee = new JButton();
			btnPrecedentAnnee.setBorder(null);
			btnPrecedentAnnee.setToolTipText(LanguageTranslator.getString("calendar.previousYear"));
			btnPrecedentAnnee.setBorderPainted(false);
			btnPrecedentAnnee.setContentAreaFilled(false);
			btnPrecedentAnnee.setFocusPainted(false);
			btnPrecedentAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
			// The year buttons reuse the month arrows' icons, so only their tooltips tell them
			// apart.
			btnPrecedentAnnee.setIcon(new ImageIcon(cl.getResource(icon_left)));
			
			btnPrecedentAnnee.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					addMonth(-12);
				}
			});
		}

		return btnPrecedentAnnee;
	}

	public JButton getBtnSuivantAnnee()
	{
		if (btnSuivantAnnee == null) 
		{
			btnSuivantAnnee = new JButton();
			btnSuivantAnnee.setBorder(null);
			btnSuivantAnnee.setToolTipText(LanguageTranslator.getString("calendar.nextYear"));
			btnSuivantAnnee.setBorderPainted(false);
			btnSuivantAnnee.setContentAreaFilled(false);
			btnSuivantAnnee.setFocusPainted(false);
			btnSuivantAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
			btnSuivantAnnee.setIcon(new ImageIcon(cl.getResource(icon_right)));
			
			btnSuivantAnnee.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					addMonth(12);
				}
			});
		}

		return btnSuivantAnnee;
	}

	public JLabel getLblMois() 
	{
		if (lblMois == null) 
		{
			lblMois = new JLabel();	
			lblMois.setBackground(SystemColor.inactiveCaptionBorder);
		    lblMois.setFont(new Font("Dialog", Font.BOLD, 16));
			lblMois.setForeground(SystemColor.inactiveCaption);
			lblMois.setBorder(BorderFactory.createLineBorder(Color.black));
			lblMois.setHorizontalAlignment(SwingConstants.CENTER);
		    lblMois.setHorizontalTextPosition(SwingConstants.CENTER);		
		    // The month label is fixed at 130x30 whatever the month name's length; the year label
		    // gets no fixed size.
		    lblMois.setPreferredSize(new Dimension(130,30));
		    lblMois.setMaximumSize(new Dimension(130,30));
		    		    
		}
		return lblMois;
	}

	public JLabel getLblAnnee() 
	{
		if (lblAnnee == null) 
		{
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

	void addMonth(int i)
	{
		// The month arithmetic is left to Calendrier; the redraw then runs later on the event
		// thread.
		cal.addMonth(i);
		updateCalendar();
	}

	public void update(Conducteur d)
	{
		// The driver is stored before the refresh because updateCalendar's debug line reads its
		// name, so it must be non-null by then.
		driver = d;
		updateCalendar();
	}




	public void updateCalendar()
	{
		// Everything runs inside invokeLater, so this call returns at once, and the labels, record
		// loading and cells are all handled on the Swing event thread between the performance
		// scanner's start and end calls.
		EventQueue.invokeLater(new Runnable() {
			public void run() {

				Transport.ps.startOperation();
				
				int numJour;
				int dayIndex = 1;
				getLblMois().setText(Calendrier.MONTH_NAME[cal.getMonth()]);
				getLblAnnee().setText(String.valueOf(cal.getYear()));
				
				/* ajout des jour vide pour correspondre à la case du premier jour du mois */
				int pjdm = cal.premierJour - 1;
				// pjdm is one more than the number of blank leading cells. For premierJour 3, pjdm
				// is 2, only jour[0] is cleared and the 1st lands in jour[1]. For premierJour 1,
				// pjdm becomes 7, jour[0] to jour[5] are cleared and the 1st lands in jour[6].
				if ( pjdm == 0 )
					pjdm = 7;
	
				while (dayIndex != pjdm )
				{
					jour[dayIndex - 1].setDay(null);
					dayIndex++;
				}
	
	
				/* récupération de l'ensemble des jours du 1er au dernier du mois courant */
				
				String firstDay = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-01" ;
				// The month number comes back from the label text through getMoisInt: for
				// getMonth() 2 the label holds MONTH_NAME[2], so the string gets "03".
				String lastDay = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-" + cal.nbDayInMonth;
				
				// One query covers the whole month from the 1st to the last day; the per-day loop
				// below only filters this list in memory.
				Vector<GlobalCalendarDay> days = GlobalCalendarDay.loadList
				(
					0,
					ConversionTime.stringToDate(firstDay, "yyyy-MM-dd"),
					ConversionTime.stringToDate(lastDay, "yyyy-MM-dd")
				);
				
				TimsLogger.debug(firstDay + ", " + lastDay + ", " + driver.getNom() + " nb jour " + days.size());

				// on balaye le mois et pour chaque jour on affecte la liste des jours r&eacute;cup&eacute;r&eacute;s li&eacute;s a ce jour 
				for (numJour = 1; numJour < (cal.nbDayInMonth + 1) ; numJour++)
				{
					// on recupere la date courante
					String sJour = getLblAnnee().getText() + "-" + getMoisInt(getLblMois().getText()) + "-" + getJourInt(numJour);
					Date dJour = ConversionTime.stringToDate(sJour, "yyyy-MM-dd");
					// récupération de la liste des jours à cette date
					Vector<GlobalCalendarDay> list = new Vector<GlobalCalendarDay>();
					
					for (GlobalCalendarDay day:days)
					{
						// Date.equals compares exact instants, so a record matches only if its
						// date equals the value parsed from sJour to the millisecond.
						if (day.getDate().equals(dJour))
						list.add(day);
					}
					
					// Each day of the month gets a list, which is empty when no record matches,
					// while blank cells get null; dayIndex carries on from the leading blanks.
					jour[dayIndex - 1].setDay(list);
					dayIndex++;
				}
	
				// on efface les cases du calendrier jusqu'a la fin
				while(dayIndex <= jour.length)
				{
					// Clears cells left over from a previous month that was longer or aligned
					// differently.
					jour[dayIndex - 1].setDay(null);
					dayIndex++;
				}
	
				repaint();
				Transport.ps.endOperation(PerformanceScanner.READING, "complementary day");
			}
		});
	}

	String getMoisInt(String jour)
	{
		String retour = "";
		
		// Maps a MONTH_NAME entry to its two-digit number, so MONTH_NAME[0] gives "01"; any other
		// text gives the empty string, which leaves the built date without a month.
		if(jour.equals(Calendrier.MONTH_NAME[0]))
			retour = "01";
		else if(jour.equals(Calendrier.MONTH_NAME[1]))
			retour = "02";
		else if(jour.equals(Calendrier.MONTH_NAME[2]))
			retour = "03";
		else if(jour.equals(Calendrier.MONTH_NAME[3]))
			retour = "04";
		else if(jour.equals(Calendrier.MONTH_NAME[4]))
			retour = "05";
		else if(jour.equals(Calendrier.MONTH_NAME[5]))
			retour = "06";
		else if(jour.equals(Calendrier.MONTH_NAME[6]))
			retour = "07";
		else if(jour.equals(Calendrier.MONTH_NAME[7]))
			retour = "08";
		else if(jour.equals(Calendrier.MONTH_NAME[8]))
			retour = "09";
		else if(jour.equals(Calendrier.MONTH_NAME[9]))
			retour = "10";
		else if(jour.equals(Calendrier.MONTH_NAME[10]))
			retour = "11";
		else if(jour.equals(Calendrier.MONTH_NAME[11]))
			retour = "12";
			
		return retour;
	}

	String getJourInt(String jour)
	{
		// Integer.parseInt throws NumberFormatException for non-numeric text; "7" becomes "07",
		// while "12" is returned unchanged.
		if(Integer.parseInt(jour) < 10 )
			return "0"+jour;
		
		return jour;
	}
	
	String getJourInt(int jour)
	{
		// Pads to two digits for the yyyy-MM-dd string: 7 gives "07" and 15 gives "15".
		if(jour < 10 )
			return "0"+jour;
		
		return String.valueOf(jour);
	}
	
	/**
	 * Calendar cell button that holds one day's records, or null for a blank cell; a click calls
	 * setJour at most once until clicked is cleared.
	 */
	public class DayPicture extends JButton
	{
		// Boolean, whether a click has already been handled for this day
		boolean clicked = false;
		
		// donne les informations sur cette journée
		Vector<GlobalCalendarDay> day;
		
		public DayPicture()
		{
			super();
			
			this.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only the first click is handled until the day is reset
					if (!clicked)
					{
						setJour();
						clicked = true;
					}
				}
			});
		}
		
		public void setDay(Vector<GlobalCalendarDay> day)
		{
			// Replaces the records only and leaves clicked as it is, so a cell that was clicked
			// before still ignores clicks when updateCalendar reuses it for another month.
			this.day = day;
		}
		
		public void setClicked(boolean b)
		{
			clicked = b;
		}
		
		public void init()
		{
			// Resets both fields, unlike setDay, so the next click reaches setJour again.
			clicked = false;
			day = null;
		}
		
		/**
		 * Does nothing here; a subclass that overrides it receives the click and can read day for
		 * the records.
		 */
		public void setJour()
		{
			// peut être surchargé avec le comportement souhaité
		}
	}
}
