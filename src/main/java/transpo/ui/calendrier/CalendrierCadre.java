package transpo.ui.calendrier;

import fr.bradevio.component.JRoundButton;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modal, undecorated 184x210 date picker. cliq and getSelected report the outcome after the dialog
 * closes.
 */
public class CalendrierCadre extends JDialog {

	/**
	 * True after a day or "O" is clicked, false after "X". It is also cleared by
	 * JCalendrier.getDate.
	 */
	public boolean cliq = false;

	/**
	 * key resource for right icon
	 */
	private static final String KEY_RIGHT = "icone_right";

	/**
	 * key resource for left icon
	 */
	private static final String KEY_LEFT = "icone_left";

	// --------------------------------------------------
	// Definitions
	// --------------------------------------------------
	/**
	 * Resource file manager
	 */
	private static final Fmresources res = new Fmresources();

	/** Le classLoader */
	ClassLoader cl = this.getClass().getClassLoader();

	// --------------------------------------------------
	// Composants
	// --------------------------------------------------
	/** Panneau Principal */
	private JPanel pnlPpl = null;
	/** Ancienne couleur */
	Color oldColor = null;
	/** Ancien jour */
	BoutonJour oldJour = null;
	/** Icone gauche */
	private ImageIcon left = null;
	/** Icone droite */
	private ImageIcon right = null;
	/** Jour de la semaine */
	private JLabel lblDay = null;
	/** Nom du mois */
	private JLabel lblMonth = null;
	/** Numero de l'annee */
	private JLabel lblYear = null;
	/** Les jours */
	private BoutonJour[] day = new BoutonJour[42];
	/** Previous month button */
	private JButton btnPrevMonth = null;
	/** Next month button */
	private JButton btnNextMonth = null;
	/** Previous year button */
	private JButton btnPrevYear = null;
	/** Next year button */
	private JButton btnNextYear = null;
	/** jour selectionne */
	private String jj;
	/** mois selectionne */
	private String mm;
	/** annee selectionne */
	private String aaaa;
	/** Calendrier correspondant */
	public Calendrier cal = new Calendrier();

	// --------------------------------------------------
	// Methodes
	// --------------------------------------------------
	/**
	 * Constructeur
	 */
	public CalendrierCadre(JFrame f) {
		super(f);
		TimsLogger.verbose("#CalendrierCadre()#");
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		TimsLogger.verbose("#CalendrierCadre.dispose()#");
		super.dispose();
	}
	
	// --------------------------------------------------
	// Image
	// --------------------------------------------------
	private ImageIcon getRight() {
		if (right == null) {
			right = new ImageIcon(cl.getResource(res.getResourceString(KEY_RIGHT)));
		}
		return right;
	}

	private ImageIcon getLeft() {
		if (left == null) {
			left = new ImageIcon(cl.getResource(res.getResourceString(KEY_LEFT)));
		}
		return left;
	}

	/**
	 * Initialisation de l'interface
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.setModal(true);
		this.setResizable(false);
		// 184x210 must match the size constants JCalendrier uses to keep the dialog on screen.
		this.setBounds(0, 10, 184, 210);
		this.setTitle("Calendrier");
		this.setUndecorated(true);
		this.getContentPane().setBounds(new Rectangle(0, 0, 184, 210));
		this.getContentPane().add(getPnlPpl());
	}

	/**
	 * Panneau principal
	 * 
	 * @return got ppls
	 */
	private JPanel getPnlPpl() {
		if (pnlPpl == null) {
			TimsLogger.verbose("#CalendrierCadre.getPnlPpl()#");
			pnlPpl = new JPanel();
			pnlPpl.setBorder(new LineBorder(Color.black));
			pnlPpl.setLayout(null);
			pnlPpl.setBounds(new Rectangle(0, 0, 184, 210));

			lblDay = new JLabel("Lun Mar Mer Jeu Ven Sam Dim");
			lblDay.setFont(new Font("Dialog", Font.BOLD, 12));
			lblDay.setBounds(new Rectangle(5, 60, 177, 17));

			lblMonth = new JLabel();
			lblMonth.setBackground(SystemColor.inactiveCaptionBorder);
			lblMonth.setFont(new Font("Dialog", Font.BOLD, 16));

			// With screen.contrast=1 the labels keep their default foreground and do not get the
			// low-contrast caption color.
			if (!System.getProperty("screen.contrast", "0").equals("1")) {
				lblMonth.setForeground(SystemColor.inactiveCaption);
			}

			lblMonth.setBorder(BorderFactory.createLineBorder(Color.black));
			lblMonth.setHorizontalAlignment(SwingConstants.CENTER);
			lblMonth.setHorizontalTextPosition(SwingConstants.CENTER);
			lblMonth.setBounds(new Rectangle(28, 29, 119, 31));

			lblYear = new JLabel();
			lblYear.setBackground(SystemColor.inactiveCaptionBorder);
			lblYear.setFont(new Font("Dialog", Font.BOLD, 16));
			if (!System.getProperty("screen.contrast", "0").equals("1")) {
				lblYear.setForeground(SystemColor.inactiveCaption);
			}
			lblYear.setBorder(BorderFactory.createLineBorder(Color.black));
			lblYear.setHorizontalAlignment(SwingConstants.CENTER);
			lblYear.setHorizontalTextPosition(SwingConstants.CENTER);
			lblYear.setBounds(new Rectangle(51, 2, 75, 23));

			// generation des jours de l'ecran
			int i = 0;
			int posy = 0;
			int posx = 0;
			// 6 rows (posy 79..184 step 21) by 7 columns (posx 4..154 step 25) make exactly 42
			// cells, so the while runs once and i ends at day.length.
			while (i < day.length) {
				for (posy = 79; posy <= 184; posy = posy + 21) {
					for (posx = 4; posx <= 154; posx = posx + 25) {
						day[i] = new BoutonJour(this);
						day[i].setBorder(BorderFactory.createEtchedBorder());
						day[i].setText("");
						day[i].setBounds(new Rectangle(posx, posy, 25, 21));

						// The last two cells of the bottom row become the "O" (confirm) and "X"
						// (cancel) buttons. selectedOnClic recognises them by this text, and
						// updateCalendar never rewrites cell 41.
						if (i == 40) {
							day[i].setBackground(new Color(255, 255, 155));
							day[i].setText("O");
						}
						if (i == 41) {
							day[i].setBackground(new Color(200, 155, 155));
							day[i].setText("X");
						}
						i++;
					}
				}
			}
			// Must run after every cell exists and before the month and year labels are read,
			// since it fills both.
			updateCalendar();

			for (i = 0; i < day.length; i++) {
				pnlPpl.add(day[i], null);
			}

			pnlPpl.add(lblMonth, null);
			pnlPpl.add(lblDay, null);
			pnlPpl.add(lblYear, null);
			pnlPpl.add(getBtnNextMonth(), null);
			pnlPpl.add(getBtnPrevMonth(), null);
			pnlPpl.add(getBtnNextYear(), null);
			pnlPpl.add(getBtnPrevYear(), null);
		}
		return pnlPpl;
	}

	/**
	 * Action pour le bouton qui recule d'un mois
	 * 
	 * @return got ptnv
	 */
	private JButton getBtnPrevMonth() {
		if (btnPrevMonth == null) {
			btnPrevMonth = new JButton();
			btnPrevMonth.setBorder(null);
			btnPrevMonth.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
			btnPrevMonth.setBorderPainted(false);
			btnPrevMonth.setContentAreaFilled(false);
			btnPrevMonth.setFocusPainted(false);
			btnPrevMonth.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrevMonth.setIcon(getLeft());
			btnPrevMonth.setBounds(new Rectangle(1, 33, 25, 27));
			btnPrevMonth.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(-1);
				}
			});
		}
		return btnPrevMonth;
	}

	/**
	 * Action pour le bouton qui avance d'un mois
	 * 
	 * @return the buutton
	 */
	private JButton getBtnNextMonth() {
		if (btnNextMonth == null) {
			btnNextMonth = new JButton();
			btnNextMonth.setBorder(null);
			btnNextMonth.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
			btnNextMonth.setBorderPainted(false);
			btnNextMonth.setContentAreaFilled(false);
			btnNextMonth.setFocusPainted(false);
			btnNextMonth.setHorizontalTextPosition(SwingConstants.CENTER);
			btnNextMonth.setIcon(getRight());
			btnNextMonth.setBounds(new Rectangle(151, 33, 25, 27));
			btnNextMonth.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(1);
				}
			});
		}
		return btnNextMonth;
	}

	/**
	 * Action pour le bouton qui recule d'une annee
	 * 
	 * @return got button
	 */
	private JButton getBtnPrevYear() {
		if (btnPrevYear == null) {
			btnPrevYear = new JButton();
			btnPrevYear.setBorder(null);
			btnPrevYear.setToolTipText(LanguageTranslator.getString("calendar.previousYear"));
			btnPrevYear.setBorderPainted(false);
			btnPrevYear.setContentAreaFilled(false);
			btnPrevYear.setFocusPainted(false);
			btnPrevYear.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrevYear.setIcon(getLeft());
			btnPrevYear.setBounds(new Rectangle(25, 2, 25, 27));
			btnPrevYear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(-12);
				}
			});
		}
		return btnPrevYear;
	}

	/**
	 * Action pour le bouton qui avance d'une annee
	 * 
	 * @return got button
	 */
	private JButton getBtnNextYear() {
		if (btnNextYear == null) {
			btnNextYear = new JButton();
			btnNextYear.setBorder(null);
			btnNextYear.setToolTipText(LanguageTranslator.getString("calendar.nextYear"));
			btnNextYear.setBorderPainted(false);
			btnNextYear.setContentAreaFilled(false);
			btnNextYear.setFocusPainted(false);
			btnNextYear.setHorizontalTextPosition(SwingConstants.CENTER);
			btnNextYear.setIcon(getRight());
			btnNextYear.setBounds(new Rectangle(129, 2, 25, 27));
			btnNextYear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addMonth(12);
				}
			});
		}
		return btnNextYear;
	}

	// --------------------------------------------------
	// Methodes
	// --------------------------------------------------
	/**
	 * Modifie le calendrier en fonction du mois et de l'annee.
	 * 
	 * @param mois month
	 */
	void addMonth(int mois) {
		cal.addMonth(mois);
		// The previous highlight belonged to the old month's buttons, so it is dropped rather than
		// restored.
		oldJour = null;
		updateCalendar();
	}

	/** Mise a jour du calendrier */
	void updateCalendar() {
		boolean isToday = true;
		Date today = new Date();
		GregorianCalendar todayCal = new GregorianCalendar();
		todayCal.setTime(today);

		// Today is highlighted only when both the month and the year shown match the current date.
		if (todayCal.get(Calendar.MONTH) != cal.getMonth()) {
			isToday = false;
		} else if (todayCal.get(Calendar.YEAR) != cal.getYear()) {
			isToday = false;
		}

		// MONTH_NAME is indexed by Calendar.MONTH (0 = January).
		lblMonth.setText(Calendrier.MONTH_NAME[cal.getMonth()]);
		lblYear.setText(String.valueOf(cal.getYear()));
		// colonne du premier jour, la grille commencant le lundi
		int pjdm = cal.premierJour - 1;
		if (pjdm == 0) {
			pjdm = 7;
		}
		int numJour = 1;
		// a runs from 1 to 40 and writes cells 0 to 39. Cell 40 ("O") can still get a day number
		// only when a month starting on Sunday has 31 days and would need 41 cells. Cell 41 ("X")
		// is never touched.
		for (int a = 1; a < (day.length - 1); a++) {
			if (a >= pjdm && numJour < cal.nbDayInMonth + 1) {
				day[a - 1].setBackground(new Color(236, 233, 216));
				day[a - 1].setText(String.valueOf(numJour));
				if (isToday) {
					if (todayCal.get(Calendar.DAY_OF_MONTH) == numJour) {
						day[a - 1].setBackground(new Color(170, 190, 255));
					}
				}
				numJour++;
			} else {
				day[a - 1].setBackground(new Color(236, 233, 216));
				day[a - 1].setText("");
			}
		}
	}

	/**
	 * Action du clic sur un jour et permet d'obtenir le mois, le jour et
	 * l'annee correspondant.
	 * 
	 * @param j
	 *            le bouton de jour
	 */
	void selectedOnClic(BoutonJour j) {
		// The button text decides the action: "O" confirms with an empty date (jj = ""), "X"
		// cancels, and an empty cell is ignored without closing.
		if (j.getText().equals("O")) {
			cliq = true;
			jj = "";
			this.dispose();
		} else if (j.getText().equals("X")) {
			cliq = false;
			this.dispose();
		} else {
			if (!j.getText().equals("")) {
				if (oldJour != null) {
					oldJour.setBackground(oldColor);
				}
				oldColor = j.getBackground();
				j.setBackground(new Color(206, 203, 186));
				oldJour = j;
				// The month number is recovered from the translated label text, so it depends on
				// lblMonth matching MONTH_NAME exactly.
				cal.setDay((new Integer(j.getText())).intValue());
				cliq = true;
				jj = getDay(j.getText());
				mm = getMonthNumber(lblMonth.getText());
				aaaa = lblYear.getText();

				// Putting pref value for the month, year
				Preferences.userRoot().node("TIMS").putInt("mois", Integer.parseInt(mm) - 1);
				Preferences.userRoot().node("TIMS").putInt("annee", Integer.parseInt(aaaa));

				this.dispose();
			}
		}
	}

	/**
	 * Permet d'obtenir le numero du mois
	 * 
	 * @param jour
	 *            le nom du mois
	 * @return got number
	 */
	String getMonthNumber(String jour) {
		// Returns "" when the name matches no entry. Otherwise it is zero-padded to two digits,
		// for example "March" gives "03".
		String retour = "";
		for (int x = 0; x < Calendrier.MONTH_NAME.length; x++) {
			if (jour.equals(Calendrier.MONTH_NAME[x])) {
				retour = String.valueOf(x + 1);
				if (retour.length() == 1) {
					retour = "0" + retour;
				}
			}
		}
		return retour;
	}

	/**
	 * Permet d'obtenir le numero du jour
	 * 
	 * @param jour
	 *            le jour
	 * @return got number
	 */
	String getDay(String jour) {
		// Pads single-digit days to two digits, for example "7" gives "07".
		if (jour.length() == 1) {
			jour = "0" + jour;
		}
		return jour;
	}

	/**
	 * Jour du mois Il rapelle le CalendrierCadre parent afin de pouvoir l'ecouter
	 */
	public class BoutonJour extends JRoundButton {
		public CalendrierCadre pere;

		/**
		 * Constructeur
		 * 
		 * @param pere
		 *            le calendrier parent
		 */
		public BoutonJour(CalendrierCadre pere) {
			this.pere = pere;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					affiche();
				}
			});
		}

		/** Action au clic */
		public void affiche() {
			pere.selectedOnClic(this);
		}
	}

	// --------------------------------------------------
	// Methodes
	// --------------------------------------------------
	/**
	 * Retourne la date calculee par le calendrier au format jj/mm/aaaa
	 * 
	 * @return got date
	 */
	public String getSelected() {
		// jj is set only by a click on "O" or on a day. Calling this before either one throws a
		// NullPointerException.
		return jj.equals("") ? "" : jj + "/" + mm + "/" + aaaa;
	}

}
