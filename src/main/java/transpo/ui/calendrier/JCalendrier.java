package transpo.ui.calendrier;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

/**
 * Calendrier
 * Documentation : The <code>JCalendrier</code> Class allow to display a personalized
 * 			   calendar.
 * 			   To display the calendar to a given point on screen you have 
 * 			   to use the static method <code>affiche(Point point)</code>
 *             <code>affiche</code> will call the <code>getInstance</code>
 *             method. This method output the unique instance of 
 *             CalendrierCadre to the progam
 *             To know if the date have been updated, call the static 
 *             <code>clicked</code> method. This method return true if 
 *             then are a new date selected
 *             The static <code>getDate</code> method return date in string format.
 *             WARNING : when <code>getDate</code> will be called, the 
 *             internal variable who contain the boolean will be set to false
 *             until the next user selection.
 */
public class JCalendrier {

    // --------------------------------------------------
    // Definitions
    // --------------------------------------------------
    /**
     * CalendrierCadre Frame
     */
    private static CalendrierCadre frame = null;


    /**
     * Flag de decoration
     */
    boolean packFrame = false;

    // --------------------------------------------------
    // Methodes
    // --------------------------------------------------
    /**
     * Next date selected
     * @return the date in string format
     */
    public static String getDate() {
        // Reading the date consumes the selection flag, so clicked() returns false until the next
        // selection.
        frame.cliq = false;
        return frame.getSelected();
    }

    /**
     * Output the unique instance of CalendrierCadre
     * @return the instance
     */
    public static CalendrierCadre getInstance() {
        // A single dialog is kept for the whole program and reused on each display. Its Calendrier
        // keeps the month last navigated to.
        if (frame == null) {
            frame = new CalendrierCadre(MainFrameTransport.getInstance());
        }
        return frame;
    }

    /**
     * Display the CalendrierCadre to a given point
     * @param point the point on screen to place the CalendrierCadre
     */
    public static void affiche(Point point) {
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;

        Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration());
        int height = Toolkit.getDefaultToolkit().getScreenSize().height - scnMax.bottom;

        // 184 and 210 are the dialog's width and height. The dialog is shifted left or up so it
        // stays inside the screen, excluding the bottom inset (for example a taskbar). The
        // caller's Point is modified in place.
        if (point.x + 184 > width) {
            point.x = width - 184;
        }

        if (point.y + 210 > height) {
            point.y = height - 210;
        }
        getInstance().setLocation(point);
        // The dialog is modal, so setVisible blocks until a selection, a cancel or a dispose.
        // Afterwards clicked() and getDate() give the result.
        getInstance().setVisible(true);

    }
    
    /**
	 * Display the CalendrierCadre to a given point
	 * @param invoker the component the point is relative to
	 * @param point the point, relative to the invoker, to place the CalendrierCadre
	 */
	public static void affiche(Component invoker, Point point) {
		
		Point invokerPoint = invoker.getLocationOnScreen();

		// Converts the invoker-relative point to screen coordinates before the same edge clamping
		// as affiche(Point).
		Point position = new Point((int) (point.getX() + invokerPoint.getX()), (int) (point.getY() + invokerPoint.getY()));

		
		TimsLogger.debug("invoker posititon " + invokerPoint + " click position " + point + "final position " + position );
		
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;

		Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(
				GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getDefaultScreenDevice().getDefaultConfiguration());
		int height = Toolkit.getDefaultToolkit().getScreenSize().height - scnMax.bottom;

		if (position.x + 184 > width) {
			position.x = width - 184;
		}

		if (position.y + 210 > height) {
			position.y = height - 210;
		}
		getInstance().setLocation(position);
		getInstance().setVisible(true);

	}

    /**
     * Returns an indication of the nature of date update
     * (i.e. if its user selection or cancel operation)
     * @return true if date have been updated otherwise false
     */
    public static boolean clicked()
    {
    	// Throws a NullPointerException if called before any affiche or getInstance call has
    	// created the dialog.
    	return frame.cliq;
    }
}
