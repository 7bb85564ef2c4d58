/*
 * Modal dialog for maintaining global calendars. A list on the left holds the calendars loaded
 * through GlobalCalendar.loadList, and the panel on the right shows a name field and a six-week
 * month grid for the selected calendar. Selecting a calendar copies its name into the field and
 * calls updateCalendar, which loads that month's GlobalCalendarDay rows and paints each DayPicture
 * cell with its day type colour and code. Clicking a dated cell opens DayListPopup, where a
 * double-click on a day type inserts, updates or deletes the stored day and redraws the cell. The
 * month shown is held in the shared Calendrier field cal and moved by the arrow buttons through
 * addMonth, while the save button creates or renames a calendar through valid.
 */
package transpo.system.ui.views.calendarManagement;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.GlobalCalendar;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMCalendar;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.ui.calendrier.Calendrier;

/**
 * 
 * Boîte de dialogue permettant de gérer le groupe de calendrier.
 *
 */
public class DialogGlobalCalendar extends JDialog implements Observer {
	private static final long serialVersionUID = 1L;
	
	//	CALENDRIER
	public Calendrier cal = new Calendrier();
	/**
	 * Static resource bundle shared by every instance; the icon keys below are read from it when
	 * the dialog is constructed.
	 */
	private static final Fmresources res = new Fmresources();
	/**
	 * Resource paths for the arrow icons, resolved through cl in the button getters; the month and
	 * year buttons share the same two icons.
	 */
	private String icon_right = res.getResourceString("icone_right");
	private String icon_left = res.getResourceString("icone_left");
	private ClassLoader cl = this.getClass().getClassLoader();

	/**
	 * Components below are created lazily by their getters, each built once on its first call; the
	 * call to getJContentPane from initialize builds the whole tree.
	 */
	private JPanel jContentPane = null;
	private JPanel pnlFiltre = null;
	private JLabel lblAgence = null;
	private JTextField cbCalendar = null;
	private JPanel pnlCal = null;
	/**
	 * Seven weekday headers, filled in getPnlCal from the first three letters of each
	 * Calendrier.DAY_NAME entry.
	 */
	private JLabel lblJour[] = new JLabel[7];
	private JLabel lblMois = null;
	private JLabel lblAnnee = null;
	/**
	 * 42 cells, six rows of seven, hold the longest month wherever it starts; updateCalendar
	 * blanks the cells before day 1 and after the last day.
	 */
	private DayPicture jour[] = new DayPicture[42];
	private JButton btnPrecedent = null;
	private JButton btnSuivant = null;
	private JButton btnPrecedentAnnee = null;
	private JButton btnSuivantAnnee = null;
	private JPanel pnlJour = null;
	private JPanel pnlDate = null;
	private JButton btnAdd = null;
	private JButton btnOk = null;
	private DayListPopup dayTypeList = null;
	private JPanel pnlBtn = null;
	private JScrollPane jspListe = null;
	private JList listCal = null;
	private JPanel pnlDetail = null;
	
	//	FIN CALENDRIER
	public void dispose(){
		TimsLogger.verbose("#DialogCalendrier.dispose()#");
		// Unregistering from the translator singleton keeps the disposed dialog from receiving
		// further language updates and from being held by the observer list.
		LanguageTranslator.getInstance().deleteObserver(this);
		super.dispose();
	}
	
	/**
	 * Called by LanguageTranslator on a language change; it relabels the field label, which
	 * getPnlFiltre must already have created.
	 */
	public void update(Observable o, Object arg){
		lblAgence.setText(LanguageTranslator.getString("generics.agency"));
	}

    public DialogGlobalCalendar(JFrame owner) {
        super(owner);
		TimsLogger.verbose("#DialogCalendrier()#");
		
		// The dialog registers itself with the translator singleton and is removed in dispose.
		LanguageTranslator.getInstance().addObserver(this);
        // initialize builds the whole component tree, which loads the calendar list from the
        // database and queues the first grid paint.
        initialize();
    }
    
    private void initialize() {
        // Size is set before setLocationRelativeTo so the centring uses the 750 by 450 dialog;
        // being modal, a caller's setVisible(true) blocks until the dialog is disposed.
        this.setSize(750, 450);
        this.setModal(true);
		this.setLocationRelativeTo(getParent());
        this.setContentPane(getJContentPane());
        this.setTitle(LanguageTranslator.getString("calendar.title"));
    }

	/**
	 * Row 0 has two columns, the calendar list with weightx 0.6 and the detail panel with weightx
	 * 1.0, so extra width splits about 3 to 5; the button bar sits on row 1 spanning both columns
	 * at its natural size.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.weighty = 1.0;
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.fill = GridBagConstraints.BOTH;
			gridBagConstraints51.gridy = 0;
			gridBagConstraints51.weightx = 0.6;
			gridBagConstraints51.weighty = 1.0;
			gridBagConstraints51.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints51.gridx = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints4.gridy = GridBagConstraints.RELATIVE;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.insets = new Insets(0, 0, 0, 1);
			gridBagConstraints31.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints31.gridx = GridBagConstraints.RELATIVE;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridheight = 1;
			gridBagConstraints11.fill = GridBagConstraints.NONE;
			gridBagConstraints11.weightx = 0.0D;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlBtn(), gridBagConstraints11);
			jContentPane.add(getJspListe(), gridBagConstraints51);
			jContentPane.add(getPnlDetail(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * Row 0 holds the label and the name field; only the field takes extra width, through weightx
	 * 1.0.
	 */
	private JPanel getPnlFiltre() {
		if (pnlFiltre == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 1;
			gridBagConstraints5.weightx = 0.0D;
			gridBagConstraints5.weighty = 0.0D;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 0.0D;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints1.gridy = 0;
			lblAgence = new JLabel();
			lblAgence.setText(LanguageTranslator.getString("generics.calendar"));
			pnlFiltre = new JPanel();
			pnlFiltre.setLayout(new GridBagLayout());
			pnlFiltre.add(lblAgence, gridBagConstraints1);
			pnlFiltre.add(getCbCalendar(), gridBagConstraints3);
		}
		return pnlFiltre;
	}
	
	/**
	 * Plain text field holding the calendar name that valid saves or compares with the selected
	 * calendar.
	 */
	private JTextField getCbCalendar() {
		if (cbCalendar == null) {
			cbCalendar = new JTextField();
		}
		return cbCalendar;
	}
	
	
	/**
	 * Only logs; nothing is written.
	 */
	public void commit(){
		TimsLogger.verbose("#DialogCalendrier# commit");
	}
	
	/**
	 * Built once: creates the header labels and 42 cells, wires each cell's click to the day type
	 * popup, lays everything into pnlJour row by row, then paints the current month.
	 */
	private JPanel getPnlCal() {
		if (pnlCal == null) {
			pnlCal = new JPanel();
			// The ToolTipManager settings are shared by the whole application, so the 10 ms show
			// delays and 10 s dismiss delay apply to every tooltip, not just this panel.
			ToolTipManager.sharedInstance().registerComponent( pnlCal );
			ToolTipManager.sharedInstance().setInitialDelay(10);
			ToolTipManager.sharedInstance().setReshowDelay(10);
			ToolTipManager.sharedInstance().setDismissDelay(10000);
			pnlCal.setLayout(new BorderLayout());
			
			for(int x=0; x < lblJour.length; x++){
				// substring(0, 3) requires every DAY_NAME entry to be at least three characters
				// long.
				lblJour[x] = new JLabel(Calendrier.DAY_NAME[x].substring(0, 3));
				lblJour[x].setHorizontalAlignment(SwingConstants.CENTER);
		        lblJour[x].setHorizontalTextPosition(SwingConstants.CENTER);
			}
			
			for(int x=0; x < jour.length; x++){
				jour[x] = new DayPicture();
		        
				jour[x].addMouseListener(new java.awt.event.MouseAdapter() {
					public void mouseReleased(java.awt.event.MouseEvent e) {
						DayPicture source = (DayPicture)e.getSource();
						// Blank cells have dayNumber 0 and ignore clicks.
						if( source.getDayNumber() == 0) return;
						// The popup list model is a ComboBoxModel, used here to map a stored day
						// type id to its displayed label.
						ComboBoxModel tmp = (ComboBoxModel)getDayTypeList().getList().getModel();
						if( source.getDay() != null){
							TimsLogger.verbose("jour d\u00e9fini : ");
							source.getDay().affiche();
							// Preselects the cell's current type so the popup opens on it; passing
							// true also scrolls the entry into view.
							getDayTypeList().getList().setSelectedValue(tmp.getLabel( source.getDay().getDayTypeId() ), true);
						}
						else{
							TimsLogger.verbose("jour d\u00e9fini : ");
							// A cell with no stored day opens with the first list entry selected.
							getDayTypeList().getList().setSelectedIndex(0);
						}
						// Shown at the cell's top-left corner; saveAndExit later reads this cell
						// back through getInvoker.
						getDayTypeList().show((DayPicture)e.getSource(), 0, 0);
		            }
				});
		        
				jour[x].setBorder(BorderFactory.createEtchedBorder());
			}
		        
			for(int x=0; x < lblJour.length; x++){
				getPnlJour().add(lblJour[x]);
			}
			
			// Cells are added in index order, row after row, so index 7*r+c sits at row r, column
			// c, under header c.
			for( int x=0; x < (jour.length)/7; x++){
				for( int i=7*x; i < 7*(x+1); i++)
					getPnlJour().add(jour[i]);
			}
			getPnlDate().add(getBtnPrecedent());
			getPnlDate().add(getLblMois());
			getPnlDate().add(getBtnSuivant());
			
			getPnlDate().add(getBtnPrecedentAnnee());
			getPnlDate().add(getLblAnnee());
			getPnlDate().add(getBtnSuivantAnnee());
			pnlCal.add(getPnlJour(), BorderLayout.CENTER);
			pnlCal.add(getPnlDate(), BorderLayout.SOUTH);
			// Fills the grid once at build time; if no calendar is selected yet, the cells show
			// dates only.
			updateCalendar();
		}
		return pnlCal;
	}
	public JPanel getPnlJour() {
		if(pnlJour==null){
			// 7 by 7 grid: one header row followed by six rows of cells.
			pnlJour=new JPanel(new GridLayout(7, 7));
		}
		return pnlJour;
	}
	public JPanel getPnlDate() {
		if(pnlDate==null){
			pnlDate=new JPanel(new FlowLayout());
		}
		return pnlDate;
	}
	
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
			  btnPrecedent.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//	Passage au mois précédent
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
			  	btnSuivant.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) { 
						//	Passage au mois suivant
						addMonth(1);
					}
			  	});
		  	}
		  return btnSuivant;
	}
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
			  btnPrecedentAnnee.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//	Passage à l'année précédente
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
			  btnSuivantAnnee.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) { 
						//	Passage à l'année suivante
						addMonth(12);
					}
			  	});
		  	}
		  return btnSuivantAnnee;
	}
	public JLabel getLblMois() {
		if(lblMois==null){
			lblMois=new JLabel();
			lblMois.setBackground(SystemColor.inactiveCaptionBorder);
			lblMois.setFont(new Font("Dialog", Font.BOLD, 16));
			lblMois.setForeground(SystemColor.inactiveCaption);
			lblMois.setBorder(BorderFactory.createLineBorder(Color.black));
			lblMois.setHorizontalAlignment(SwingConstants.CENTER);
			lblMois.setHorizontalTextPosition(SwingConstants.CENTER);
			// The fixed 130 by 30 size keeps the arrow buttons from shifting as month names change
			// length.
			lblMois.setPreferredSize(new java.awt.Dimension(130,30));
			lblMois.setMaximumSize(new java.awt.Dimension(130,30));
		}
		return lblMois;
	}
	public JLabel getLblAnnee() {
		if(lblAnnee==null){
			lblAnnee=new JLabel();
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
	 * Moves cal by amount months and redraws; the year buttons pass plus or minus 12.
	 */
	void addMonth(int amount){
		cal.addMonth(amount);
		updateCalendar();
	}
	
	/**
	 * The argument is ignored; any notification redraws the current month for the selected
	 * calendar.
	 */
	public void update(GlobalCalendar gCalendar){
		updateCalendar();
	}
	
	public void updateCalendar(){
		// The rebuild is queued on the event dispatch thread, so it runs after the caller returns
		// and its database read happens on that thread.
		EventQueue.invokeLater(new Runnable() {
			public void run(){
				// Transport.ps brackets the rebuild so its time is recorded as a reading
				// operation.
				Transport.ps.startOperation();
				//	Mise à jour du label "Date" et construction du "pjdm"
				int cell = 1;
				//	Détermination du premier jour du mois
	
				getLblMois().setText(Calendrier.MONTH_NAME[cal.getMonth()]);
				getLblAnnee().setText(String.valueOf(cal.getYear()));
				
				// pjdm is the 1-based cell where day 1 goes, and the loop blanks every cell before
				// it: premierJour 2 gives 1, no blanks and day 1 in the first column; premierJour
				// 1 gives 0, turned into 7, six blanks and day 1 in the last column.
				int pjdm = cal.premierJour - 1;
		//		 Si pjdm = 0, alors ça revient à dire que c'est un dimanche
				if(pjdm == 0) pjdm = 7;
				//	Construction des cases
					//	Cases vides jusqu'au premier jour du mois
				for(;cell!=pjdm;cell++){
					jour[cell-1].init();
				}
				// Query bounds of the form year-MM-01 to year-MM-nn, where getMoisInt turns the
				// month label back into two digits and nbDayInMonth supplies the last day.
				String firstDay = getLblAnnee().getText()+"-"+getMoisInt(getLblMois().getText())+"-"+"01";
				String lastDay = getLblAnnee().getText()+"-"+getMoisInt(getLblMois().getText())+"-"+cal.nbDayInMonth;
				
				// Without a selected calendar an empty vector is used, so every cell shows only
				// its number on white.
				int selected = getListCal().getSelectedIndex();
				Vector<GlobalCalendarDay> days = null;
				if(getListCal().getSelectedIndex()!=-1){
					int calendarId = ((LMCalendar)getListCal().getModel()).getGlobalCalendarAt(selected).getId();
					// Only the selected calendar's rows inside this month are loaded, once per
					// rebuild.
					days = GlobalCalendarDay.loadList(calendarId, ConversionTime.stringToDate(firstDay, "yyyy-MM-dd"),
						ConversionTime.stringToDate(lastDay, "yyyy-MM-dd"));
				}
				else
					days = new Vector<GlobalCalendarDay>();
				TimsLogger.debug(firstDay+", "+lastDay+", nb jour "+days.size());
				// cell continues from the blank run, so day numJour goes to index cell-1 and cell
				// ends one past the last day.
				for (int numJour = 1; numJour < cal.nbDayInMonth + 1; numJour++, cell++) {
					jour[cell - 1].init();
					String sJour = getLblAnnee().getText() + "-"
							+ getMoisInt(getLblMois().getText()) + "-"
							+ getJourInt(numJour);
	
					// Each day is parsed with the same pattern as the query bounds; a loaded row
					// matches only when its Date equals this value exactly.
					Date dJour = ConversionTime.stringToDate(sJour, "yyyy-MM-dd");
					GlobalCalendarDay toShow = null;
					// Linear scan over the month's rows; the first match wins, so a second row for
					// the same date is not shown.
					for(GlobalCalendarDay day : days){
						if( day.getDate().equals(dJour)){
							toShow = day;
							break;
						}
					}
					// toShow stays null when no row exists, which paints the cell white with just
					// its number.
					jour[cell - 1].setDay(numJour, toShow);
				}
	
			 
			//	Construction des cases vides en fin de tableau
			for(;cell<=jour.length;cell++){
				// Trailing cells up to index 41 are blanked so a shorter month keeps no numbers
				// from the month shown before.
				jour[cell-1].init();
			}
			
			repaint();
			Transport.ps.endOperation(PerformanceScanner.READING, "complementary day");
			}
		});
	}
	
	/**
	 * Maps a month label back to its two-digit number by its position in Calendrier.MONTH_NAME;
	 * text matching no entry returns an empty string.
	 */
	String getMoisInt(String jour){
		String retour="";
		if(jour.equals(Calendrier.MONTH_NAME[0])) retour="01";
		else if(jour.equals(Calendrier.MONTH_NAME[1])) retour="02";
		else if(jour.equals(Calendrier.MONTH_NAME[2])) retour="03";
		else if(jour.equals(Calendrier.MONTH_NAME[3])) retour="04";
		else if(jour.equals(Calendrier.MONTH_NAME[4])) retour="05";
		else if(jour.equals(Calendrier.MONTH_NAME[5])) retour="06";
		else if(jour.equals(Calendrier.MONTH_NAME[6])) retour="07";
		else if(jour.equals(Calendrier.MONTH_NAME[7])) retour="08";
		else if(jour.equals(Calendrier.MONTH_NAME[8])) retour="09";
		else if(jour.equals(Calendrier.MONTH_NAME[9])) retour="10";
		else if(jour.equals(Calendrier.MONTH_NAME[10])) retour="11";
		else if(jour.equals(Calendrier.MONTH_NAME[11])) retour="12";
		return retour;
	
	}
	
	String getJourInt(String jour){
		if(Integer.parseInt(jour)<10) return "0"+jour;
		else return jour;
		
	}
	
	String getJourInt(int jour){
		// Zero-pads to two digits: 7 gives 07, while 12 stays 12.
		if(jour<10) return "0"+jour;
		else return String.valueOf(jour);
	}
	/**
	 * Grid cell: dayNumber is the day of month shown, 0 for a blank cell, and day is the stored
	 * row for that date, or null.
	 */
	public class DayPicture extends JButton{
		GlobalCalendarDay day;
		int dayNumber = 0;
		/**
		 * With a row, the background takes the day type's colour and the text becomes two HTML
		 * lines, the number over the type code; a failure in the type lookup is printed and leaves
		 * the number text.
		 */
		public void setDay(int dayNumber, GlobalCalendarDay day){
			this.dayNumber = dayNumber;
			this.day = day;
			
			this.setText(String.valueOf(dayNumber));

			if( day != null){
				try{
					JourType tmp = JourType.getDayType( day.getDayTypeId() );
					setBackground(new Color(tmp.getColor()));
					this.setText("<html>"+getText()+"<br>"+tmp.getCode()+"</html>");
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else
				setBackground(Color.WHITE);			
		}
		/**
		 * init clears the text, colour, stored day and dayNumber, so a blank cell reports 0
		 * through getDayNumber.
		 */
		public void init(){
			this.setBackground(Color.WHITE);
			this.setText("");
			day = null;
			dayNumber = 0;
		}
		public GlobalCalendarDay getDay(){
			return day;
		}
		public int getDayNumber(){
			return dayNumber;
		}
	}
	/**
	 * Prepares a new calendar: clearing the list selection fires the list listener, which empties
	 * the name field and redraws the grid without stored days, and valid then sees index -1 and
	 * creates.
	 */
	private JButton getBtnAdd(){
		if(btnAdd==null){
			btnAdd = new JButton(LanguageTranslator.getString("button.new"));
			btnAdd.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAdd.setToolTipText(LanguageTranslator.getString("button.add"));
			btnAdd.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
						getListCal().setSelectedIndex(-1);
						getCbCalendar().setText("");
						getPnlDetail().setEnabled(false);
						getPnlDetail().setToolTipText("enregistrer le nouveau pour modifier");
				}
			});
		}
		return btnAdd;
	}
	private JButton getBtnOk(){
		if(btnOk==null){
			btnOk = new JButton(LanguageTranslator.getString("button.save"));
			btnOk.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
			btnOk.setToolTipText(LanguageTranslator.getString("button.valid"));
			// Saving goes through valid, which may close the dialog.
			btnOk.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
						valid();
				}
			});
		}
		return btnOk;
	}
	
	/**
	 * With no selection, a non-empty name creates a calendar and reloads the list while the dialog
	 * stays open, and an empty name only shows a message; with a selection the calendar is renamed
	 * when the field differs from the selected value, and the dialog closes either way.
	 */
	public void valid(){
		if( getListCal().getSelectedIndex() == -1){
			if( getCbCalendar().getText().equals("")){
				JOptionPane.showMessageDialog(this, "pas de nom renseigné");
			}
			else{
				GlobalCalendar toAdd = new GlobalCalendar(0, getCbCalendar().getText());
				toAdd.update();
				// The new model has no selection, so the grid stays without stored days until a
				// calendar is picked.
				getListCal().setModel(new LMCalendar(GlobalCalendar.loadList()));
			}
		}
		else{
			if( !getListCal().getSelectedValue().equals(getCbCalendar().getText())){
				// The list index is the model index, so this fetches the GlobalCalendar behind the
				// selection, which is renamed and written back.
				GlobalCalendar toUpdate = ((LMCalendar)getListCal().getModel()).getGlobalCalendarAt(getListCal().getSelectedIndex());
				toUpdate.setName(getCbCalendar().getText());
				toUpdate.update();
			}
			this.dispose();
		}
	}
	private DayListPopup getDayTypeList(){
		if(dayTypeList==null){
			dayTypeList = new DayListPopup();
		}
		return dayTypeList;
	}
	
	/**
	 * Popup holding the day type list; it reloads its model on BddEvents for the JourType table
	 * and, on a double-click, writes the chosen type for the cell it was shown on.
	 */
	public class DayListPopup extends JPopupMenu implements DataListener{
		JList list = null;
		//	JourType
		public void changeUpdate(DataEvent dataEvent){
			// Other event kinds and events on other tables are ignored.
			if(dataEvent instanceof BddEvent){
				BddEvent e = (BddEvent)dataEvent;
				if(e.getTable().equals(JourType.table))
					getList().setModel(	new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")) );
			}
		}
		
		public DayListPopup(){
			super();
			initialize();
		}
		public void initialize(){
			this.add(getList());
		}
		
		public JList getList() {
			if (list == null) {
				// The model lists the JourType entries together with an entry labelled with the
				// translated generics.none text, which saveAndExit treats as clearing the day.
				list = new JList(new ComboBoxModel(JourType.getList(),true,LanguageTranslator.getString("generics.none")));
			}
			return list;
		}
		/**
		 * Attaches the listener while shown and removes it when hidden; getMouseListener returns
		 * the same cached instance, so the removal finds the one that was added.
		 */
		public void setVisible(boolean visible){
			if(visible==false)	getList().removeMouseListener(getMouseListener());
			if(visible==true)	getList().addMouseListener(getMouseListener());
			super.setVisible(visible);
		}
		
		/**
		 * Four outcomes: the none entry deletes an existing row or only logs when there is none,
		 * while a type either inserts a new row for the selected calendar or updates the existing
		 * row's type id; the cell is then redrawn.
		 */
		public void saveAndExit(){
			DayPicture invoker = (DayPicture)this.getInvoker();
			if( invoker == null){
				TimsLogger.verbose("Oups... no invoker !");
			}
			if( getList().getSelectedValue().equals(LanguageTranslator.getString("generics.none"))){
				if( invoker.getDay() != null){
					TimsLogger.debug("On supprime");
					invoker.getDay().affiche();
					// The row is deleted from the database before the cell is reset to an empty
					// white day with the same number.
					invoker.getDay().delete();
					invoker.setDay(invoker.getDayNumber(),null);
				}
				else
					TimsLogger.debug("Pas de journée pour le "+invoker.getDayNumber());
			}
			else{
				// The list index fetches the JourType behind the selected label, and its key is
				// stored as the day type id.
				JourType dayType = (JourType)((ComboBoxModel)getList().getModel()).getObjectAt(getList().getSelectedIndex());
				int selected = dayType.getCle();
				if( invoker.getDay() == null){
					
					// The date comes from the month and year labels, so it follows the month shown
					// in the grid.
					String sDate = getLblAnnee().getText()+"-"+getMoisInt(getLblMois().getText())+"-"+
					((invoker.getDayNumber()<9)?"0"+invoker.getDayNumber():String.valueOf(invoker.getDayNumber()));
					
					int selectedCal = getListCal().getSelectedIndex();
					// With no calendar selected nothing is inserted and the cell keeps its current
					// look.
					if(selectedCal !=-1){
						int calendarId = ((LMCalendar)getListCal().getModel()).getGlobalCalendarAt(selectedCal).getId();
						GlobalCalendarDay tmp = new GlobalCalendarDay(0, calendarId,
							selected, ConversionTime.stringToDate(sDate, "yyyy-MM-dd"));
						// The inserted object is kept in the cell, so a later choice on the same
						// cell takes the update branch.
						tmp.insert();
						invoker.setDay(invoker.getDayNumber(), tmp);
					}
				}
				else{
					invoker.getDay().setDayTypeId(selected);
					invoker.getDay().update();
					// Re-setting the same object repaints the colour and code for the new type.
					invoker.setDay(invoker.getDayNumber(), invoker.getDay());
				}
			}
			invoker.repaint();
			// Hiding also removes the list's mouse listener through setVisible.
			this.setVisible(false);
		}
		MouseListener lsl = null;
		/**
		 * Created once and cached in lsl so the add and remove calls in setVisible act on the same
		 * object.
		 */
		public MouseListener getMouseListener(){
			if(lsl==null){
				lsl = new java.awt.event.MouseAdapter(){
					public void mouseReleased(java.awt.event.MouseEvent e){
						// Only a double-click saves; a single click just moves the selection.
						if (e.getClickCount() == 2) {
							saveAndExit();
						}
					}
				};
			}
			return lsl;
		}
	}
	private JPanel getPnlBtn(){
		if(pnlBtn==null){
			pnlBtn=new JPanel();
			pnlBtn.add(getBtnAdd());
			pnlBtn.add(getBtnOk());
		}
		return pnlBtn;
	}
	private JScrollPane getJspListe(){
		if(jspListe==null){
			jspListe=new JScrollPane();
			// A zero preferred size lets the GridBag weights, not the content, size the
			// scroll pane.
			jspListe.setPreferredSize(new Dimension(0, 0));
			jspListe.setViewportView(getListCal());
		}
		return jspListe;
	}
	private JList getListCal(){
		// Loaded once from GlobalCalendar.loadList; single selection keeps exactly one calendar
		// behind the grid and the name field.
		if(listCal==null){
			listCal=new JList();
			listCal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listCal.setModel(new LMCalendar(GlobalCalendar.loadList()));
			listCal.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					// A cleared selection yields null, so the name field is emptied instead of
					// receiving the text null.
					Object selectedValue = getListCal().getSelectedValue();
					getCbCalendar().setText(selectedValue == null ? "" : selectedValue.toString());
					updateCalendar();
				}
			});
		}
		return listCal;
	}
	
	/**
	 * Name row at its natural height on top, with the month grid below taking all extra space.
	 */
	private JPanel getPnlDetail(){
		if(pnlDetail==null){
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 0.0D;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			pnlDetail=new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getPnlFiltre(), gridBagConstraints);
			pnlDetail.add(getPnlCal(), gridBagConstraints2);
		}
		return pnlDetail;
	}
	
}
