/*
 * Displays seven consecutive days of a vehicle's recorded activity, starting from the date held in
 * a read-only text field, with buttons to move by a day or a week, a date label per row, per-day
 * copy and comment buttons, and a color legend. Each date change ends in affichageGraphe. It reads
 * the date back from the text field, relabels the seven rows, reloads the week's comments, groups
 * the day records into seven per-day lists, loads insertion cycles and hands all of it to the
 * graph. The text field is the only store of the displayed start date, and the shared calendar and
 * dateFormat serve both label setting and navigation. Copy buttons turn one day's graph activities
 * into driver activities for a chosen driver, and comment buttons open one shared popup to create,
 * change or delete that day's comment.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.VehicleComment;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.CommentPopup;
import transpo.system.ui.views.PopupCaller;
import transpo.system.util.Fonctions;

/**
 * Classe définissant le panel d'affichage de l'activité d'un véhicule
 * enregistrée par son UEV
 * 
 * 		Nom du panel : PnlActiviteUEV
 * 
 */
public class PnlActiviteUEV extends ViewPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null with the default constructor; setVehicle must assign it before loadData, because
	 * loading and comment saving dereference its key.
	 */
	private Vehicule vehicle = null;
	/**
	 * Resolves the icon paths returned by res into resources for every button and swatch.
	 */
	private ClassLoader cl = getClass().getClassLoader();
	private final Fmresources res = Transport.res;
	/**
	 * Shared "dd/MM/yyyy" format used for the text field, the day labels, comment dates and
	 * navigation; it parses in the default time zone, unlike the UTC parser inside
	 * affichageGraphe.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	// variable servant à la représentation
	// sert lorsqu'un calcul est nécessaire
	GregorianCalendar calendar = new GregorianCalendar();

	private JScrollPane jspGraphe = null;
	private GrapheUEV grapheActivite = null;
	private JButton btnMoinsJour = null;
	private JButton btnJourPlus = null;
	private JTextField txtDate = null;
	private JButton btnAddSemaine = null;
	private JButton btnSupSemaine = null;
	private JPanel pnlGraphique = null;
	private JPanel pnlDate = null;
	private JPanel pnlBtn = null;
	/**
	 * Indexed by day offset 0 to 6 from the displayed start date: row x shows start plus x days,
	 * and btnComment[x] reads lblJour[x] when it creates a comment.
	 */
	private JLabel[] lblJour = new JLabel[7];
	private JButton[] btnCopy = new JButton[7];
	private CommentButton[] btnComment = new CommentButton[7];
	private JPanel pnlLegende = null;
	private JPanel pnlConduite = null;
	private JPanel pnlRepos = null;
	private JPanel pnlDispo = null;
	private JPanel pnlTravail = null;
	private JLabel lblConduite = null;
	private JLabel lblRepos = null;
	private JLabel lblDispo = null;
	private JLabel lblTravail = null;
	/**
	 * Created on first use and shared by all seven comment buttons, so only one comment can be
	 * edited at a time.
	 */
	private CommentPopup commentPopup = null;

	/**
	 * This is the default constructor
	 */
	public PnlActiviteUEV()
	{
		super();
		initialize();
	}

	public PnlActiviteUEV(Vehicule vehicle)
	{
		super();
		// getCleVehicule is called before the field is assigned, so a null vehicle fails here
		// rather than at load time.
		TimsLogger.verbose("#PnlActiviteUEV.PnlActiviteUEV#" + vehicle.getCleVehicule());
		this.vehicle = vehicle;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Row 1 holds, left to right, day back (column 0), week back (1), date field (2), week
		// forward (3) and day forward (4); the graph panel fills row 2 and the legend row 3, both
		// spanning all five columns.
		GridBagConstraints constraintsLegende = new GridBagConstraints();
		constraintsLegende.gridx = 0;
		constraintsLegende.fill = GridBagConstraints.BOTH;
		constraintsLegende.gridwidth = 5;
		constraintsLegende.insets = new Insets(5, 15, 0, 15);
		constraintsLegende.gridy = 3;
		GridBagConstraints constraintsGraphique = new GridBagConstraints();
		constraintsGraphique.gridx = 0;
		constraintsGraphique.weightx = 0.0;
		constraintsGraphique.weighty = 0.0;
		constraintsGraphique.fill = GridBagConstraints.HORIZONTAL;
		constraintsGraphique.gridheight = 1;
		constraintsGraphique.gridwidth = 5;
		constraintsGraphique.insets = new Insets(10, 15, 0, 15);
		constraintsGraphique.gridy = 2;
		GridBagConstraints constraintsSupSemaine = new GridBagConstraints();
		constraintsSupSemaine.gridx = 1;
		constraintsSupSemaine.weightx = 1.0;
		constraintsSupSemaine.gridy = 1;
		GridBagConstraints constraintsAddSemaine = new GridBagConstraints();
		constraintsAddSemaine.gridx = 3;
		constraintsAddSemaine.weighty = 0.0;
		constraintsAddSemaine.weightx = 1.0;
		constraintsAddSemaine.gridy = 1;
		GridBagConstraints constraintsDate = new GridBagConstraints();
		constraintsDate.fill = GridBagConstraints.NONE;
		constraintsDate.gridy = 1;
		constraintsDate.weightx = 2.0;
		constraintsDate.insets = new Insets(0, 10, 0, 10);
		constraintsDate.gridx = 2;
		GridBagConstraints constraintsJourPlus = new GridBagConstraints();
		constraintsJourPlus.gridx = 4;
		constraintsJourPlus.weightx = 1.0;
		constraintsJourPlus.gridy = 1;
		GridBagConstraints constraintsMoinsJour = new GridBagConstraints();
		constraintsMoinsJour.gridx = 0;
		constraintsMoinsJour.weightx = 1.0;
		constraintsMoinsJour.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(750, 500));
		this.setBounds(new Rectangle(0, 0, 750, 525));
		this.add(getBtnMoinsJour(), constraintsMoinsJour);
		this.add(getBtnJourPlus(), constraintsJourPlus);
		this.add(getTxtDate(), constraintsDate);
		this.add(getBtnAddSemaine(), constraintsAddSemaine);
		this.add(getBtnSupSemaine(), constraintsSupSemaine);
		this.add(getPnlGraphique(), constraintsGraphique);
		this.add(getPnlLegende(), constraintsLegende);
	}

	@Override
	public void close()
	{// none
	}

	@Override
	public String getMnemo()
	{
		// No mnemonic is offered for this view.
		return null;
	}

	@Override
	public String getViewName()
	{
		return LanguageTranslator.getString("generics.activity");
	}

	/**
	 * Intentionally empty; data is reloaded only through loadData, navigation or setAffichage.
	 */
	@Override
	public void refresh()
	{

	}

	/**
	 * Built once and reused, so the scroll pane shows the same instance that affichageGraphe fills
	 * and DayAffectation reads.
	 */
	private GrapheUEV getGrapheActivite() 
	{
		if (grapheActivite == null) 
		{
			grapheActivite = new GrapheUEV();
		}
		return grapheActivite;
	}

	/**
	 * This method initializes btnMoinsJour
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnMoinsJour()
	{
		if (btnMoinsJour == null)
		{
			btnMoinsJour = new JButton();
			btnMoinsJour.setPreferredSize(new Dimension(32, 32));
			btnMoinsJour.setFocusable(false);
			btnMoinsJour.setIcon(new ImageIcon(cl.getResource(res.getResourceString("icone_left"))));
			// Moves the displayed start back by one day.
			btnMoinsJour.addActionListener(new ActionAddJour(-1));
		}
		return btnMoinsJour;
	}

	/**
	 * This method initializes btnJourPlus
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnJourPlus()
	{
		if (btnJourPlus == null)
		{
			btnJourPlus = new JButton();
			btnJourPlus.setPreferredSize(new Dimension(32, 32));
			btnJourPlus.setFocusable(false);
			btnJourPlus.setIcon(new ImageIcon(cl.getResource(res.getResourceString("icone_right"))));
			btnJourPlus.addActionListener( new ActionAddJour(1));
		}
		return btnJourPlus;
	}

	/**
	 * This method initializes txtDate
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDate()
	{
		if (txtDate == null)
		{
			txtDate = new JTextField();
			// Starts on today, so the first load shows today and the six following days.
			txtDate.setText(dateFormat.format(new Date()));
			// Not editable, so the date changes only through the buttons, the calendar popup or
			// setAffichage, which keeps the text in dd/MM/yyyy form.
			txtDate.setEditable(false);
			txtDate.setPreferredSize(new Dimension(70, 32));
			txtDate.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					getDate();
				}
			});
		}
		return txtDate;
	}

	private void getDate()
	{
		// Redraws only when afficheCalendrier returns true; otherwise the graph keeps showing the
		// previous week.
		if ( Fonctions.afficheCalendrier(getTxtDate()) )  
			affichageGraphe();
	}

	public void setAffichage(Date date)
	{
		// Formats the date into the field's pattern and reuses the string path.
		setAffichage(ConversionTime.dateToString(date,"dd/MM/yyyy"));
	}
	
	public void setAffichage(String sDate)
	{
		// Expects dd/MM/yyyy; with a malformed string every parse in the refresh fails, so only
		// the field text changes while labels, comments and graph stay as they were.
		getTxtDate().setText(sDate);
		affichageGraphe();
	}

	@Override
	public void loadData()
	{
		// The inherited load flag limits this to the first call; later refreshes go through
		// navigation or setAffichage.
		if (!load)
		{
			affichageGraphe();
			load = true;
		}
	}
	
	public void affichageGraphe()
	{
		try
		{
			// The field text is the single input: labels and comments are set first, then
			// activities are loaded and handed to the graph last.
			String dateCourante = getTxtDate().getText();
			setLabelDate(dateCourante);
			setComment(dateCourante);
			//load activity
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy",Locale.FRENCH);
	        df.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date dateField = df.parse(dateCourante);
	        // Fetches the vehicle's day records from the start date to seven days later.
	        Vector<JourUEV> days = JourUEV.getJourUEV(dateField,ConversionTime.addDay(dateField, 7), 0,vehicle.getCleVehicule(),true);  			
	        // Every slot starts as an empty vector, so days without a record reach the graph as
	        // empty lists rather than null.
	        Vector<UevActivity> act[] = new Vector[7]; // one vector for each day
	        for (int x = 0; x < 7; x++)
             act[x] = new Vector<UevActivity>();
	        int dayN;
	        // activities for each day
			for (JourUEV day : days) {
				dayN = ConversionTime.getDaysBetween(dateField, day.getDay());
				// Offset from the truncated start date, e.g. a start of the 10th and a record for
				// the 12th gives 2, filling act[2].
				dayN = ConversionTime.getDaysBetween(ConversionTime.dateTruncate(dateField), day.getDay());
				// An offset past 6 stops the loop with break, so any later records in the vector
				// are ignored as well.
				if (dayN > 6)  // This shouln't occur
					// actvities for unexpected days (out of bound)
					break; 
				TimsLogger.debug("\r\n#PnlActiviteUev# " + dayN +" => "+ day.getActivities().size() + " ("+dateField+" - " + day.getDay()+ "=> "+ ConversionTime.dateTruncate(day.getDay())+")");
				// Replaces the empty placeholder; if two records map to the same offset, the later
				// one wins.
				act[dayN] = day.getActivities();
			}
			//load insertion cycle
			Vector<VehicleUsed> ins[] = Transport.bdd.getCycleInsertionCarteSemaine(vehicle.getCleVehicule(), ConversionTime.dateTruncate(dateField), 30);
			for (int x = 0; x < ins.length; x++)
            {
				TimsLogger.debug("affichageGraphe "+x+" line => " + ins[x].size() + " date "+dateField);
            }
			// Done last, so the graph redraws only when every load succeeded; otherwise it keeps
			// the previous week.
			getGrapheActivite().initialiser(act,ins, dateField);
		} catch (Exception exp)
		{
			// Failures are printed only; labels and comments may already show the new week while
			// the graph still shows the old one.
			exp.printStackTrace();
		}
	}
	
	
	/**
	 * Fills the seven labels with consecutive dates; the calendar rolls over months, so a start on
	 * a month's last day labels the next row with the 1st of the following month.
	 */
	private void setLabelDate(String dateJour)
	{
		try
		{
			// A parse failure is swallowed and the labels keep their old text.
			Date parsedDate = dateFormat.parse(dateJour);
			calendar.setTime(parsedDate);

			for (int x = 0; x < 7; x++)
			{
				lblJour[x].setText(dateFormat.format(calendar.getTime()));
				calendar.add(Calendar.DAY_OF_MONTH,1);
			}
		} catch (Exception e)
		{
		}
	}
	
	private void setComment(String dateJour)
	{
	try
	{
		// The range runs from the parsed start to seven days later, matching the seven rows.
		Date begin = dateFormat.parse(dateJour);
		Date end = ConversionTime.addDay(begin, 7);
		Vector<VehicleComment> list = VehicleComment.loadList(0, vehicle.getCleVehicule(),begin,end);
		Date current = begin;
		
		// Each button is reset to null first so a comment from the previous week never lingers,
		// then gets the first comment whose date equals that row's date exactly.
		for (int x = 0; x < 7; x++)
		{
			btnComment[x].setComment(null);
			for ( VehicleComment comm : list )
			{
				if ( comm.getDate().equals(current) )
				{
					btnComment[x].setComment(comm);
					break;
				}
			}
			// Steps to the next row's date, so button x is matched against start plus x days.
			current = ConversionTime.addDay(current, 1);
		}
	} catch (Exception e)
	{
	}
}
	
	
	/**
	 * Shifts the displayed start by a signed number of days: -1, +1, -7 or +7 depending on the
	 * button.
	 */
	class ActionAddJour implements ActionListener
	{
		private int nbJour = 0;
		
		public ActionAddJour(int nb)
		{
			super();
			nbJour = nb;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				String dateCourante = getTxtDate().getText();
				Date dateField = dateFormat.parse(dateCourante);
				// The calendar handles month and year changes, e.g. seven days before the 3rd of a
				// month lands near the end of the previous month.
				calendar.setTime(dateField);
				calendar.add(Calendar.DAY_OF_MONTH, nbJour);
				getTxtDate().setText(dateFormat.format(calendar.getTime()));
				// Redraws from the new field text, so labels, comments and graph all follow the
				// moved date.
				affichageGraphe();
			} catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
		
	
	/**
	 * This method initializes btnAddSemaine
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddSemaine()
	{
		if (btnAddSemaine == null)
		{
			btnAddSemaine = new JButton();
			btnAddSemaine.setPreferredSize(new Dimension(32, 32));
			btnAddSemaine.setFocusable(false);
			btnAddSemaine.setIcon(new ImageIcon(cl.getResource(res.getResourceString("icone_dright"))));
			// Moves the displayed start forward by seven days.
			btnAddSemaine.addActionListener( new ActionAddJour(7));
		}
		return btnAddSemaine;
	}

	/**
	 * This method initializes btnSupSemaine
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSupSemaine()
	{
		if (btnSupSemaine == null)
		{
			btnSupSemaine = new JButton();
			btnSupSemaine.setPreferredSize(new Dimension(32, 32));
			btnSupSemaine.setFocusable(false);
			btnSupSemaine.setIcon(new ImageIcon(cl.getResource(res.getResourceString("icone_dleft"))));
			// Moves the displayed start back by seven days.
			btnSupSemaine.addActionListener( new ActionAddJour(-7));
		}
		return btnSupSemaine;
	}

	/**
	 * This method initializes pnlGraphique
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlGraphique()
	{
		if (pnlGraphique == null)
		{
			// Column 0 holds the day labels, column 1 the scrolling graph and column 2 the action
			// buttons; the top insets of 30 and 25 push labels and buttons below the graph's top
			// edge.
			GridBagConstraints constraintsDate = new GridBagConstraints();
			constraintsDate.gridx = 0;
			constraintsDate.gridy = 0;
			constraintsDate.fill = GridBagConstraints.BOTH;
			constraintsDate.weightx = 0.0;
			constraintsDate.weighty = 1.0;
			constraintsDate.insets = new Insets(30, 0, 0, 0);
			GridBagConstraints constraintsGraphe = new GridBagConstraints();
			constraintsGraphe.gridx = 1;
			constraintsGraphe.gridy = 0;
			constraintsGraphe.fill = GridBagConstraints.BOTH;
			constraintsGraphe.weightx = 1.0;
			constraintsGraphe.weighty = 1.0;
			constraintsGraphe.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints constraintsBtn = new GridBagConstraints();
			constraintsBtn.gridx = 2;
			constraintsBtn.gridy = 0;
			constraintsBtn.fill = GridBagConstraints.BOTH;
			constraintsBtn.weightx = 0.0;
			constraintsBtn.weighty = 1.0;
			constraintsBtn.insets = new Insets(25, 0, 0, 0);
			pnlGraphique = new JPanel();
			pnlGraphique.setLayout(new GridBagLayout());
			pnlGraphique.setPreferredSize(new Dimension(700, 450));
			pnlGraphique.add(getPnlDate(), constraintsDate);
			pnlGraphique.add(getJspGraphe(), constraintsGraphe);
			pnlGraphique.add(getPnlBtn(), constraintsBtn);
		}
		return pnlGraphique;
	}

	/**
	 * This method initializes jspGraphe
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspGraphe()
	{
		if (jspGraphe == null)
		{
			jspGraphe = new JScrollPane();
			// A zero preferred size lets the grid weights size the scroll pane instead of the
			// graph's own preferred size.
			jspGraphe.setPreferredSize(new Dimension(0, 0));
			// Horizontal scrolling only; the graph's height is never scrolled.
			jspGraphe.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jspGraphe.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			jspGraphe.setViewportView(getGrapheActivite());
		}
		return jspGraphe;
	}

	/**
	 * This method initializes pnlDate
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDate()
	{
		if (pnlDate == null)
		{			
			// The labels are created only here, so setLabelDate needs this panel built first,
			// which initialize does through getPnlGraphique.
			for ( int x = 0; x < 7; x++)
				lblJour[x]= new JLabel();
			
			GridBagConstraints constraintsLabel6 = new GridBagConstraints();
			constraintsLabel6.anchor = GridBagConstraints.CENTER;
			constraintsLabel6.gridx = 0;
			constraintsLabel6.weightx = 1.0;
			constraintsLabel6.weighty = 1.0;
			constraintsLabel6.gridy = 6;
			GridBagConstraints constraintsLabel5 = new GridBagConstraints();
			constraintsLabel5.anchor = GridBagConstraints.CENTER;
			constraintsLabel5.gridx = 0;
			constraintsLabel5.weightx = 1.0;
			constraintsLabel5.weighty = 1.0;
			constraintsLabel5.gridy = 5;
			GridBagConstraints constraintsLabel4 = new GridBagConstraints();
			constraintsLabel4.anchor = GridBagConstraints.CENTER;
			constraintsLabel4.gridx = 0;
			constraintsLabel4.weightx = 1.0;
			constraintsLabel4.weighty = 1.0;
			constraintsLabel4.gridy = 4;
			GridBagConstraints constraintsLabel3 = new GridBagConstraints();
			constraintsLabel3.anchor = GridBagConstraints.CENTER;
			constraintsLabel3.gridx = 0;
			constraintsLabel3.weightx = 1.0;
			constraintsLabel3.weighty = 1.0;
			constraintsLabel3.gridy = 3;
			GridBagConstraints constraintsLabel2 = new GridBagConstraints();
			constraintsLabel2.anchor = GridBagConstraints.CENTER;
			constraintsLabel2.gridx = 0;
			constraintsLabel2.weighty = 1.0;
			constraintsLabel2.weightx = 1.0;
			constraintsLabel2.gridy = 2;
			GridBagConstraints constraintsLabel1 = new GridBagConstraints();
			constraintsLabel1.gridx = 0;
			constraintsLabel1.weightx = 1.0;
			constraintsLabel1.weighty = 1.0;
			constraintsLabel1.anchor = GridBagConstraints.CENTER;
			constraintsLabel1.gridy = 1;
			// gridx and gridy are left RELATIVE, so as the first component added it lands in row
			// 0.
			GridBagConstraints constraintsLabel0 = new GridBagConstraints();
			constraintsLabel0.weightx = 1.0;
			constraintsLabel0.anchor = GridBagConstraints.CENTER;
			constraintsLabel0.weighty = 1.0;
			constraintsLabel0.insets = new Insets(0, 0, 0, 0);
			pnlDate = new JPanel();
			pnlDate.setLayout(new GridBagLayout());
			pnlDate.add(lblJour[0], constraintsLabel0);
			pnlDate.add(lblJour[1], constraintsLabel1);
			pnlDate.add(lblJour[2], constraintsLabel2);
			pnlDate.add(lblJour[3], constraintsLabel3);
			pnlDate.add(lblJour[4], constraintsLabel4);
			pnlDate.add(lblJour[5], constraintsLabel5);
			pnlDate.add(lblJour[6], constraintsLabel6);
		}
		return pnlDate;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn()
	{
		if (pnlBtn == null)
		{
			// All seven copy and comment buttons are created whatever the permissions, so
			// setComment always finds non-null entries even when the buttons are not shown.
			for ( int x = 0; x < 7; x++)
			{
				btnCopy[x] = new JButton();
				btnCopy[x].setIcon(new ImageIcon(cl.getResource(res.getResourceString("uevCopy"))));
				btnCopy[x].setPreferredSize(new Dimension(42, 42));
				btnCopy[x].setToolTipText(LanguageTranslator.getString("generics.transfer"));
				btnCopy[x].addActionListener(new DayAffectation(x));
			}
			
			for ( int x = 0; x < 7; x++)
			{
				btnComment[x] = new CommentButton(x);
				btnComment[x].setPreferredSize(new Dimension(42, 42));
			}
			
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			
			int gridx = 0;
			// Copy buttons are added only with add rights on ACTIVITE; gridx then moves to 1, so
			// comments sit in column 1 beside them, or in column 0 without them.
			if ( ConnexionSettings.getInstance().isAjoutable("ACTIVITE") )
			{
				GridBagConstraints constraintsCopy6 = new GridBagConstraints();
				constraintsCopy6.anchor = GridBagConstraints.CENTER;
				constraintsCopy6.gridx = gridx;
				constraintsCopy6.weightx = 1.0;
				constraintsCopy6.weighty = 1.0;
				constraintsCopy6.gridy = 6;
				GridBagConstraints constraintsCopy5 = new GridBagConstraints();
				constraintsCopy5.anchor = GridBagConstraints.CENTER;
				constraintsCopy5.gridx = gridx;
				constraintsCopy5.weightx = 1.0;
				constraintsCopy5.weighty = 1.0;
				constraintsCopy5.gridy = 5;
				GridBagConstraints constraintsCopy4 = new GridBagConstraints();
				constraintsCopy4.anchor = GridBagConstraints.CENTER;
				constraintsCopy4.gridx = gridx;
				constraintsCopy4.weightx = 1.0;
				constraintsCopy4.weighty = 1.0;
				constraintsCopy4.gridy = 4;
				GridBagConstraints constraintsCopy3 = new GridBagConstraints();
				constraintsCopy3.anchor = GridBagConstraints.CENTER;
				constraintsCopy3.gridx = gridx;
				constraintsCopy3.weightx = 1.0;
				constraintsCopy3.weighty = 1.0;
				constraintsCopy3.gridy = 3;
				GridBagConstraints constraintsCopy2 = new GridBagConstraints();
				constraintsCopy2.anchor = GridBagConstraints.CENTER;
				constraintsCopy2.gridx = gridx;
				constraintsCopy2.weighty = 1.0;
				constraintsCopy2.weightx = 1.0;
				constraintsCopy2.gridy = 2;
				GridBagConstraints constraintsCopy1 = new GridBagConstraints();
				constraintsCopy1.gridx = gridx;
				constraintsCopy1.weightx = 1.0;
				constraintsCopy1.weighty = 1.0;
				constraintsCopy1.anchor = GridBagConstraints.CENTER;
				constraintsCopy1.gridy = 1;
				GridBagConstraints constraintsCopy0 = new GridBagConstraints();
				constraintsCopy0.gridx = gridx;
				constraintsCopy0.weightx = 1.0;
				constraintsCopy0.anchor = GridBagConstraints.CENTER;
				constraintsCopy0.weighty = 1.0;
				constraintsCopy0.insets = new Insets(0, 0, 0, 0);
				
				pnlBtn.add(btnCopy[0], constraintsCopy0);
				pnlBtn.add(btnCopy[1], constraintsCopy1);
				pnlBtn.add(btnCopy[2], constraintsCopy2);
				pnlBtn.add(btnCopy[3], constraintsCopy3);
				pnlBtn.add(btnCopy[4], constraintsCopy4);
				pnlBtn.add(btnCopy[5], constraintsCopy5);
				pnlBtn.add(btnCopy[6], constraintsCopy6);
				
				gridx ++;
			}
			
			// Comment buttons are shown only with consult rights; whether they can be edited is
			// decided separately in CommentButton.
			if ( ConnexionSettings.getInstance().isConsultable("COMMENTAIRE") )
			{
				
				GridBagConstraints constraintsComment6 = new GridBagConstraints();
				constraintsComment6.anchor = GridBagConstraints.CENTER;
				constraintsComment6.gridx = gridx;
				constraintsComment6.weightx = 1.0;
				constraintsComment6.weighty = 1.0;
				constraintsComment6.gridy = 6;
				constraintsComment6.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment5 = new GridBagConstraints();
				constraintsComment5.anchor = GridBagConstraints.CENTER;
				constraintsComment5.gridx = gridx;
				constraintsComment5.weightx = 1.0;
				constraintsComment5.weighty = 1.0;
				constraintsComment5.gridy = 5;
				constraintsComment5.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment4 = new GridBagConstraints();
				constraintsComment4.anchor = GridBagConstraints.CENTER;
				constraintsComment4.gridx = gridx;
				constraintsComment4.weightx = 1.0;
				constraintsComment4.weighty = 1.0;
				constraintsComment4.gridy = 4;
				constraintsComment4.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment3 = new GridBagConstraints();
				constraintsComment3.anchor = GridBagConstraints.CENTER;
				constraintsComment3.gridx = gridx;
				constraintsComment3.weightx = 1.0;
				constraintsComment3.weighty = 1.0;
				constraintsComment3.gridy = 3;
				constraintsComment3.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment2 = new GridBagConstraints();
				constraintsComment2.anchor = GridBagConstraints.CENTER;
				constraintsComment2.gridx = gridx;
				constraintsComment2.weighty = 1.0;
				constraintsComment2.weightx = 1.0;
				constraintsComment2.gridy = 2;
				constraintsComment2.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment1 = new GridBagConstraints();
				constraintsComment1.gridx = gridx;
				constraintsComment1.weightx = 1.0;
				constraintsComment1.weighty = 1.0;
				constraintsComment1.anchor = GridBagConstraints.CENTER;
				constraintsComment1.gridy = 1;
				constraintsComment1.insets = new Insets(0, 1, 0, 0);
				GridBagConstraints constraintsComment0 = new GridBagConstraints();
				constraintsComment0.gridx = gridx;
				constraintsComment0.weightx = 1.0;
				constraintsComment0.anchor = GridBagConstraints.CENTER;
				constraintsComment0.weighty = 1.0;
				constraintsComment0.insets = new Insets(0, 1, 0, 0);
				
				pnlBtn.add(btnComment[0], constraintsComment0);
				pnlBtn.add(btnComment[1], constraintsComment1);
				pnlBtn.add(btnComment[2], constraintsComment2);
				pnlBtn.add(btnComment[3], constraintsComment3);
				pnlBtn.add(btnComment[4], constraintsComment4);
				pnlBtn.add(btnComment[5], constraintsComment5);
				pnlBtn.add(btnComment[6], constraintsComment6);
			}
		}
		return pnlBtn;
	}

	/**
	 * This method initializes pnlLegende
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlLegende()
	{
		if (pnlLegende == null)
		{
			// Each legend swatch sits in an even column (0, 2, 4, 6) and its label in the next odd
			// one: driving, rest, availability, then work.
			GridBagConstraints constraintsTravail = new GridBagConstraints();
			constraintsTravail.gridx = 7;
			constraintsTravail.insets = new Insets(0, 0, 0, 20);
			constraintsTravail.weightx = 1.0;
			constraintsTravail.anchor = GridBagConstraints.WEST;
			constraintsTravail.gridy = 0;
			lblTravail = new JLabel();
			lblTravail.setText(LanguageTranslator.getString("activity.work"));
			GridBagConstraints constraintsDispo = new GridBagConstraints();
			constraintsDispo.gridx = 5;
			constraintsDispo.insets = new Insets(0, 0, 0, 20);
			constraintsDispo.weightx = 1.0;
			constraintsDispo.anchor = GridBagConstraints.WEST;
			constraintsDispo.gridy = 0;
			lblDispo = new JLabel();
			lblDispo.setText(LanguageTranslator.getString("activity.availability"));
			GridBagConstraints constraintsRepos = new GridBagConstraints();
			constraintsRepos.gridx = 3;
			constraintsRepos.insets = new Insets(0, 0, 0, 20);
			constraintsRepos.weightx = 1.0;
			constraintsRepos.anchor = GridBagConstraints.WEST;
			constraintsRepos.gridy = 0;
			lblRepos = new JLabel();
			lblRepos.setText(LanguageTranslator.getString("activity.rest"));
			GridBagConstraints constraintsConduite = new GridBagConstraints();
			constraintsConduite.gridx = 1;
			constraintsConduite.insets = new Insets(0, 0, 0, 20);
			constraintsConduite.weightx = 1.0;
			constraintsConduite.anchor = GridBagConstraints.WEST;
			constraintsConduite.gridy = 0;
			lblConduite = new JLabel();
			lblConduite.setText(LanguageTranslator.getString("activity.driving"));
			GridBagConstraints constraintsPnlTravail = new GridBagConstraints();
			constraintsPnlTravail.gridx = 6;
			constraintsPnlTravail.insets = new Insets(0, 5, 0, 5);
			constraintsPnlTravail.gridy = 0;
			GridBagConstraints constraintsPnlDispo = new GridBagConstraints();
			constraintsPnlDispo.gridx = 4;
			constraintsPnlDispo.insets = new Insets(0, 5, 0, 5);
			constraintsPnlDispo.gridy = 0;
			GridBagConstraints constraintsPnlRepos = new GridBagConstraints();
			constraintsPnlRepos.gridx = 2;
			constraintsPnlRepos.insets = new Insets(0, 5, 0, 5);
			constraintsPnlRepos.gridy = 0;
			GridBagConstraints constraintsPnlConduite = new GridBagConstraints();
			constraintsPnlConduite.gridx = 0;
			constraintsPnlConduite.insets = new Insets(0, 5, 0, 5);
			constraintsPnlConduite.gridy = 0;
			pnlLegende = new JPanel();
			pnlLegende.setLayout(new GridBagLayout());
			// Fixed height of 25; the width comes from the horizontal fill set in initialize.
			pnlLegende.setPreferredSize(new Dimension(0, 25));
			pnlLegende.add(getPnlConduite(), constraintsPnlConduite);
			pnlLegende.add(getPnlRepos(), constraintsPnlRepos);
			pnlLegende.add(getPnlDispo(), constraintsPnlDispo);
			pnlLegende.add(getPnlTravail(), constraintsPnlTravail);
			pnlLegende.add(lblConduite, constraintsConduite);
			pnlLegende.add(lblRepos, constraintsRepos);
			pnlLegende.add(lblDispo, constraintsDispo);
			pnlLegende.add(lblTravail, constraintsTravail);
		}
		return pnlLegende;
	}

	/**
	 * This method initializes pnlConduite
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlConduite()
	{
		if (pnlConduite == null)
		{
			pnlConduite = new JPanel();
			pnlConduite.setLayout(new GridBagLayout());
			pnlConduite.setPreferredSize(new Dimension(15, 15));
			pnlConduite.setBorder(BorderFactory.createLineBorder(Color.black));
			try {
				// The swatch takes the color of activity type 1; if loading fails the warning is
				// logged and the default background stays.
				pnlConduite.setBackground(new Color(TypeActivite.getActivityType(1).getColor()));
			} catch (Exception ex)
			{
				TimsLogger.warn("#PnlActivityUEV.getPnlConduite()# unable to load color for activity");
			}
		}
		return pnlConduite;
	}

	/**
	 * This method initializes pnlRepos
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRepos()
	{
		if (pnlRepos == null)
		{
			pnlRepos = new JPanel();
			pnlRepos.setLayout(new GridBagLayout());
			pnlRepos.setPreferredSize(new Dimension(15, 15));
			pnlRepos.setBorder(BorderFactory.createLineBorder(Color.black));
			try {
				// Uses activity type 4 for the rest swatch, with the same fallback.
				pnlRepos.setBackground(new Color(TypeActivite.getActivityType(4).getColor()));
			} catch (Exception ex)
			{
				TimsLogger.warn("#PnlActivityUEV.getPnlRepos()# unable to load color for activity");
			}
		}
		return pnlRepos;
	}

	/**
	 * This method initializes pnlDispo
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDispo()
	{
		if (pnlDispo == null)
		{
			pnlDispo = new JPanel();
			pnlDispo.setLayout(new GridBagLayout());
			pnlDispo.setPreferredSize(new Dimension(15, 15));
			pnlDispo.setBorder(BorderFactory.createLineBorder(Color.black));
			try {
				// Uses activity type 3 for the availability swatch, with the same fallback.
				pnlDispo.setBackground(new Color(TypeActivite.getActivityType(3).getColor()));
			} catch (Exception ex)
			{
				TimsLogger.warn("#PnlActivityUEV.getPnlDispo()# unable to load color for activity");
			}
		}
		return pnlDispo;
	}

	/**
	 * This method initializes pnlTravail
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTravail()
	{
		if (pnlTravail == null)
		{
			pnlTravail = new JPanel();
			pnlTravail.setLayout(new GridBagLayout());
			pnlTravail.setPreferredSize(new Dimension(15, 15));
			pnlTravail.setBorder(BorderFactory.createLineBorder(Color.black));
			try {
				// Uses activity type 2 for the work swatch, with the same fallback.
				pnlTravail.setBackground(new Color(TypeActivite.getActivityType(2).getColor()));
			} catch (Exception ex)
			{
				TimsLogger.warn("#PnlActivityUEV.getPnlTravail()# unable to load color for activity");
			}
		}
		return pnlTravail;
	}
	
	/**
	 * Assigns only; nothing reloads, and loadData will not reload once the load flag is set, so
	 * callers must call affichageGraphe or setAffichage.
	 */
	public void setVehicle(Vehicule vehicle) 
	{
		this.vehicle=vehicle;
	}

	/**
	 * Class implémentant une action pour le clic sur un bouton affectation
	 */
	class DayAffectation implements ActionListener
	{
		/**
		 * Row offset 0 to 6 whose graph activities this button copies.
		 */
		private int numJour;

		public DayAffectation(int nb)
		{
			super();
			this.numJour = nb;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The choice is read as soon as setVisible returns, so the dialog must have closed by
			// then for enregistrer and getSelected to hold the user's answer.
			DriverActivitySelection select = new DriverActivitySelection(MainFrameTransport.getInstance());
			select.setVisible(true);
			if ( select.enregistrer)
			{
				Vector<ActiviteConducteur> toInsert = new Vector<ActiviteConducteur>();
				// Uses the activities the graph currently holds for that row, converting each to a
				// driver activity for the selected driver.
				Vector<UevActivity> tmp = getGrapheActivite().getActivityAt(numJour);
				for (UevActivity activite : tmp)
					toInsert.add(activite.toDriverActivity(select.getSelected()));
				
				// A return value of 2 counts as success; any other value shows the error dialog.
				if ( Fonctions.saveDriverActivities(toInsert, select.getSelected(),0,vehicle.getRegistrationNumber()) == 2 )
				{
					JNotificationFrame statusFrame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
					// The notification reports the first inserted activity's date, the number
					// inserted and the selected driver.
					statusFrame.addMessage(LanguageTranslator.getString("message.done"),new JLabel(LanguageTranslator.getString("activity.transfer.done",ConversionTime.dateToString(toInsert.get(0).getDate(),"dd/MM/yyyy"),String.valueOf(toInsert.size()),select.getSelected().toString())), new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
					statusFrame.showNotification(6);
				}
				else
					JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),LanguageTranslator.getString("activity.insert.error"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * One button per row offset x that holds the comment currently loaded for that day and answers
	 * the shared popup's callbacks.
	 */
	class CommentButton extends JButton implements PopupCaller, MouseListener
	{
		int x = 0;
		VehicleComment comment = null;
		
		public CommentButton(int x)
		{
			super();
			this.setToolTipText(LanguageTranslator.getString("generics.comment"));
			this.setIcon(new ImageIcon(cl.getResource(res.getResourceString("comment"))));
			this.x=x;
			
			// Without add rights no listener is attached, so the button only shows its icon and
			// tooltip.
			if ( ConnexionSettings.getInstance().isAjoutable("COMMENTAIRE") )
				addMouseListener(this);
		}

		public void setComment(VehicleComment comment)
		{
			this.comment = comment;
			reload();
		}
		
		public void reload()
		{
			// A red icon marks rows that have a comment.
			if ( comment != null )
				this.setIcon(new ImageIcon(cl.getResource(res.getResourceString("redComment"))));
			else
				this.setIcon(new ImageIcon(cl.getResource(res.getResourceString("comment"))));
			// HTML tooltip with the comment text on a second line when a comment exists.
			this.setToolTipText("<html>"+LanguageTranslator.getString("generics.comment")+(comment != null ? "<br>"+comment.getComment() : "")+"</html>");
		}
		
		@Override
		public void mouseClicked(MouseEvent e)
		{// nothing
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{// nothing
		}

		@Override
		public void mouseExited(MouseEvent e)
		{// nothing
		}

		@Override
		public void mousePressed(MouseEvent e)
		{// nothing
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// The popup opens on mouse release.
			callPopup(e);
		}

		@Override
		public void callPopup(MouseEvent e)
		{
			// Prefills the shared popup with this row's comment, or empty text, and anchors it at
			// the button's top-left corner.
			getCommentPopup().setText(comment != null ? comment.getComment() : "");
			getCommentPopup().show(this, 0, 0);
		}

		@Override
		public void submitPopup()
		{
			// Empty text deletes an existing comment; unchanged text returns without saving or
			// reloading; new text creates or edits a comment and update stores it.
			String inputComment = getCommentPopup().getComment().getText() ;
			if ( inputComment.equals("") )
			{
				if ( comment != null )
				{
					comment.delete();
					comment = null;
				}
			}
			else
			{
				if ( comment != null && inputComment.equals(comment.getComment()) )
					return;
				
				if ( comment == null )
				{
					// The new comment's date comes from this row's label, so row 3 gets the start
					// date plus three days.
					comment = new VehicleComment(0,vehicle.getCleVehicule(),ConversionTime.stringToDate(lblJour[x].getText(),"dd/MM/yyyy"),inputComment,false);
				}
				else
				{
					comment.setComment(inputComment);
				}
				
				comment.update();
			}
			// Refreshes icon and tooltip, e.g. back to the plain icon after a deletion.
			reload();
			
		}
	}

	/**
	 * This method initializes commentPopup
	 * 
	 * @return transpo.system.ui.views.CommentPopup
	 */
	private CommentPopup getCommentPopup()
	{
		if (commentPopup == null)
		{
			// Created once and reused by every comment button.
			commentPopup = new CommentPopup();
		}
		return commentPopup;
	}
}
