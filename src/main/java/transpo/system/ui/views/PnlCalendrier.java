/*
 * Month calendar panel that colours each day by its conflict status and reports a clicked day to
 * its owning DialogGestionConflit. jbInit builds 42 day buttons under a row of weekday labels,
 * plus month and year navigation buttons. updateCalendar lays out the current Calendrier month and
 * calls Transport.bdd.isJourConflit once per day, using the agency and driver keys set through
 * setAgence and setChauffeur. A click on a numbered cell highlights it, builds a "aaaa-mm-jj"
 * string and passes it to the dialog's loadList.
 */
package transpo.system.ui.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import transpo.system.Transport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.ui.calendrier.Calendrier;

public class PnlCalendrier extends JPanel  {

    private static final long serialVersionUID = 1L;

    /**
     * Owning dialog. It receives the selected date in dateBDDSelectionnee and is asked to reload
     * its list for that date.
     */
    DialogGestionConflit pere;
	
    private static final String KEY_RIGHT ="icone_right";
    private static final String KEY_LEFT ="icone_left";
    private static final Fmresources res = new Fmresources();
    
    ClassLoader cl =  this.getClass().getClassLoader();
    String icon_right = res.getResourceString(KEY_RIGHT);
    String icon_left = res.getResourceString(KEY_LEFT);
    Color oldColor = null;
    /**
     * The day button currently drawn with the green selection border, or null when nothing is
     * selected in the displayed month.
     */
    BoutonJour oldJour = null;
    /**
     * Instance counter used only by the button-creation loop in jbInit. The later loop over jour
     * declares its own local i.
     */
    int i=0;
    ImageIcon imageArrowLeft;
    ImageIcon imageArrowRight;
    JLabel jLabelJour = new JLabel();
    JLabel jLabelMois = new JLabel();
    JLabel jLabelAnnee = new JLabel();
    /**
     * Rewritten by every updateCalendar pass, ending on the month's last day, and by each click,
     * so they hold the most recent date that was built.
     */
    public String jj;
    public String mm;
    public String aaaa;
    /**
     * Keys passed to isJourConflit. They stay 0 until the setters are called, and that includes
     * the first updateCalendar run made by the constructor.
     */
    public int cleCond=0;
    public int cleAgence=0;
    /**
     * 6 weeks of 7 days, enough for any month layout starting on any weekday.
     */
    BoutonJour  jour[] = new BoutonJour[42];
    JPanel pnlDate = new JPanel();
    JPanel pnlBtn = new JPanel();
    JButton jButtonPrecedent = new JButton();
    JButton jButtonSuivant = new JButton();
    JButton jButtonPrecAnnee = new JButton();
    JButton jButtonSuivAnnee = new JButton();
    public Calendrier cal = new Calendrier();

    public PnlCalendrier(DialogGestionConflit Jpere) {
    	pere = Jpere;
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try {
        jbInit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    private void jbInit() throws Exception {
        this.setPreferredSize(new Dimension(450, 300));
        // Seven rows: one row of weekday labels plus six rows of day buttons. The labels must be
        // added before the buttons so they fill the first row.
        GridLayout jours = new GridLayout(7,7,5,5);
        pnlDate.setLayout(jours);
        this.setLayout(new BorderLayout());
        imageArrowRight = new ImageIcon(cl.getResource(icon_right));
        imageArrowLeft = new ImageIcon(cl.getResource(icon_left));
        this.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("generics.calendar")));

        // The inner loops run 6 (posy 79..184 step 21) × 7 (posx 4..154 step 25) = 42 times, which
        // equals jour.length, so the outer while finishes in one pass. posx and posy only count
        // the iterations.
        while(i< jour.length) {
        	for (int posy = 79; posy<=184; posy+=21) {
            	for(int posx = 4; posx<=154; posx+=25) {
            		jour[i] = new BoutonJour(this);
                    jour[i].setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
                    jour[i].setText("");
                    jour[i].setPreferredSize(new Dimension(30,25));
                    i++;
            	}
            }
        }

        // Runs before the labels are styled. It sets the month and year label text itself and then
        // reads that text back to build dates.
        updateCalendar();


        jLabelMois.setBackground(SystemColor.inactiveCaptionBorder);
        jLabelMois.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
        jLabelMois.setForeground(SystemColor.inactiveCaption);
        jLabelMois.setBorder(BorderFactory.createLineBorder(Color.black));
        jLabelMois.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelMois.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelMois.setPreferredSize(new Dimension(110, 28));

        jLabelAnnee.setBackground(SystemColor.inactiveCaptionBorder);
        jLabelAnnee.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
        jLabelAnnee.setForeground(SystemColor.inactiveCaption);
        jLabelAnnee.setBorder(BorderFactory.createLineBorder(Color.black));
        jLabelAnnee.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelAnnee.setPreferredSize(new Dimension(55, 28));

        jButtonPrecedent.setBorder(null);
        jButtonPrecedent.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
        jButtonPrecedent.setBorderPainted(false);
        jButtonPrecedent.setContentAreaFilled(false);
        jButtonPrecedent.setFocusPainted(false);
        jButtonPrecedent.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonPrecedent.setIcon(imageArrowLeft);
        jButtonPrecedent.setPreferredSize(new Dimension(26, 26));
        jButtonPrecedent.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  addMonth(-1);
              }
          });

        jButtonSuivant.setBorder(null);
        jButtonSuivant.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
        jButtonSuivant.setBorderPainted(false);
        jButtonSuivant.setContentAreaFilled(false);
        jButtonSuivant.setFocusPainted(false);
        jButtonSuivant.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSuivant.setIcon(imageArrowRight);
        jButtonSuivant.setPreferredSize(new Dimension(26, 26));
        jButtonSuivant.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  addMonth(+1);
              }
          });

        jButtonPrecAnnee.setBorder(null);
        jButtonPrecAnnee.setToolTipText(LanguageTranslator.getString("calendar.previousYear"));
        jButtonPrecAnnee.setBorderPainted(false);
        jButtonPrecAnnee.setContentAreaFilled(false);
        jButtonPrecAnnee.setFocusPainted(false);
        jButtonPrecAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonPrecAnnee.setIcon(imageArrowLeft);
        jButtonPrecAnnee.setPreferredSize(new Dimension(26, 26));
        jButtonPrecAnnee.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  addMonth(-12);
              }
          });

        jButtonSuivAnnee.setBorder(null);
        jButtonSuivAnnee.setToolTipText(LanguageTranslator.getString("calendar.nextYear"));
        jButtonSuivAnnee.setBorderPainted(false);
        jButtonSuivAnnee.setContentAreaFilled(false);
        jButtonSuivAnnee.setFocusPainted(false);
        jButtonSuivAnnee.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSuivAnnee.setIcon(imageArrowRight);
        jButtonSuivAnnee.setPreferredSize(new Dimension(26, 26));
        jButtonSuivAnnee.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  addMonth(+12);
              }
          });

        // Columns start on Monday. Each translated day name must have at least three characters,
        // or substring throws StringIndexOutOfBoundsException.
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.monday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.tuesday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.wednesday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.thursday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.friday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.saturday").substring(0, 3)));
        pnlDate.add(new JLabel(LanguageTranslator.getString("generics.sunday").substring(0, 3)));
        for(int i=0; i<jour.length; i++) {
          pnlDate.add(jour[i]);
        }

        pnlBtn.add(jButtonPrecedent);
        pnlBtn.add(jLabelMois);
        pnlBtn.add(jButtonSuivant);
        pnlBtn.add(jButtonPrecAnnee);
        pnlBtn.add(jLabelAnnee);
        pnlBtn.add(jButtonSuivAnnee);
        
        add(pnlDate, BorderLayout.CENTER);
        add(pnlBtn, BorderLayout.SOUTH);
    }
    /**
     * Shifts the month in Calendrier (±12 for a year) and clears the selection, because the same
     * buttons are reused for the new month's days, then redraws.
     */
    void addMonth(int amount) {
        cal.addMonth(amount);
        this.oldJour=null;
        updateCalendar();
    }

    /**
     * Walks the buttons with a 1-based cell index a in three passes: leading blank cells, numbered
     * days, then trailing blank cells.
     */
    void updateCalendar() {
      int a = 1;
      String Lemois = cal.MONTH_NAME[cal.getMonth()];
      String Lannee = String.valueOf(cal.getYear());

      jLabelMois.setText(Lemois);
      jLabelAnnee.setText(Lannee);

      // The day-1 cell is pjdm. With premierJour 4, pjdm is 3, so cells 1–2 are blank and day 1
      // falls under Wednesday. With premierJour 1, pjdm becomes 7, so six cells are blank and day
      // 1 falls under Sunday.
      int pjdm = cal.premierJour-1;
      if (pjdm == 0) pjdm=7;
      while(a != pjdm) {
        jour[a-1].setBackground(new Color(236, 233, 216));
        jour[a-1].setText("");
        a++;
      }
      int numJour  = 1;
      while(numJour < (cal.nbDayInMonth+1)) {
    	  jj=get_j(String.valueOf(numJour));
    	  // The month number comes from the label text through get_jour, so the Calendrier month
    	  // names must match the translated names exactly. Otherwise mm is empty.
    	  mm=get_jour(jLabelMois.getText());
    	  aaaa=jLabelAnnee.getText();
    	  String dateJour = aaaa+"-"+mm+"-"+jj;
    	  // One database call per displayed day, on every redraw.
    	  int conflit = Transport.bdd.isJourConflit(dateJour, cleAgence, cleCond);
    	  // Code 1 paints the cell red and code 2 paints it orange. Any other value is neutral and
    	  // also resets the border to thin black.
    	  if(conflit == 1) {
              jour[a-1].setBackground(Color.RED);
              jour[a-1].setToolTipText(LanguageTranslator.getString("conflict.unprocessedExisting"));
    	  } else if(conflit == 2) {
              jour[a-1].setBackground(Color.ORANGE);
              jour[a-1].setToolTipText(LanguageTranslator.getString("conflict.processedExisting"));
    	  } else {
    		  jour[a-1].setBorder(BorderFactory.createLineBorder(Color.black, 1));
    		  jour[a-1].setBackground(new Color(236, 233, 216));
              jour[a-1].setToolTipText(LanguageTranslator.getString("conflict.none"));
    	  }
          jour[a-1].setText(String.valueOf(numJour));
          numJour++;
        a++;
      }


      // Clears the remaining cells until a passes 42. A month of 31 days starting in cell 7 fills
      // cells 7–37, leaving 38–42 blank.
      while(a != jour.length+1) {
        jour[a-1].setBackground(new Color(236, 233, 216));
        jour[a-1].setText("");
        a++;
      }

    }
    /**
     * Cells with empty text are ignored. Otherwise the previous selection's border is restored,
     * this cell gets a green border, Calendrier's day is set, and the dialog reloads its list for
     * the built date.
     */
    void selectedOnClic(BoutonJour j) {
      if (j.getText().compareTo("")!=0) {
        if (oldJour!=null){
          oldJour.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

        }
        j.setBorder(BorderFactory.createLineBorder(Color.GREEN, 2));
        j.setFocusPainted(false);
        oldJour=j;

        // The text is always a day number here, because empty cells were filtered out above.
        cal.setDay(new Integer(j.getText()));
        jj=get_j(j.getText());
        mm=get_jour(jLabelMois.getText());
        aaaa=jLabelAnnee.getText();

        // Example: label "March" (when it matches the translation), year label A and cell text "7"
        // give A + "-03-07".
        pere.dateBDDSelectionnee = aaaa+"-"+mm+"-"+jj;

        pere.loadList(pere.dateBDDSelectionnee);
      }
    }


    /**
     * Day cell. Its pere field refers to the enclosing calendar panel, not the dialog, and every
     * click is sent to selectedOnClic.
     */
    public class BoutonJour extends JButton {
      public PnlCalendrier pere;

      public BoutonJour(PnlCalendrier pere) {
        super();
        this.pere = pere;
        this.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	BoutonJour.this.affiche();
            }
          });
      }
      public void affiche(){
        pere.selectedOnClic(this);
      }
    }
    
    /**
     * Maps a translated month name to its two-digit number by comparing it against all twelve
     * translations in turn. It returns "" if none match.
     */
    String get_jour (String jour) {
    	String retour = "";
        if (jour.equals(LanguageTranslator.getString("generics.january"))){
     	   retour = "01";
        } else if (jour.equals(LanguageTranslator.getString("generics.february"))){
     	   retour = "02";
        } else if (jour.equals(LanguageTranslator.getString("generics.march"))){
     	   retour = "03";
        } else if (jour.equals(LanguageTranslator.getString("generics.april"))){
     	   retour = "04";
        } else if (jour.equals(LanguageTranslator.getString("generics.may"))){
     	   retour = "05";
        } else if (jour.equals(LanguageTranslator.getString("generics.june"))){
     	   retour = "06";
        } else if (jour.equals(LanguageTranslator.getString("generics.july"))){
     	   retour = "07";
        } else if (jour.equals(LanguageTranslator.getString("generics.august"))){
     	   retour = "08";
        } else if (jour.equals(LanguageTranslator.getString("generics.september"))){
     	   retour = "09";
        } else if (jour.equals(LanguageTranslator.getString("generics.october"))){
     	   retour = "10";
        } else if (jour.equals(LanguageTranslator.getString("generics.november"))){
     	   retour = "11";
        } else if (jour.equals(LanguageTranslator.getString("generics.december"))){
     	   retour = "12";
        }
        return retour;
     }
    
    /**
     * Zero-pads to two digits: "7" becomes "07" and "12" stays "12". Non-numeric text throws
     * NumberFormatException.
     */
    String get_j (String jour) {
    	if (Integer.parseInt(jour) < 10){
    		return "0"+jour;
    	} else {
    		return jour;
    	}
    }
    
    /**
     * Only stores the key. The colours change on the next updateCalendar, for example through
     * addMonth.
     */
    public void setChauffeur(int cleChauffeur){
       	this.cleCond=cleChauffeur;
    }

    public void setAgence(int cleAg){
       	this.cleAgence=cleAg;
    }
}
