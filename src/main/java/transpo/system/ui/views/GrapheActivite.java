package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.ExternalDay;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.SpecificCondition;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.ExpensesNotFoundException;
import fr.bradevio.exception.ServiceException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

import transpo.system.TimsLogger;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.conducteur.PnlActiviteC;
import transpo.system.util.Fonctions;

/**
 * This class will draw the activities of a driver on an edited week, and wait for modifying it if needed
 *
 */
public class GrapheActivite
     extends JPanel
implements MouseMotionListener, MouseListener, MouseWheelListener, Printable, PopupCaller, ActionListener, DataListener{

	private static final long serialVersionUID = 1L;
	// liste des journées à afficher
	private Vector<Jour> days             = new Vector<Jour>();
	// liste des affeation de tournée
	private Vector<RoundAffectation> roundAffectations = new Vector<RoundAffectation>();
	// liste des infractions
	private Vector<Offence>[] offences       = new Vector[7];
	// liste des prises de véhicule
	private Vector<VehicleUsed>[] vehicles       = new Vector[7];
	// liste des passages de fontière
	private Vector<Place>[] places       = new Vector[7];
	// liste des conditions spécifiques
	private Vector<SpecificCondition>[] specificConditions       = new Vector[7];
	// liste des activités internationnales
	private Vector<ExternalDay>[] externalDays = new Vector[7];
	// liste des frais
	private Vector<DriverExpenses> driverExpenses = new Vector<DriverExpenses>();
	// liste des absences
	private Vector<LienJourConducteur> absences  = new Vector<LienJourConducteur>();
	// liste des validations de frais
	private Vector<ExpensesValidation> expV = new Vector<ExpensesValidation>();
	// map des boutons associés
	private HashMap<Integer, Vector<JButtonExpenses>> btnsExp = null;
	private HashMap<JButtonExpenses, DriverExpenses> linkExpense = null;
	// chauffeur courrant
	private Conducteur currentDriver = null;
	// premier jour de la semaine
	private Date   firstDay          = null;
	private boolean showExpenses = false;
	private ListPopup lp  = null;
	private AbsencePopup ap = null;

	// activité sur laquelle on se trouve
	private ActiviteConducteur focused = null;

	// position du jour que l'on regarde (lundi, mardi...)
	private int dayPosition = 0;
	// est on déjà dans un popup (évite d'en avoir plusieurs )
	private boolean isPopupVisible = false;

	// hauteur d'une journée sur le graphique
	private int dayHeight  = 0;
	private int absHeight = 5;


	/**
	 * Largeur d'une minute dans cette disposition d'écran
	 */
	private float minuteWidth = 0;
	/**
	 * la longueur pour tracer une infraction
	 */
	private static int pasInfraction = 17;
	/**
	 * le rayon en pixel du cercle d'une infraction
	 */
	private static int circleSize = 6;
	/**
	 * écart entre le bas du graphique et le bas de l'image pour les prises de véhicule
	 */
	private static int pasVehicule = 15;
	/**
	 * hauteur de l'image pour les prises de véhicule
	 */
	private static int hauteurVehicule = 15;
	/**
	 * largeur de l'image pour les prises de véhicule
	 */
	private static int largeurVehicule = 15;
	/**
	 * hauteur de l'image pour les passages de frontière
	 */
	private static int placeHeight = 12;
	/**
	 * largeur de l'image pour les passages de frontière
	 */
	private static int placeWidth = 11;
	/**
	 * écart entre le bas du graphique et le bas de l'image pour les passages de frontière
	 */
	private static int placePosition = 15;

	/**
	 * hauteur de l'image pour les conditions spécifiques
	 */
	private static int specHeight = 16;
	/**
	 * largeur de l'image pour les conditions spécifiques
	 */
	private static int specWidth = 24;
	/**
	 * écart entre le bas du graphique et l'image pour les conditions spécifiques
	 */
	private static int specPosition = 15;

	/**
	 * place delta between person/careless icons and graphic, to not hide main graphic (negative)
	 */
	private static int extActivityPosition = -10;

	// droit du composant
	private boolean checkRight = false;


    /**
	 * Publie le traceur
	 */
    @Override
	public int print(
		     Graphics graphics ,
		     PageFormat pageFormat ,
		     int pageIndex )
    {
        return Printable . PAGE_EXISTS ;
    }


	/**
	 * Constructor crée le graphique d'activité
	 */
	public GrapheActivite ( boolean checkRight )
	{
		this.checkRight = checkRight;
		// indique au manager qu'il faut utilisé des toolTip sur ce composant
		ToolTipManager.sharedInstance().registerComponent(this);
		// injecte le listener sur soi même
		addMouseMotionListener(this);
		addMouseListener(this);
		addMouseWheelListener(this);

		// ajout des composants si besoin

		// droit d'affichage
		if(checkRight&&ConnexionSettings.getInstance().isConsultable("FRAIS"))initExp();
		this.setOpaque(false);
		BddTransport.getInstance().addDataListener(this);
	}

	public void initExp(){
		// Removes every child button before building new ones, so a reload from changeUpdate does
		// not stack duplicates. Each fast-view type gets seven buttons, one per day, keyed by type
		// id.
		removeAll();
		linkExpense = new HashMap<JButtonExpenses, DriverExpenses>();
		btnsExp = new HashMap<Integer, Vector<JButtonExpenses>>();
		for(ExpensesType exp:ExpensesType.getList()){
			if(exp.isFastView()){
				TimsLogger.debug("#GrapheActivite.initExp# Init "+exp.getCode());
				Vector<JButtonExpenses> btnExp = new Vector<JButtonExpenses>();
				btnsExp.put(exp.getId(), btnExp);
				for(int x=0;x<=6;x++){
					JButtonExpenses btn = new JButtonExpenses(exp.getCode(), x, exp);
					btnExp.add(btn);
					btn.setVisible(showExpenses);
					btn.setFont(new Font("Arial",Font.PLAIN, 8));
					btn.setMargin(new Insets(2,2,2,2));
					add(btn);
					btn.setToolTipText(LanguageTranslator.getString("expenses.graph.add", exp.getDesignation()));
					btn.addActionListener(this);
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof JButtonExpenses){
			JButtonExpenses clicked = (JButtonExpenses)e.getSource();
			DriverExpenses de = clicked.getDe();
			TimsLogger.debug(de==null?"Pas de frais":de.affiche());
			if(de!=null){

				// Each click moves through three states: no expense, then inserted at the domestic
				// rate (rate index 0), then switched to outside (rate index 1), then deleted.
				if(!de.isOutside()){
					// on passe à l'étranger
					de.setOutside(true);
					de.setAmount(clicked.getEt().getMontant(de.getDate(), 1));
					de.updateValue();
					clicked.setToolTipText(LanguageTranslator.getString("expenses.graph.delete", clicked.getEt().getDesignation()));
				}else{
					de.delete();
					driverExpenses.remove(de);
					clicked.setDe(null);
					clicked.setToolTipText(LanguageTranslator.getString("expenses.graph.add", clicked.getEt().getDesignation()));
				}
			}else{
				ExpensesType et = clicked.getEt();
				int pos = clicked.getPos();
				Date date = ConversionTime.addDay(firstDay, pos);
				float amount = et.getMontant(date, 0);
				// The amount is taken from the expense type's rate for that exact date, so rates
				// can differ from day to day.
				DriverExpenses toAdd = new DriverExpenses(0, currentDriver.getCleConducteur(), date, et.getId(), true, 0, 0, amount,false,0);
				toAdd.insert();
				clicked.setDe(toAdd);
				clicked.setToolTipText(LanguageTranslator.getString("expenses.graph.switch"));
			}
			clicked.repaint();
		}
	}

	private class JButtonExpenses extends JButton{
		int pos = 0;
		ExpensesType et = null;
		DriverExpenses de = null;
		public JButtonExpenses(String txt, int pos, ExpensesType et){
			super(txt);
			this.pos = pos;
			this.et = et;
			setFocusable(false);
			if(!ConnexionSettings.getInstance().isModifiable("FRAIS")&&checkRight){
				setEnabled(false);
			}
		}

		@Override
		public void paint(Graphics g) {
			TimsLogger.debug("paint"+this.getBounds());
			super.paint(g);
		}

		@Override
		public String getText() {
			return de==null?(et==null?"?":et.getCode()):"";
		}

		@Override
		public Icon getIcon() {
			if(de!=null)TimsLogger.debug(de.getExpensesId()+" "+de.getDate()+" "+(de.isOutside()?" true => images/eu.png":" false => images/fr.png")+" ("+this.getBounds()+")");
			return de==null?
					null
					:(
						de.isOutside()?
							Fonctions.getIcon("images/eu.png"):
							Fonctions.getIcon("images/fr.png"));
		}

		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public ExpensesType getEt() {
			return et;
		}

		public void setEt(ExpensesType et) {
			this.et = et;
		}

		public void setDe(DriverExpenses de) {
			this.de = de;
		}

		public DriverExpenses getDe() {
			return de;
		}



	}

	/**
	 * this method provide DATA to be print on graphic : the day Vector, the beginTime  (first day, monday), the roundAffectation vector, the offences vector, vehicles, cross borders places, exterior activities
	 * data can be null
	 * @param days Vector<Jour> containing days
	 * @param currentDriver : current driver for the graphic
	 * @param firstDay Date of monday
	 * @param roundAffectations Vector<RoundAffectation> day by day session of work
	 * @param offences Vector<Offence>(7) offences per day
	 * @param vehicles Vector<VehicleUsed>(7) vehicles
	 * @param places cross borders places
	 * @param externalDays Vector<ExternalDay>(7) activities
	 */
	public void initialiser( Conducteur currentDriver, Date firstDay, Vector<Jour> days, Vector<RoundAffectation> roundAffectations, Vector<Offence>[] offences, Vector<VehicleUsed>[] vehicles, Vector<Place>[] places, Vector<SpecificCondition>[] specificConditions, Vector<ExternalDay>[] externalDays, Vector<DriverExpenses> driverExpenses, Vector<ExpensesValidation> expV, Vector<LienJourConducteur> absences, boolean showExpenses){
		this.showExpenses = showExpenses;
		this.currentDriver = currentDriver;
		this.firstDay     = firstDay;
		this.days = days;
		this.roundAffectations = roundAffectations;
		this.offences    = offences;
		this.vehicles = vehicles;
		this.places = places;
		this.specificConditions = specificConditions;
		this.externalDays = externalDays;
		this.driverExpenses = driverExpenses;
		this.absences = absences;
		this.expV = expV;
		if(checkRight && ConnexionSettings.getInstance().isConsultable("FRAIS"))
			for(int x=0;x<=6;x++){
				// Any expense validation on a day locks that day's buttons. Otherwise they are
				// enabled again if expenses are modifiable, since the same buttons are reused from week to week.
				Vector<ExpensesValidation> tmp = ExpensesValidation.find(expV, currentDriver.getCleConducteur(), ConversionTime.add(firstDay, Calendar.DAY_OF_MONTH, x));
				for(ExpensesType et:ExpensesType.getList()){
					if(et.isFastView()){
						Vector<JButtonExpenses> btnList = btnsExp.get(et.getId());
						// Types added after initExp ran have no buttons, so they are skipped here.
						if(btnList==null)continue;
						// Clearing the attached expense resets each button. drawGlobal attaches
						// the week's expenses again on the next paint.
						btnList.get(x).setText(et.getCode());
						btnList.get(x).setDe(null);
						btnList.get(x).setVisible(showExpenses);
						if(tmp.size()!=0)
							btnList.get(x).setEnabled(false);
						else
							btnList.get(x).setEnabled(ConnexionSettings.getInstance().isModifiable("FRAIS"));
					}
				}
			}
		repaint();
	}

	/**
	 * dessine le graphique puis les composants enfants
	 */
	@Override
	public void paint(
		     Graphics g)
	{
		TimsLogger.verbose("#GrapheACtivite.paint# on dessine le graphique...");
		drawBack(g);
		// Each day's row is drawn with its baseline at (x+1)*dayHeight. Global overlays come next,
		// and child buttons are painted last, on top.
		for(int x=0;x<7;x++){
			drawDay(
					(days!=null && days.size()>x )?days.get(x):null
				  , (roundAffectations==null)?null:roundAffectations
				  , (offences==null)?null:offences[x]
				  , (vehicles==null)?null:vehicles[x]
                  , (places==null)?null:places[x]
                  , (specificConditions==null)?null:specificConditions[x]
				  , (externalDays==null)?null:externalDays[x]
				  , g
				  , ((x+1)*dayHeight)
			  );
		}
		drawGlobal(absences, driverExpenses, expV, g);
		// super.paint runs last, so the expense buttons are drawn over the graph.
		super.paint(g);
	}

	private void drawGlobal(
			Vector<LienJourConducteur> absences
		  , Vector<DriverExpenses> expenses
		  , Vector<ExpensesValidation> expV
		  , Graphics g
		  ){

			if(absences!=null){

			for(LienJourConducteur abs:absences){
				try{
				JourType jt = JourType.getDayType(abs.getCleJourType());
				abs.getDateJour();
				int begin = abs.getHeureDebut();
				int end   = abs.getPrintEnd();
				// The hatching starts one pixel below the row baseline and is absHeight pixels
				// tall, in the same band that mouseMoved tests for the absence tooltip.
				int heightOffset = (getDayHeight(abs.getDateJour())+1);
				int beginOffset = (int)(begin*minuteWidth);
				int endOffset = (int)(end*minuteWidth);
                TimsLogger.verbose("#GrapheActivite.drawGlobal # draw "+jt.getCode()+" from "+begin+" to "+end+" at "+abs.getDateJour());
				drawHatching(beginOffset, heightOffset, endOffset-beginOffset, absHeight, g, jt.getColor());
			}catch(Exception ex){TimsLogger.warn("#GrapheActivite.drawGlobal # dayTypeNotFound : "+abs.getCleJourType());}
		}
	}
	if(showExpenses && btnsExp!=null && (expenses!=null)&&(expenses.size()!=0)&&(ConnexionSettings.getInstance().isConsultable("FRAIS")||!checkRight)){
		for(ExpensesType et:ExpensesType.getList()){
			if(et.isFastView()){
				Vector<JButtonExpenses> btnList = btnsExp.get(et.getId());
				for(int x=0;x<=6;x++){
					btnList.get(x).setToolTipText(LanguageTranslator.getString("expenses.graph.add", et.getDesignation()));
				}
			}
		}

		for(DriverExpenses de:expenses){
			try{
				ExpensesType et = ExpensesType.getExpenses(de.getExpensesId());
				TimsLogger.debug("search "+et.getCode()+" "+de.getDate()+" ("+de.isOutside()+")");
				if(et .isFastView()){
					Vector<JButtonExpenses> btnList = btnsExp.get(et.getId());
					for(int x=0;x<=6;x++){
						// A button gets an expense only when the expense date equals firstDay plus
						// the button's day index. Expenses dated outside the week do not attach to
						// any button.
						if(ConversionTime.add(firstDay, Calendar.DAY_OF_MONTH, x).equals(de.getDate())){
							TimsLogger.debug("affect on "+x);
							JButtonExpenses btn = btnList.get(x);
							btn.setDe(de);
							linkExpense.put(btn, de);
							// on ajoute la description
							if(btn.isEnabled()){
								if(de.isOutside())
									btn.setToolTipText(LanguageTranslator.getString("expenses.graph.delete", et.getDesignation()));
								else
									btn.setToolTipText("<html>"+LanguageTranslator.getString("expenses.graph.switch", et.getDesignation(), String.valueOf(de.getAmount()))+"</html>");
							}else{

								btn.setToolTipText(LanguageTranslator.getString("expenses.graph.locked"));
							}
						}
					}
				}
			}catch(ExpensesNotFoundException ex){
				TimsLogger.error("#Expense type not found#"+de.getExpensesId());
			}
		}
	}
}
	private void drawHatching(
		      int beginOffset
		    , int heightOffset
		    , int width
		    , int height
		    , Graphics g
		    , int color){
		// déclaration de qq constantes
		int ecart = 8;
		int epais = 5;
		int biais = 2;

		g.setColor(new Color(color));

		// Draws a stroke every ecart pixels, each epais pixels thick and leaning biais pixels to
		// the left at the bottom.
		for (int i = 0; i < width; i+=ecart) {
			for (int j = 0;j < epais;j++)
				g.drawLine(beginOffset+i+j, heightOffset, beginOffset+i-biais+j, heightOffset+height);
		}
  }

	/**
	 * permet de dessiner le fond du composant
	 * @param  g composant graphique sur lequel dessiner
	 */
	private void drawBack(
		      Graphics g)
	{
		// Sets the scale for every other drawing and hit test: 1440 minutes span the full width.
		// Example: width 1440 gives 1 px per minute. Every other method reads minuteWidth and
		// dayHeight, so this must run first in paint.
		minuteWidth = getWidth() / 1440f;
		// The top 15 px hold the hour labels, and the rest is split into 7 equal rows. Row i
		// (1-based) has its baseline at i*dayHeight.
		dayHeight = (getHeight() - 15) / 7;
		g.setColor(Color.black);
		// pour chaque heure
		for(int x=0;x<=24;x++){
			// emplacement en x de la séparation
			int xPos = (int) (x * minuteWidth * 60);
			// if heure = 0 writing '0'
			if(x==0){g.drawString("0"
					             , xPos
					             , 10
					             );
			}else if(x==24){
				g.drawString("24"
						   , xPos - 14
						   , 10
					       );
			}else{
				// sinon on affiche l'heure en passant en String
				g.drawString(String.valueOf(x)
						   , xPos - 4
						   , 10
						   );
			}
			g.drawLine(xPos,
			           15,
			           xPos,
			           7 * dayHeight);
		}
		// permet d'avoir des trait gris toutes les demi-heures
		// écran de taille 1000PX minimum
		if ( getWidth() > 1000){
			g.setColor(Color.lightGray);
			// for all one hour vertical bars
			for(int x=0;x<24;x++){
				// emplacement en x de la séparation
				int xPos = (int) ((x * minuteWidth * 60)+(30*minuteWidth));
				g.drawLine(xPos,0,xPos,7*dayHeight);
			}
		}
		/*
		 * permet d'avoir des trait gris clair tout les quart d'heure
		 */
		// ecran de tailles 1600px minimum
		if ( getWidth() > 1600)
		{
			g.setColor( new Color(240,240,240));
			// pour chaque heure
			for (int x=0;x<24;x++)
			{
				// emplacement en x de la séparation
				int xPos = (int) ((x * minuteWidth * 60)+(15*minuteWidth));
				g.drawLine(xPos,0,xPos,7*dayHeight);
				xPos = (int) (xPos+(30*minuteWidth));
				g.drawLine(xPos,0,xPos,7*dayHeight);


			}
		}

		if(showExpenses && checkRight && ConnexionSettings.getInstance().isConsultable("FRAIS")){
			g.setColor(new Color(0x5EFF5E));
			for(ExpensesType exp:ExpensesType.getList()){
				if(exp.isFastView()){
					TimsLogger.debug("#GrapheActivite.drawback# put button for "+exp.getCode());
					int hour = exp.getHour();
					int xPos = (int)(hour * minuteWidth);
					Vector<JButtonExpenses> set = btnsExp.get(exp.getId());
					int buttonHeight = 16;
					int buttonShift = 45;
					TimsLogger.info("dayHeight "+dayHeight);
					// Rows under 70 px get shorter buttons. They sit half a row above the
					// baseline, but never less than 32 px. Example: dayHeight 50 gives a shift of
					// max(32, 25) = 32.
					if(dayHeight < 70){
						buttonHeight = 14;
						buttonShift = Math.max(32, (dayHeight * 50 / 100));
						TimsLogger.info("need adjustement "+buttonHeight+" "+buttonShift);
					}
					for(int i=0; i<=6;i++){
						set.get(i).setBounds(
								xPos - 13,
								(((i+1)*dayHeight) - buttonShift),
								exp.getCode().length() * 8 + 14,
								buttonHeight);
					}
				}
			}

		}
		for (int i=1; i<=7; i++)
		{
			g.setColor(Color.BLACK);
			g.drawLine( 0, i*dayHeight, (int) (24 * minuteWidth * 60), i*dayHeight);
		}
    }

	// setting brighter colors
	Color LIGHT_RED = new Color(16773617);
    Color LIGHT_ORANGE = new Color(16775589);
    Color LIGHT_GREEN = new Color(14614494);

	/**
	 * dessine une journée
	 * param day     : jour à afficher
	 * param roundAffectations : Vecteur d'RoundAffectation à afficher
	 * param infraction : vecteur d'infraction pour la journée
	 * param PosY    : ligne sur laquelle dessiner
	 * param vehicle : vecteur de véhicule pour la journée
	 * param place : vecteur de passage de frontière pour la journée
	 * param spec : Vecteur de conditions spécifiques
	 * param g       : composant graphique sur lequel dessiner
	 * param extActivity      : vecteur d'activité réalisé hors Europe
	 */
	void drawDay(
		      Jour day
		    , Vector<RoundAffectation> roundAffectations
		    , Vector<Offence> infraction
		    , Vector<VehicleUsed> vehicle
		    , Vector<Place> place
            , Vector<SpecificCondition> spec
		    , Vector<ExternalDay> extActivity
		    , Graphics g
		    , int PosY)
	{
	   // dessiner les missions
		if(day!=null && roundAffectations != null && roundAffectations.size() != 0){
			// limit between two graphics is 15px
			// offset between top and theoritical graphics
			int theoricRoundPosition = 14;
			// height of end of round theoritical flags
			int theoricFlagHeight = 6;
			// height of the theoritical round
			int theoricRoundHeight = 3;
			// offset between top and done graphic
			int doneRoundPosition = 2;
			// height of end of round done flags
			int doneFlagHeight = 6;
			// height of the done round
			int doneRoundHeight = 3;
			RoundAffectation roundA = getRoundOn(day.getDate());
			if (roundA != null){
				// load round type base on identifier
				RoundType rt = new RoundType();
				rt.loadById(roundA.getRoundId());
				int begin = (int)(rt.getBeginTime() * minuteWidth);
				int loadTime = (int)(rt.getLoadTime() * minuteWidth);
				// agencyLeft is computed but not used for drawing.
				int agencyLeft = (int)((rt.getBeginTime() + rt.getLoadTime()) * minuteWidth);
				int agencyReturn = (int)(rt.getReturnTime() * minuteWidth);
				int unloadTime = (int)(rt.getUnloadTime() * minuteWidth);
				int end = (int)((rt.getReturnTime() + rt.getUnloadTime()) * minuteWidth);
				// y of the top of missions
				int yForTheoric = PosY + theoricRoundPosition - theoricFlagHeight;
				// peint le chargement et le déchargement de la mission
				g.setColor( Color.darkGray );
				g.fillRect( begin, yForTheoric, loadTime, theoricFlagHeight);
				g.fillRect( agencyReturn, yForTheoric, unloadTime, theoricFlagHeight);
				// on peint la partie chargée de la mission
				g.setColor( Color.darkGray );
				g.setColor(Color.darkGray);
				// The bar is inset by 1 px on each side, so the load and unload flags stay visible
				// at its ends.
				g.fillRect( begin+1, PosY + theoricRoundPosition - theoricRoundHeight, end - begin -2, theoricRoundHeight);

				// taking care of done
				// if mission done
				if (roundA.isDone()){
					int yForDone = PosY + doneRoundPosition;
					begin = (int)(roundA.getBeginTime() * minuteWidth);
					loadTime = (int)(roundA.getLoadTime() * minuteWidth);
					agencyLeft = (int)((roundA.getBeginTime() + roundA.getLoadTime()) * minuteWidth);
					agencyReturn = (int)(roundA.getReturnTime() * minuteWidth);
					unloadTime = (int)(roundA.getUnloadTime() * minuteWidth);
					end = (int)((roundA.getReturnTime() + roundA.getUnloadTime()) * minuteWidth);
					// peint le chargement et le déchargement de la mission
					g.setColor( Color.gray );
					g.fillRect( begin, yForDone, loadTime, doneFlagHeight);
					g.fillRect( agencyReturn, yForDone, unloadTime, doneFlagHeight);
					// on peint la partie chargée de la mission
					g.setColor( Color.gray );
					g.setColor(Color.gray);
					g.fillRect( begin+1, yForDone, end - begin -2, doneRoundHeight);
				}
			}
		}

		// draw activities
		if(day!=null && day.getActivity() != null && day.getActivity().size() != 0&&(ConnexionSettings.getInstance().isConsultable("ACTIVITE")||!checkRight)){
			for(ActiviteConducteur elt1 : day.getActivity()){
				int begin = elt1.getHeureDebut();
				int end = elt1.getHeureFin();
				begin = (int)(begin*minuteWidth);
				end = (int)(end*minuteWidth);
				int last = end-begin;
				// The stored colour is a decimal string of a packed RGB int, the same value
				// selAct.getColor() writes.
				g.setColor(new Color(Integer.parseInt(elt1.getCouleur())));
				// A zero-width activity is still drawn 1 px wide, so it stays visible.
				if(last ==0){
					g.fillRect(begin,PosY-
					hauteur(elt1.getCleType()),
					1,hauteur(elt1.getCleType()));
				}else{
					g.fillRect(begin,PosY-
					hauteur(elt1.getCleType()),
					last,hauteur(elt1.getCleType()));
				}
				// indiquer si l'activité est saisie à la main
				if(elt1.isManualInput()){
					g.setColor(Color.BLACK);
					g.fillRect(begin,PosY-hauteur(elt1.getCleType())-5, last, 2);
				}
			}
		}

		if(infraction != null && infraction.size() != 0&&(ConnexionSettings.getInstance().isConsultable("INFRACTION")||!checkRight)){
            for (Offence inf : infraction){
				Color color = getColorInfraction(inf);
                g.setColor(color);
                int pos =(int)(inf.getTime()*minuteWidth);
                int offenceSize = circleSize+getIncrementedSize(inf);
				// Offence dots sit above the baseline. They are raised more by category (3, 6 or 9
				// px) and grow with type. mouseMoved uses the same offsets for its hit box.
				int y = PosY-pasInfraction-offenceSize- getAjout(inf);
                g.fillOval(pos+1,y,offenceSize,offenceSize);
            }
        }

		//dessiner les véhicule
	    if(vehicle != null && vehicle.size() != 0&&(ConnexionSettings.getInstance().isConsultable("VEHICULE")||!checkRight)){
			BufferedImage img = null;
			try{
				img = ImageIO.read(getClass().getClassLoader().getResource ( "images/camion.png" ) );
				for(VehicleUsed prise : vehicle){
		            int time = ConversionTime.getMinut(prise.getDateDebut());
		            int pos =(int)(time*minuteWidth);
		            int y = PosY-pasVehicule-hauteurVehicule;
		            g.drawImage(img,pos+1,y,hauteurVehicule,largeurVehicule,null);
		        }
		    }catch(IOException e){
		        e.printStackTrace();
		    }
		}

		//dessiner les infos de passage de  frontière
		if (place != null && place.size() != 0)
		{
			try
			{
				BufferedImage img = null;
				for(Place tmp : place)//for the destination list
				{
					String heure = ConversionTime.dateToString( tmp .getDateTime() , "HH:mm");
					int time = ConversionTime.heureStringToInt(heure, ":");
					int val1 = (int)(time*minuteWidth);
					int y = PosY-placePosition;
					String image = "images/entree.png";//entry
					// Odd types are exits. Their icon is shifted one icon width to the left, so it
					// ends at the crossing time. The hit test does the same.
					if ((tmp.getType())%2 == 1) {image = "images/sortie.png";val1 -= placeWidth;}//exit
					img = ImageIO.read(getClass().getClassLoader().getResource ( image ) );
					// The icon is placed 2 * placePosition above the baseline, while the hit test
					// uses one placePosition. This keeps the mouseMoved test in step with how the
					// hit box is measured.
					g.drawImage(img, val1, y-placePosition, placeWidth, placeHeight, null);
				}
			}
			catch(Exception e)
			{
		        e.printStackTrace();
			}
		}
        if(spec != null && spec.size() != 0){
            try{
                BufferedImage img = null;
                for(SpecificCondition tmp : spec)//for the destination list
                {
                    String heure = ConversionTime.dateToString( tmp .getSpecificTimestamp(), "HH:mm");
                    int time = ConversionTime.heureStringToInt(heure, ":");
                    int val1 = (int)(time*minuteWidth);
                    int y = PosY-specPosition;
                    String image = SpecificCondition.getImage(tmp);
                    img = ImageIO.read(getClass().getClassLoader().getResource ( image ) );
                    g.drawImage(img, val1, y-specPosition, specWidth, specHeight, null);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

		//draw exterior activities
		if (extActivity != null && extActivity.size() != 0){
                int offset = 0;
                for(ExternalDay dayToPrint : extActivity){
                    for(int x=0; x< dayToPrint.getActivities().size(); x++){
                        ChangementActivite toPrint = dayToPrint.getActivities().get(x);
                        // Each foreign activity lasts until the next one starts. The last one runs
                        // to minute 1440, the end of the day.
                        int endAct = 1440;
                        if(x<dayToPrint.getActivities().size()-1)
                            endAct = dayToPrint.getActivities().get(x + 1).getHeure();

                        int begin = toPrint.getHeure();
                        int end = endAct;
                        begin = (int)(begin*minuteWidth);
                        end = (int)(end*minuteWidth);
                        int last = end-begin;
                        if(last == 0) last = 1;
                            try{
                                g.setColor(new Color(TypeActivite.getActivityType(toPrint.getTypeActivite()).getColor()));
                            }catch(Exception ex){
                                ex.printStackTrace();
                                g.setColor(Color.BLACK);
                            }
                            // extActivityPosition is negative, so subtracting it pushes these
                            // bands below the row baseline. They are drawn at half the usual
                            // activity height.
                            g.fillRect(begin,PosY-extActivityPosition-offset-(hauteur(toPrint.getTypeActivite())/2),last,hauteur(toPrint.getTypeActivite())/2);
                        }
                    // Each next foreign day is drawn 5 px lower, so the bands do not overlap.
                    offset-=5;
                }
        }
	}

	public RoundAffectation getRoundOn(String sDate){
		// Dates are compared as parsed day-only values, so the round date must hold no time part
		// for equals to match.
		Date date = ConversionTime.stringToDate(sDate, "yyyy-MM-dd");
		for(RoundAffectation in : roundAffectations){
			if(in.getRoundDate().equals(date))return in;
		}
		return null;
	}

	/**
	 * permet de savoir où sur le graphiquea été cliqué
	 * @param  Y     position en y
	 * @param  decalage longeur pour avoir un noeud au dessus du vecteur
	 */
	public int getY(
		      int Y,
		      int decalage)
	{
		// la ligne concérné est obtenu par toddage
		int coef=(Y/dayHeight)+1;
		// Snaps Y to the bottom line of the row it falls in, then lifts it by decalage. Example:
		// dayHeight 80, Y 130 gives coef 2, so the result is 160 - decalage. Each item's hit box
		// is measured up from this baseline, the same way drawDay draws it up from PosY.
		return (coef*dayHeight)-decalage;
	}

    public Color getColorInfraction(Offence o){
       if(o.getType()==0) return Color.DARK_GRAY;
        String libInf = o.getDesignation();
        // Matches by the start of the translated label, so the colour depends on the current
        // language's strings.
        if (libInf.startsWith(LanguageTranslator.getString("offence.type.dailyRest"))|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyRest"))) { // infraction repos journalier
                return Color.BLUE;
        } else if (libInf.startsWith(LanguageTranslator.getString("offence.type.continuousDrive"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.continuousDriveTraveller"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.dailyDrive"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyDrive"))) {
                return Color.RED;
        } else if (libInf.startsWith(LanguageTranslator.getString("offence.type.continuousWork"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.dailyWork"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyWork"))) {
               return Color.GREEN;
        }
        return Color.DARK_GRAY;
    }

    public int getAjout(Offence o){
       String libInf = o.getDesignation();
       if(o.getType()==0) return 0;
       if (libInf.startsWith(LanguageTranslator.getString("offence.type.dailyRest"))|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyRest"))) {
                return 3;
        } else if (libInf.startsWith(LanguageTranslator.getString("offence.type.continuousDrive"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.continuousDriveTraveller"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.dailyDrive"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyDrive"))) {
                return 6;
        } else if (libInf.startsWith(LanguageTranslator.getString("offence.type.continuousWork"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.dailyWork"))
        		|| libInf.startsWith(LanguageTranslator.getString("offence.type.weeklyWork"))) {
                return 9;
        }
        return 0;
    }

    public int getIncrementedSize(Offence o){
    	// A type 0 offence draws at base size, dark grey, with no lift. Types 1 to 3 add 1, 2 or 4
    	// px to the diameter.
    	if(o.getType()==0) return 0;
        if(o.getType()==1) return 1;
        if(o.getType()==2) return 2;
        if(o.getType()==3) return 4;
        return 0;
    }

	/**
	 * gère la hauteur des bloc de graphique en fonction du type
	 */
	int hauteur(
		      int activite)
	{
		// Bar heights by activity type: driving draws tallest. Any unlisted type gets 8 px.
		if(activite == 1) return 15;//conduite
		if(activite == 2) return 10;//travail
		if(activite == 3) return 5;//disponibilité
		if(activite == 4) return 3;//repos
		if(activite == 5) return 5;//équipage
		if(activite == 6) return 10;//autre
		if(activite == 7) return 3;//inconnu
		return 8;

	}

	public void setDriver(Conducteur currentDriver){
		this.currentDriver = currentDriver;
	}

	public Conducteur getDriver(){
		return currentDriver;
	}

	public Vector<TypeActivite> getAuthorizedList(){
		Vector<TypeActivite> list = new Vector<TypeActivite>();
		for(TypeActivite act:TypeActivite.getList()){
			if(act.getModificationLevel()==2){
				list.add(act);
			}
		}
		return list;
	}

	public ListPopup getListPopup(){
		if(lp==null){
			lp = new ListPopup(getAuthorizedList());
		}
		return lp;
	}

	public AbsencePopup getAbsencePopup(){
		if(ap==null){
			ap = new AbsencePopup();
		}
		return ap;
	}
	/**
	 * affiche la liste des types d'activité pour l'activité en focus
	 */
	@Override
	public void callPopup(MouseEvent e) {
		isPopupVisible = true;
		getListPopup().setActivity(focused);
		getListPopup().show((Component)e.getSource(), e.getX(), e.getY());
	}

	/**
	 * casse la boucle de callback et effectue les modifiation
	 */
	@Override
	public void submitPopup() {
		TimsLogger.verbose("submit");
		// A selection that is not a TypeActivite, or is null, closes the popup without any change.
		if( ! ( getListPopup() . getSelected() instanceof TypeActivite ) ) {isPopupVisible = false;return;}
		TypeActivite selAct  = (TypeActivite)getListPopup().getSelected();
		if (selAct==null){
			isPopupVisible = false;
			return;
			   }

		int selected = selAct.getCle();
		// si le type de l'activité au focus a changé
		if( focused .getCleType() != selected ){

		// affiche l'activité focus
		focused.affiche() ;
		// affiche la nouvelle
		((TypeActivite)getListPopup().getSelected()).affiche() ;
		// on récupére le parent qui est donc le panel du conducteur et ainsi le jour qui sera affecté (dont dépendra le panel)
		if (!(this.getParent()  instanceof PnlActiviteC ))
			TimsLogger.debug("Parent not PnlActiviteC");
		Jour day = PnlActiviteC.getInstance().getDay(this.dayPosition);
		TimsLogger.verbose("#RoundGraphic.submitPopup# on modifie rapidement : ");
		day . affiche() ;
		TimsLogger.debug("");
		// on récupére la longeur en minute du changement de type d'activités
		int modifiedTime = focused . getHeureFin() - getListPopup().getHour();
		// si cela ne ressemble rien
		if ( modifiedTime < 0 )
		{
			System . err . println ( "#RoundGraphic.submitListPopup# length of activity < 0, cancelling" ) ;
			isPopupVisible = false;
			return ;
		}
		int actIdx = 0;
		boolean found = false;
		// on récupére l'index de l'activité
		while(actIdx<day . getActivity().size()){
			if( focused . equals ( day.getActivity().get ( actIdx ) ) ) {found=true;break;}
			actIdx++;
		}
		// si activité introuvable, on le signale
		if ( !found ) {
			TimsLogger.error("Impossible de trouver l'activité en focus");
			isPopupVisible = false;
			return;
		}
		// on soustrait dans la journee le type en cour
		switch ( focused . getCleType () ) {
			case 1 : day. setDriving  ( day. getDriving  () - modifiedTime ) ;break;
			case 2 : day. setWork     ( day. getWork     () - modifiedTime ) ;break;
			case 3 : day. setAvailability   ( day. getAvailability   () - modifiedTime ) ;break;
			case 4 : day. setRest     ( day. getRest     () - modifiedTime ) ;break;
			case 5 : day. setCrew       ( day. getCrew       () - modifiedTime ) ;break;
			case 6 : day. setOther     ( day. getOther     () - modifiedTime ) ;break;
			case 7 : day. setUnk     ( day. getUnk     () - modifiedTime ) ;break;
		}

		switch ( selAct .getCle () ) {
			case 1 : day. setDriving  ( day. getDriving  () + modifiedTime ) ;break;
			case 2 : day. setWork     ( day. getWork     () + modifiedTime ) ;break;
			case 3 : day. setAvailability   ( day. getAvailability   () + modifiedTime ) ;break;
			case 4 : day. setRest     ( day. getRest     () + modifiedTime ) ;break;
			case 5 : day. setCrew       ( day. getCrew       () + modifiedTime ) ;break;
			case 6 : day. setOther     ( day. getOther     () + modifiedTime ) ;break;
			case 7 : day. setUnk     ( day. getUnk     () + modifiedTime ) ;break;
		}
		// activité à séparer en deux
		ActiviteConducteur toAdd = null;
		// sinon c'est qu'il faut la séparer en deux
		if (getListPopup().getHour()!=focused.getHeureDebut()){
				// create a clone
				toAdd = new ActiviteConducteur( focused );
				focused . setHeureFin ( getListPopup().getHour() ) ;
				toAdd.setHeureDebut(getListPopup().getHour());
				toAdd . setCleType   ( selAct .getCle () ) ;
				toAdd . setCouleur   ( String .valueOf( selAct .getColor () ) ) ;
				toAdd . setDescription   ( selAct .getName () ) ;

				// default params
				toAdd.setEtatCarte("generics.none");
				toAdd.setEtatConduite("generics.none");
				toAdd.setLecteur("generics.none");
				toAdd.setTypeSource("generics.graph");
				toAdd.setCleDisque(0);
		}else{
				focused.setEtatCarte("generics.none");
				focused.setEtatConduite("generics.none");
				focused.setLecteur("generics.none");
				focused.setTypeSource("generics.graph");
				focused.setCleDisque(0);

				focused . setCleType   ( selAct .getCle () ) ;
				focused . setCouleur   ( String .valueOf( selAct .getColor () ) );
				focused . setDescription   ( selAct .getName () ) ;

		}
		// supprime l'activité à cette index
		day . getActivity () . remove  ( actIdx ) ;
		// on l'ajout à l'endroit en focus
		day . getActivity () . add ( actIdx, focused ) ;
		// si une activité additionnelle est à ajouter
		if ( toAdd != null ) { day . getActivity () . add ( actIdx+1, toAdd ) ;}
		TimsLogger.verbose("#RoundGraphic.submitPopup# après modification : ");
		day . affiche() ;
		// mise à jour de la bdd
		day . update () ;
		// génération du service
		try{
			// The service is recalculated only after day.update(), so it works from the activities
			// just saved for this single day.
			TraitementTempsService tts = new TraitementTempsService(currentDriver,day.getDate(),day.getDate(),false);
			tts.loadActivite();
			tts.calculService();
			tts.saveListe();
		}catch (ServiceException ex) {ex.printStackTrace();}
		// on redessine
		repaint () ;
		isPopupVisible = false;
		}
	}


  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

	@Override
	public void mouseDragged(MouseEvent arg0) {

	}

  /**
   * permet de fournir les toolstips au bon endroit également
   * 7 jours de virtuaux en rendent l'implémentation un peu tordu
   */
  @Override
  public void mouseMoved(MouseEvent arg0) {
	boolean toolTipAdded = false;
	int mouseX = arg0.getX();
	int mouseY = arg0.getY();
	// Row index comes from integer division by the row height, so a pointer in the lower margin
	// can give 7. Hence the dayPosition < 7 guards below. This divides by zero if the component
	// has not been painted yet, because dayHeight is only set in drawBack.
	dayPosition = mouseY/dayHeight;
	// on initialise le toolTip à null
	setToolTipText(null);
	// si le vecteur n'existe pas, on utilise null
	Jour day = (days!=null && days.size()>dayPosition )?days.get(dayPosition):null;
	Vector<ActiviteConducteur> activite = (day != null && dayPosition < 7 ) ? day.getActivity() : null;
	Vector<Offence> offence = ( offences != null && dayPosition < 7 ) ? offences[dayPosition] : null;
	Vector<VehicleUsed> vehicle = ( vehicles != null && dayPosition < 7 ) ? vehicles[dayPosition] : null;
	Vector<Place> place = ( places != null && dayPosition < 7 ) ? places[dayPosition] : null;

	// While a popup is open, the focused activity is kept, so the later submit still edits the
	// activity that was clicked.
	if(!isPopupVisible){focused=null;}

	// vérification des activités
	if ( activite != null){
		if(activite.size() != 0 ) {
			for ( ActiviteConducteur elt1 : activite)
			{
				int begin = (int)(elt1.getHeureDebut()*minuteWidth);
				int end = (int)(elt1.getHeureFin()*minuteWidth);
				int hauteur = hauteur( elt1 . getCleType () );
				if (mouseX >= begin && mouseX <= end && mouseY <= getY( mouseY, 0 ) && mouseY >= getY( mouseY, 0)-hauteur)
				{
					if(!isPopupVisible)focused = elt1;
					if ( focused.getCleType() == 1 )
						{
						  // Share of the day's km given to this driving block: its duration over
						  // the day's total driving, times the day's km. Example: 60 min of 240
						  // min driving on a 200 km day shows 50 km. A day with zero driving gives
						  // a float NaN or infinity, and the int cast then turns it into 0 or
						  // Integer.MAX_VALUE.
						  float ratio = (float)focused.getDuree()/day.getDriving();
						  int actKm = (int)(ratio*day.getKm());
						  setToolTipText( LanguageTranslator.getString("graphic.driving.toolTip"
														     ,ConversionTime.heureIntToString (elt1.getHeureDebut(), "h" )
														     ,ConversionTime.heureIntToString (elt1.getHeureFin(), "h" )
														     ,ConversionTime.heureIntToString (elt1.getDuree(), "h" )
														     ,elt1.getDescription()
                                                             ,String.valueOf(actKm)
											  				  ));
						}
						else
						{
						  setToolTipText( LanguageTranslator.getString("graphic.activity.toolTip"
														     ,ConversionTime.heureIntToString (elt1.getHeureDebut(), "h" )
														     ,ConversionTime.heureIntToString (elt1.getHeureFin(), "h" )
														     ,ConversionTime.heureIntToString (elt1.getDuree(), "h" )
														     ,elt1.getDescription()));
						}
					toolTipAdded = true;
				}


			}
			if(!toolTipAdded)
				setToolTipText(null);
		}else{
			setToolTipText(null);
		}
	}

	// vérification des infractions
	if (!(offence == null || offence.size() == 0) && !toolTipAdded){
		for (Offence inf : offence){
			int debut = (int)(inf.getTime()*minuteWidth);
			int offenceSize = circleSize+getIncrementedSize(inf);
			if (mouseX >= debut && mouseX <= debut + offenceSize && mouseY <= getY(mouseY,pasInfraction)-getAjout(inf)&& mouseY >= getY(mouseY,pasInfraction)-offenceSize-getAjout(inf)){
				setToolTipText(LanguageTranslator.getString("graphic.offence.toolTip"
						                               ,inf.getDesignation()
						                               ,ConversionTime.heureIntToString(inf.getThreshold(),"h")));
				toolTipAdded = true;
			}
		}
	}
  // verification les véhicules
  if (!(vehicle == null || vehicle.size() == 0) && !toolTipAdded){
		for (VehicleUsed prise : vehicle)
		{
			int time = ConversionTime.getMinut(prise.getDateDebut());
			int debut = (int)(time*minuteWidth);
			if ((mouseX >= debut) && (mouseX <= debut + largeurVehicule) && (getY(mouseY,pasVehicule)-hauteurVehicule <= mouseY) && (mouseY <= getY(mouseY,pasVehicule)))
			{
				setToolTipText(LanguageTranslator.getString("graphic.vehicle.toolTip"
														   ,prise.getImmatriculation()
														   ,ConversionTime.dateToString(prise.getDateDebut(),"dd/MM/yyyy HH:mm")
														   ,ConversionTime.dateToString(prise.getDateFin(),"dd/MM/yyyy HH:mm")
														   ,String.valueOf(prise.getKmDebut())
														   ,String.valueOf(prise.getKmFin())
                                                           ,String.valueOf(prise.getKmEffectue())));
				toolTipAdded = true;
			}
		}
	}

	if(place != null){
		try {
			for(Place tmp : place){
				String heure = ConversionTime.dateToString ( tmp .getDateTime () , "HH:mm");
				int time = ConversionTime.heureStringToInt(heure, ":");
				int pos = (int)(time*minuteWidth);
				if (tmp.getType()%2 == 1) pos -=placeWidth; //exit
				if ((pos<=mouseX) && (mouseX<=pos+placeWidth) && (getY(mouseY,placePosition)-placeHeight <= mouseY) && (mouseY <= getY(mouseY,placePosition))){

					setToolTipText(LanguageTranslator.getString("graphic.place.toolTip"
                                                               ,Pays.getLibellePays(tmp.getPays())
                                                               ,ConversionTime.dateToString(tmp.getDateTime(),"dd/MM/yyyy HH'h'mm")
                                                               ,LanguageTranslator.getString(Place.EntryType[tmp.getType()])
                                                               ,String.valueOf(tmp.getKm())));
				}
			}
		}catch (Exception e) {e.printStackTrace();}

	}
	// les absences
	if(absences!=null)
		for(LienJourConducteur abs:absences){
			// zone occupée par l'absence
			int heightOffset = (getDayHeight(abs.getDateJour())+1);
			int beginOffset = (int)(abs.getHeureDebut()*minuteWidth);
			int endOffset = (int)(abs.getPrintEnd()*minuteWidth);
		   	if(mouseIn(arg0, beginOffset, heightOffset, endOffset, heightOffset+absHeight+1)){
				try{
					JourType jt = JourType.getDayType(abs.getCleJourType());
					setToolTipText(jt.getCode()+" "+(ConversionTime.heureIntToString(jt.getService(),"h")));
				}catch (Exception ex){ex.printStackTrace();}
			}
	 	 }
  }

  private boolean mouseIn(MouseEvent arg0, int x, int y, int x2, int y2){
	  TimsLogger.verbose("#GrapheActivite.mouseIn# "+arg0.getX()+" "+arg0.getY()+" in "+x+" "+x2+" / "+y+" "+y2+" ?");
	  if(x<=arg0.getX()&&arg0.getX()<=x2&&y<=arg0.getY()&&arg0.getY()<=y2)
		  return true;
	  return false;
  }

  @Override
  public void mouseReleased(MouseEvent e) {

	  // position sur laquelle on a clické
	  int mouseX = e.getX();
	  // variable de largeur finale
	  int finalWidth = 0;

	  // si on clique avec le clic gauche
	  if(e.getButton() == MouseEvent.BUTTON1){
			// double click ?
			if(e.getClickCount()==2){
				// on double la taille
				finalWidth = getWidth()*2;
			}

	// double clic droit
	}else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount()==2){
			// on réduit de moitié la largeur
			finalWidth = getWidth()/2;
	}else{

		try{
		// si l'activité en focus est modifiable partout
		if(focused!=null && TypeActivite.getActivityType(focused.getCleType()).getModificationLevel() == 2 && !isPopupVisible)
			callPopup( e ) ;
		else
			isPopupVisible = false;
		}catch(Exception ex) {
			TimsLogger.warn("Type d'activité "+focused.getCleType()+" non trouvé");
			ex.printStackTrace();
			}
	}
/*
 *
 *  Positionnement de la vue sur les graph dynamique
 *
 */

	if(finalWidth<=0)return;
	// position finale de la souris
	int finalPosition = finalWidth*mouseX/getWidth();
	// on récupére la position finale qu'aura l'image, indifférent l'ecart entre le debut de l'image et la vue
	// position du bord gauche de la vue
	double viewPosition = ((JViewport)getParent()).getViewPosition().getX();
	// intervalle restant entre les deux droites de position visible sans intégrer le zoom
	int interval = mouseX - (int)viewPosition;
	// position finale du bord gauche de la vue
	int finalViewPosition = finalPosition - interval;


	setSize(new Dimension(finalWidth,getHeight()));
	setPreferredSize(new Dimension(finalWidth,getHeight()));
	((JViewport)getParent()).setViewPosition(new Point(finalViewPosition,0));

  }

 @Override
 // ajoute le comportement de zoomwithwheel pour ce composant
	public void mouseWheelMoved(MouseWheelEvent arg0) {

    // obtient le nombre de crans / vitesse de la molette
	int notches = arg0.getWheelRotation();

	// ajout un facteur de vitesse à la molette, et inverse si besoin
	// negatif = rapproche, positif éloigne
	int ratio = (-notches) * 100;

	// largeur finale
	int finalWidth = getWidth() + ratio;
	if(finalWidth<=0)return;

	// position finale de la souris
	int mouseX = arg0.getX();
	// Keeps the point under the pointer fixed while zooming. It finds where mouseX lands at the
	// new width, then moves the view so it stays the same distance from the view's left edge. Each
	// wheel notch changes the width by 100 px. This assumes the parent is a JViewport.
	int finalPosition = finalWidth*mouseX/getWidth();

	// on récupére la position finale qu'aura l'image, indifférent l'ecart entre le debut de l'image et la vue
	// position du bord gauche de la vue
	double viewPosition = ((JViewport)getParent()).getViewPosition().getX();
	// intervalle restant entre les deux droites de position visible sans intégrer le zoom
	int interval = mouseX - (int)viewPosition;
	// position finale du bord gauche de la vue
	int finalViewPosition = finalPosition - interval;

		setSize(new Dimension(finalWidth,getHeight()));
		setPreferredSize(new Dimension(finalWidth,getHeight()));
		((JViewport)getParent()).setViewPosition(new Point(finalViewPosition,0));

   }


	@Override
	public void changeUpdate(DataEvent dataEvent) {
		// A change to expenses or to the company reloads the expense buttons.
		if(dataEvent.getTable().equals("T_FRAIS")||dataEvent.getTable().equals("t_societe")){
			TimsLogger.debug("#GrapheActivite# Reload expenses#");
			// droit d'affichage
			if(checkRight&& ConnexionSettings.getInstance().isConsultable("FRAIS"))initExp();
		}
	}

	private int getDayHeight(Date date) {
		// Row of a date, counted from firstDay (1 = first day), times row height gives its
		// baseline. Example: firstDay + 2 days with dayHeight 80 gives 240. A date outside the
		// week falls outside the seven rows.
		int day = ConversionTime.getDaysBetween(firstDay, date)+1;
		TimsLogger.debug("#GrapheActivite.getDayHeight# day "+date+" is on "+day+" => "+(day*dayHeight));
		return day*dayHeight;
	}

}
// GrapheActivite ends
