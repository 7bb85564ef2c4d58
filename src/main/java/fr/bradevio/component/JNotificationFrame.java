package fr.bradevio.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Fonctions;

/**
 * Frame de notification du type informatif
 *
 */
public class JNotificationFrame extends JFrame implements MouseListener, ActionListener
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Liste des fênetres créees de notification
	 */
	private static Vector<JNotificationFrame> frameList = new Vector<JNotificationFrame>();

	/**
	 * Resolution de l'écran (pour positionnement de la notification)
	 */
	private final static Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * Insets (valeur à retirer de la taille de l'écran affiche)
	 */
	private final static Insets	INSETS = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
	
	/**
	 * Position par défaut de l'emplacement de la notification (en bas à droite)
	 */
	public static final Corner DEFAULT_CORNER = Corner.BOTTOM_RIGHT;
	
	/**
	 * Vitesse par defaut
	 */
	public static final int DEFAULT_SPEED = 30;
	
	/**
	 * Pas en pixel de la vitesse d'animation (défaut)
	 */
	public static final int DEFAULT_MOVE = 8;
	
	/**
	 * Constante d'affichage de notification
	 */
	private static final int SHOW_NOTIFICATION = 0;
	
	/**
	 * Constante de masquage de notification
	 */
	private static final int HIDE_NOTIFICATION = 1;
	
	/**
	 * Taille en pixel de la hauteur d'un message
	 */
	private static final int MESSAGE_HEIGHT = 50;
	
	/**
	 * Corner de la position du frame
	 */
	private Corner corner;

	/**
	 * Taille de la fenetre
	 */
	private Dimension defaultWindowSize = null;
	
	/**
	 * Vecteur des messages
	 */
	private Vector<NotificationMessage> messages = new Vector<NotificationMessage>();

	/**
	 * Vitesse à affecter des notification
	 */
	private int speed;

	/**
	 * Durée de l'affichage de la notification
	 */
	private volatile int duration = 3;
	
	/**
	 * Le frame glisse-t-il à son masquage ?
	 */
	private boolean slide = true;

	/**
	 * Le frame est-il encore en cours d'affiche
	 */
	private volatile boolean isShowing = false;
	
	/**
	 * Le frame est-il en cours d'effacement
	 */
	private volatile boolean isHiding = false;

	/**
	 * Numéro du dernier affichage lancé (seul son compte à rebours est actif)
	 */
	private volatile int showId = 0;
	
	/**
	 * Panel principal
	 */
	private JPanel panel;
	
	/**
	 * Si la souris entre sur le panneau, permet de bloquer le compte à rebour de la validité de la notification
	 */
	private volatile boolean mouseOn = false;
	
	/**
	 * Méthode statique de retour de JNotification
	 * @param corner corner du JNotification
	 * @return la JNitification correspondante
	 */
	public static JNotificationFrame getFrame(JNotificationFrame.Corner corner)
	{
		// Keeps one frame per corner: an existing frame for that corner is reused, otherwise one
		// is created and remembered.
		for(JNotificationFrame frame : frameList)
		{
			if(frame.getCorner() == corner) return frame;
		}
		JNotificationFrame newFrame = new JNotificationFrame(corner);
		frameList.add(newFrame);
		return newFrame;
	}
	
	/**
	 * Constructeur par défaut
	 */
	public JNotificationFrame()
	{
		this(DEFAULT_CORNER, DEFAULT_SPEED);
	}

	/**
	 * Constructeur
	 * @param corner Corner
	 */
	public JNotificationFrame(Corner corner)
	{
		this(corner, DEFAULT_SPEED);
	}

	/**
	 * Constructeur ave paramètres
	 * @param corner Corner par défaut de positionnement du JFrame
	 * @param speed Vitesse d'animation
	 */
	public JNotificationFrame(Corner corner, int speed)
	{
		// Must run before setSize: setCorner calls setDefaultLocation, which reads getSize() to
		// place the window.
		setCorner(corner);
		// setDefaultLocation is called again at the end of the constructor, because the first
		// placement happened before this size was applied.
		setSize(getDefaultWindowSize());

		setAlwaysOnTop(true);
		setResizable(false);
		setUndecorated(true);

		panel = new JPanel(new GridBagLayout());
		JScrollPane jsp = new JScrollPane(panel);
		jsp.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED, new Color(0, 0, 0), null, null, null), new BevelBorder(BevelBorder.LOWERED, new Color(0, 0, 0), null, null, null)));
		// The vertical bar is always shown so that adding messages does not change the content
		// width.
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(jsp, BorderLayout.CENTER);

		setSpeed(speed);
		
		// The listener is on the inner panel, so hovering over it stops the display countdown.
		panel.addMouseListener(this);
		setDefaultLocation();
	}

	/**
	 * Continue à afficher la notification ?
	 * @param corner position du frame
	 * @return continue à afficher ?
	 */
	private boolean continueShowingNotification(Corner corner)
	{
		boolean continueToShow = true;

		final int currentY = getBounds().y;

		switch (corner)
		{
			case TOP_RIGHT :
			case TOP_LEFT :
				if (currentY >= 0)
				{
					continueToShow = false;
				}
				break;
			case BOTTOM_RIGHT :
			case BOTTOM_LEFT :
				// The window stops rising once its top reaches the screen height minus the tray
				// height, the window height and the bottom inset, so it sits just above that area.
				if (currentY <= (SCREEN_SIZE.height - MainFrameTransport.getInstance().getTrayHeight()) - getSize().height - INSETS.bottom)
				{
					continueToShow = false;
				}
				break;
		}
		return continueToShow;
	}

	/**
	 * Lance l'affiche en prenant en compte le temps d'affichage passé
	 * @param duration durée d'affichage en secondes
	 */
	public synchronized void showNotification(int duration)
	{
		// When apiMode is 1 nothing is shown at all.
		if(Transport.apiMode == 1)
		{
			TimsLogger.debug("#JNotificationFrame.showNotification# Attempt to show notification in apiMode");
			return;
		}
		if (isVisible())
		{
		}
		// Sets the number of seconds before the frame hides itself; a value of 0 or less means it
		// is not hidden automatically.
		this.setDuration(duration);
		showNotification();
	}
	
	/**
	 * lance l'affichage du panneau (attente si le panneau est en train d'etre caché ou affiché)
	 */
	public synchronized void showNotification()
	{
		final int myId = ++showId;
		new Thread()
		{
			public void run()
			{
				// Waits, checking once per second, until a running hide is finished, so that the
				// two animations never move the window at the same time.
				while (isHiding)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						
					}
				}
				TimsLogger.debug("isShowing");
				// While isShowing is true, hideNotification does nothing, so a hide requested
				// during the slide-in is ignored.
				isShowing = true;
				setVisible(true);

				final Corner corner = getCorner();

				while (continueShowingNotification(corner))
				{
					TimsLogger.debug("show");
					try
					{
						// speed is the delay in milliseconds between steps of DEFAULT_MOVE pixels.
						// Example: with speed 30 and step 8, the window moves about 267 px per
						// second.
						Thread.sleep(speed);
						moveNotificationWindow(SHOW_NOTIFICATION);
					}
					catch (InterruptedException e)
					{
						
					}
				}
				
				isShowing = false;
				
				if(duration > 0)
				{
					while (duration > 0 && myId == showId)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							
						}
						// The countdown is frozen while the mouse is over the panel, so the frame
						// stays up as long as the user hovers.
						if(!mouseOn && myId == showId) duration--;
					}
					if (myId == showId) hideNotification(slide);
				}
			}
		}.start();
	}

	/**
	 * Continue à cacher la notification
	 * @param corner Corner
	 * @return boolean
	 */
	private boolean continueHidingNotification(Corner corner)
	{
		boolean continueToHide = true;
		final int current_Y = getBounds().y;

		switch (corner)
		{
			case TOP_RIGHT :
			case TOP_LEFT :
				// The top-corner slide-out ends when the window is fully above the screen, at y <=
				// -height.
				if (current_Y <= -getSize().height)
				{
					continueToHide = false;
				}
				break;
			case BOTTOM_RIGHT :
			case BOTTOM_LEFT :
				if (current_Y >= SCREEN_SIZE.height)
				{
					continueToHide = false;
				}
				break;
		}
		return continueToHide;
	}

	/**
	 * Lance le masquage de la fenêtre (à la vitesse initiale)
	 */
	public synchronized void hideNotification()
	{
		hideNotification(slide);
	}

	/**
	 * Lance le masquage de la fenêtre avec défilement ?
	 * @param slide défilement ?
	 */
	public synchronized void hideNotification(final boolean slide)
	{
		// A duration of -1 keeps the frame on screen: hide requests are ignored.
		if (!isVisible() || duration == -1)
		{
			return;
		}

		new Thread()
		{
			public void run()
			{
				// This check happens inside the new thread, so a hide that arrives during the
				// slide-in is dropped, not delayed.
				if (isShowing)
				{
					return;
				}
				isHiding = true;

				if (slide)
				{
					final Corner corner = getCorner();

					while (continueHidingNotification(corner))
					{
						try
						{
							Thread.sleep(speed);
						}
						catch (InterruptedException e)
						{
							
						}
						moveNotificationWindow(HIDE_NOTIFICATION);
					}
				}

				isHiding = false;
				// Each show calls setVisible(true) again, so the frame returned by getFrame can
				// still be shown after this dispose.
				dispose();
			}
		}.start();
	}

	/**
	 * Déplace l'affichage du panneau
	 * @param showOrHide Affiche ou Masque
	 */
	private void moveNotificationWindow(int showOrHide)
	{
		Corner corner = getCorner();
		if (corner == null)
		{
			throw new NullPointerException("Corner cannot be null !!!");
		}

		final Rectangle bounds = getBounds();

		int dy = DEFAULT_MOVE;

		switch (corner)
		{
			case TOP_RIGHT :
			case TOP_LEFT :
				if (showOrHide == HIDE_NOTIFICATION)
					dy = -dy;
				bounds.y += dy;
				break;
			case BOTTOM_RIGHT :
			case BOTTOM_LEFT :
				if (showOrHide == SHOW_NOTIFICATION)
					dy = -dy;
				bounds.y += dy;
				break;
			// Cannot be reached with the four enum values. The local variable it assigns does not
			// change the field, so the recursive call would see the same corner.
			default:
				corner = DEFAULT_CORNER;
				moveNotificationWindow(showOrHide);
				break;
		}

		setBounds(bounds);
	}

	/**
	 * définit l'emplacement (position) du panneau sur l'écran
	 */
	private void setDefaultLocation()
	{
		Corner corner = getCorner();
		if (corner == null)
		{
			throw new NullPointerException("Corner cannot be null !!!");
		}

		int x = 0;
		int y = 0;

		final Dimension windowSize = getSize();

		switch (corner)
		{
			case TOP_RIGHT :
				// The window starts just outside the visible screen (above it or below the inset)
				// and slides in from there.
				x = (SCREEN_SIZE.width - windowSize.width) - INSETS.bottom;
				y = -windowSize.height;
				break;
			case TOP_LEFT :
				x = 0;
				y = -windowSize.height;
				break;
			case BOTTOM_RIGHT :
				x = SCREEN_SIZE.width - windowSize.width;
				y = SCREEN_SIZE.height - INSETS.bottom;
				break;
			case BOTTOM_LEFT :
				x = 0;
				y = SCREEN_SIZE.height - INSETS.bottom;
				break;
			default:
				corner = DEFAULT_CORNER;
				setDefaultLocation();
				break;
		}

		setLocation(x, y);
	}

	/**
	 * défini l'emplacement du corner
	 * @param corner Corner
	 */
	public void setCorner(Corner corner)
	{
		this.corner = corner;
		setDefaultLocation();
	}

	/**
	 * récupère l'emplacement du corner
	 * @return Corner
	 */
	public Corner getCorner()
	{
		return corner;
	}

	/**
	 * récupère la taille par défaut du panneau de notification
	 * @return Dimension
	 */
	public Dimension getDefaultWindowSize()
	{
		if (defaultWindowSize == null)
		{
			// Example: for a 1080 px high screen, height is 135, so 135/50 + 1 = 3 messages,
			// giving a window 150 px tall and screen width/3 + 100 px wide.
			final int height = SCREEN_SIZE.height / 8;
			final int visibleMessages = (height / MESSAGE_HEIGHT) + 1;

			defaultWindowSize = new Dimension(SCREEN_SIZE.width / 3 + 100, visibleMessages * MESSAGE_HEIGHT);
		}

		return defaultWindowSize;
	}

	/**
	 * défini la taille du panneau de notification
	 * @param defaultWindowSize Dimension
	 */
	public void setDefaultWindowSize(Dimension defaultWindowSize)
	{
		this.defaultWindowSize = defaultWindowSize;
	}
	
	/**
	 * ajout d'un string en contenu de message
	 * @param title contenu string
	 * @return panneau contenant le texte
	 */
	public NotificationMessage addMessage(String title)
	{
		NotificationMessage toAdd = new NotificationMessage(title);
		return addMessage(toAdd);
	}

	/**
	 * Ajout d'un label en contenu de message
	 * @param message label
	 * @return panneau contenant le texte
	 */
	public NotificationMessage addMessage(JLabel message)
	{
		NotificationMessage toAdd = new NotificationMessage(message);
		return addMessage(toAdd);
	}

	/**
	 * ajout d'un string en contenu de message et d'une icone
	 * @param title message
	 * @param icon icône
	 * @return panneau du message
	 */
	public NotificationMessage addMessage(String title, Icon icon)
	{
		NotificationMessage toAdd = new NotificationMessage(title, null, icon);
		return addMessage(toAdd);
	}

	/**
	 * Ajoute un message composite
	 * @param title titre du message
	 * @param message contenu du message (sous forme JComponent)
	 * @param icon icône du message
	 * @return panneau du message 
	 */
	public NotificationMessage addMessage(String title, JComponent message, Icon icon)
	{
		NotificationMessage toAdd = new NotificationMessage(title, message, icon);
		return addMessage(toAdd);
	}
	
	/**
	 * Ajout d'un message std sous forme de panneau
	 * @param toAdd message sous forme de panneau
	 * @return le panneau ajouté (panneau préparé)
	 */
	private NotificationMessage addMessage(NotificationMessage toAdd)
	{
		int msgCount = messages.size();
		if (msgCount > 0)
		{
			// disables the last
			messages.get(msgCount-1).setEnabled(false);
		}
		final GridBagConstraints gcb = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST, new Insets(2, 5, 2, 5));

		messages.add(toAdd);

		// Every existing component is moved down one row so that the new message can take row 0 at
		// the top.
		for (Component comp : panel.getComponents())
		{
			final GridBagLayout gbl = (GridBagLayout) panel.getLayout();
			final GridBagConstraints gcbo = gbl.getConstraints(comp);

			gcbo.gridy++;
			gbl.setConstraints(comp, gcbo);
		}

		panel.add(toAdd, gcb);
		panel.repaint();
		return toAdd;
	}
	
	/**
	 * Récupère le dernier message affiché 
	 * @return le dernier message affiché
	 */
	public String getMessage()
	{
		// Throws if no message has been added yet.
		return messages.get(messages.size()-1).getText();
	}
	
	/**
	 * défini la vitesse du frame
	 * @param speed vitesse
	 */
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

	/**
	 * récupère la vitesse du frame
	 * @return vitesse de défilement ou d'affichage du frame
	 */
	public int getSpeed()
	{
		return speed;
	}

	/**
	 * défini la durée d'affichage du frame
	 * @param duration durée d'affichage (en seconde)
	 */
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * récupère la durée d'affichage du frame
	 * @return durée d'affichage
	 */
	public int getDuration()
	{
		return duration;
	}

	/**
	 * Point d'entrée de test de la classe
	 * @param args arguments
	 */
	public static void main(String[] args)
	{
		JNotificationFrame w1 = new JNotificationFrame(Corner.BOTTOM_RIGHT);
		w1.addMessage("I use transparency !");	
		w1.showNotification(5);
	}

	public enum Corner
	{
		TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		TimsLogger.debug("mouseEntered");
		mouseOn = true;
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		TimsLogger.debug("mouseExited");
		mouseOn = false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
	}
	
	/**
	 * Classe de définition de message (panel)
	 */
	public class NotificationMessage extends JPanel
	{
		private JLabel title = null;
		private JComponent content = null;
		
		/**
		 * Constructeur prenant en paramètre l'ensemble des éléments du label
		 * @param sTitle titre sous form string
		 * @param content contenu
		 * @param icon icone du panneau
		 */
		public NotificationMessage(String sTitle, JComponent content, Icon icon)
		{
			title = new JLabel(sTitle, icon, JLabel.LEADING);
			this.content = content;
			initialize();
		}

		/**
		 * Cosntructeur à partir de JLabel
		 * @param title titre sous forme label
		 * @param content contenu
		 */
		public NotificationMessage(JLabel title, JComponent content)
		{
			this.title = title;
			this.content = content;
			initialize();
		}

		/**
		 * Constructeur principal à partir de string
		 * @param title titre sous forme string
		 */
		public NotificationMessage(String title)
		{
			this(title,null,null);
		}

		/**
		 * Constructeur à par tir du titre en string et du contenu panneau
		 * @param title titre sous forme string
		 * @param content contenu panneau
		 */
		public NotificationMessage(String title, JComponent content)
		{
			this(title,content,null);
		}
		
		/**
		 * Constructeur à partir d'un label
		 * @param message le label du message
		 */
		public NotificationMessage(JLabel message)
		{
			this(message.getText(),null,message.getIcon());
		}
		
		/**
		 * recuperation du texte du message
		 * @return texte du message
		 */
		public String getText()
		{
			return title.getText();
		}
		
		/**
		 * Mise à jour du titre du message
		 * @param text texte du titre
		 */
		public void setTitle(String text)
		{
			title.setText(text);
			repaint();
		}

		/**
		 * Récupération du contenu du message
		 * @return contenu du message
		 */
		public JComponent getContent()
		{
			return content;
		}

		/**
		 * Mise à jour du contenu du message
		 * @param content contenu du message
		 */
		public void setContent(JComponent content)
		{
			this.content = content;
			repaint();
		}

		/**
		 * Changement de l'icone du message
		 * @param icon icone
		 */
		public void setIcon(Icon icon)
		{
			title.setIcon(icon);
			repaint();
		}
				
		/**
		 * Initialisation du contenu du panneau
		 */
		public void initialize()
		{
			// A width of 0 lets the layout's HORIZONTAL fill decide the width; the height is fixed
			// at MESSAGE_HEIGHT.
			setMaximumSize(new Dimension(0,MESSAGE_HEIGHT));
			setMinimumSize(new Dimension(0,MESSAGE_HEIGHT));
			setPreferredSize(new Dimension(0,MESSAGE_HEIGHT));
			setSize(new Dimension(0,MESSAGE_HEIGHT));
			setLayout(new BorderLayout(5,5));
			add(title,BorderLayout.NORTH);
			add(new JSeparator(),BorderLayout.SOUTH);
			if(content != null) add(content,BorderLayout.CENTER);
		}
		
		/**
		 * Surchage de la méthode pour y ajouter l'aspect disabled
		 * en plus de la déactivatation complete du message
		 * @see javax.swing.JComponent#setEnabled(boolean)
		 */
		public void setEnabled(boolean enabled)
		{
			// Both children are always disabled, whatever the argument, so a message cannot be
			// re-enabled through this method.
			title.setEnabled(false);
			if(content != null) content.setEnabled(false);
			super.setEnabled(enabled);
		}
	}
}
