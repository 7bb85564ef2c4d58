package transpo.system.ui.views.scan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogCalibration extends JDialog implements MouseMotionListener {
  /**
   * Speed Tracking Enabled
   */
  private boolean speedEnabled = System.getProperty("scan.speed", "0").equals("1");
  /**
   * BufferedImage sur laquelle s'applique les calibrations
   */
  private Image backGround = null;
  /**
   * JScrollPane
   */
  private JScrollPane jsp = null;
  /**
   * JMarkedLabel
   */
  private JMarkedLabel picture = null;
  /**
   * Liste des points cliques
   */
  private Vector<Point> pt = null;
  private Vector<Integer> speed = null;
  /**
   * Boutons d'action
   */
  private JButton btnEnregistrer, btnValider, btnQuitter, btnAnnuler;
  /**
   * Position actuelle
   */
  private int[][] position = null;

  /**
   * Constructeur
   * 
   * @param pere
   *          : Pere de la boite de dialogue (obligatoire)
   * @param backGround
   */
  public DialogCalibration(JDialog pere, Image backGround) {
    super(pere);

    this.backGround = backGround;
    setTitle(LanguageTranslator.getString("calibration.title"));

    if (speedEnabled) {
      // The larger size leaves room for the 640-pixel speed circle.
      setSize(755, 810);
    } else {
      setSize(530, 585);
    }
    setLocationRelativeTo(getParent());
    setResizable(false);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(getJsp(), BorderLayout.CENTER);
    getContentPane().add(getPnlBtn(), BorderLayout.SOUTH);

    setVisible(true);

    // Positions must be loaded before setPosition indexes into them; the dialog is already visible
    // here, so the viewport moves while the user watches.
    position = loadLastPosition();
    setPosition(0);

    // The number shown is 1-based: with no points recorded yet, it asks for position 1.
    JOptionPane.showMessageDialog(this,
            LanguageTranslator.getString("calibration.position", String.valueOf(getPt().size() + 1)));

  }

  /**
   * Fonction qui retourne le panneau de boutons
   * 
   * @return btn : {@link JPanel}
   */
  public JPanel getPnlBtn() {
    JPanel btn = new JPanel();

    btn.add(getBtnEnregistrer());
    btn.add(getBtnValider());
    btn.add(getBtnAnnuler());
    btn.add(getBtnQuitter());

    return btn;

  }

  /**
   * Bouton enregistrer
   * 
   * @return btnEnregistrer : {@link JButton}
   */
  public JButton getBtnEnregistrer() {
    if (btnEnregistrer == null) {

      btnEnregistrer = new JButton(LanguageTranslator.getString("button.save"));

      btnEnregistrer.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {

          next(getJsp().getViewport().getViewPosition(), getPicture().getAdjustSpeedCircleSize());
        }
      });
    }
    return btnEnregistrer;
  }

  /**
   * Bouton valider
   * 
   * @return btnValider : {@link JButton}
   */
  public JButton getBtnValider() {
    if (btnValider == null) {

      btnValider = new JButton(LanguageTranslator.getString("button.valid"));

      btnValider.setEnabled(false);
      btnValider.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          savePosition();
          dispose();
        }
      });
    }
    return btnValider;
  }

  /**
   * Bouton annauler
   * 
   * @return btnAnnuler : {@link JButton}
   */
  public JButton getBtnAnnuler() {
    if (btnAnnuler == null) {

      btnAnnuler = new JButton(LanguageTranslator.getString("button.erase"));

      btnAnnuler.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          back();
        }
      });
    }
    return btnAnnuler;
  }

  /**
   * Bouton quitter
   * 
   * @return btnQuitter : {@link JButton}
   */
  public JButton getBtnQuitter() {
    if (btnQuitter == null) {

      btnQuitter = new JButton(LanguageTranslator.getString("button.quit"));

      btnQuitter.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          dispose();
        }
      });
    }
    return btnQuitter;
  }

  /**
   * JScrollPane contenant la picture.
   * 
   * @return jsp : {@link JScrollPane}
   */
  public JScrollPane getJsp() {
    if (jsp == null) {

      jsp = new JScrollPane();
      jsp.setViewportView(getPicture());
      jsp.setMaximumSize(new Dimension(500, 500));
      jsp.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
        public void adjustmentValueChanged(AdjustmentEvent e) {
          // Each scroll recentres both circles on the new visible area.
          getPicture().setOval(jsp.getViewport().getViewPosition());
        }
      });
      jsp.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
        public void adjustmentValueChanged(AdjustmentEvent e) {
          getPicture().setOval(jsp.getViewport().getViewPosition());
        }
      });
    }
    return jsp;
  }

  /**
   * Redefinition de la classe JLabel pour permettre de tracer sur l'image.
   * 
   */
  public class JMarkedLabel extends JLabel {

    int x = 0;
    int y = 0;
    int xSpeed = 0;
    int ySpeed = 0;
    Point center = new Point(237, 237);
    int adjustSpeedCircleSize = 0;

    /**
     * Redefinition de paintComponant.
     */
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);

      // trace le cercle de référence
      g.setColor(Color.RED);
      g.drawOval(x, y, DialogScan.OPTIMIZED_ACTIVITY_CIRCLE_SIZE, DialogScan.OPTIMIZED_ACTIVITY_CIRCLE_SIZE);

      if (speedEnabled) {
        g.setColor(Color.GREEN);
        g.drawOval(xSpeed, ySpeed, DialogScan.OPTIMIZED_SPEED_CIRCLE_SIZE + adjustSpeedCircleSize, DialogScan.OPTIMIZED_SPEED_CIRCLE_SIZE + adjustSpeedCircleSize);
      }

    }

    /**
     * Set Le point de départ du dessin.
     * 
     * @param point
     */
    public void setOval(Point point) {
      // The circles are centred on the visible part of the image: viewport origin plus half of
      // DialogScan.OPTIMIZED_IMAGE_SIZE.
      center.setLocation(point);
      center.translate(DialogScan.OPTIMIZED_IMAGE_SIZE / 2, DialogScan.OPTIMIZED_IMAGE_SIZE / 2);
      // top-left corner of each circle's bounding box
      x = (int) center.getX() - 237;
      y = (int) center.getY() - 237;

      xSpeed = (int) center.getX() - 320 - adjustSpeedCircleSize / 2;
      ySpeed = (int) center.getY() - 320 - adjustSpeedCircleSize / 2;

      repaint();
    }

    public void decreaseCircleSize(int factor) {
      // The diameter changes by 2*factor while the corner moves by factor, so the circle stays
      // centred: factor 1 turns 640 into 638 with the corner moved by 1.
      adjustSpeedCircleSize -= 2 * factor;
      xSpeed += factor;
      ySpeed += factor;
      repaint();
      TimsLogger.debug(
              "adjust = " + adjustSpeedCircleSize + " " + xSpeed + " " + ySpeed + " " + x + " " + x);
    }

    public void increaseCircleSize(int factor) {
      adjustSpeedCircleSize += 2 * factor;
      xSpeed -= factor;
      ySpeed -= factor;
      repaint();
      TimsLogger.debug(
              "adjust = " + adjustSpeedCircleSize + " " + xSpeed + " " + ySpeed + " " + x + " " + x);
    }

    public int getAdjustSpeedCircleSize() {
      return adjustSpeedCircleSize;
    }

  }

  /**
   * Calcule la distance entre le point (x, y) et le centre des cercles.
   * 
   * @param x
   * @param y
   * @return rayon
   */
  public int getRayonFromXY(int x, int y) {

    int rayon = 0;
    int xCenter = (int) getPicture().center.getX();
    int yCenter = (int) getPicture().center.getY();
    // The angle uses yCenter - y because screen y grows downwards.
    double angle = Math.atan2(yCenter - y, x - xCenter);
    // A vertical offset has cos(angle) = 0, so that case takes the signed y difference instead of
    // dividing by zero.
    if (x == xCenter) {
      rayon = yCenter - y;
    } else {
      // Dividing the horizontal offset by cos(angle) gives the straight-line distance: offset (3,
      // 4) gives 5.
      rayon = (int) Math.abs(Math.round((x - xCenter) / Math.cos(angle)));
    }

    return rayon;
  }

  /**
   * Panel contenant l'image sur laquelle tracer les cercles
   * 
   * @return picture : {@link JMarkedLabel}
   */
  public JMarkedLabel getPicture() {
    // No label is created without a background image, and callers then get null.
    if (picture == null && backGround != null) {
      picture = new JMarkedLabel();
      picture.setAutoscrolls(true);
      picture.setIcon(new ImageIcon(backGround));

      // add rubber band for setting the speed circle size
      picture.addMouseMotionListener(this);
    }
    return picture;
  }

  /**
   * Fonction qui cree la liste des points et retourne
   * 
   * @return pt : {@link Vector}
   */
  public Vector<Point> getPt() {
    if (pt == null) {
      pt = new Vector();
    }

    return pt;
  }

  /**
   * Liste des valeurs d'ajustement du cercle de vitesse
   * 
   * @return speed : {@link Vector}
   */
  public Vector<Integer> getSpeed() {
    if (speed == null) {
      speed = new Vector<Integer>();
    }

    return speed;
  }

  /**
   * Fonction qui permets d'annuler la derniere position de calibration.
   */
  public void back() {

    if (getPt().size() != 0) {
      getPt().remove(getPt().size() - 1);
    }
    // Speed values are only recorded when speed tracking is on, so they are only removed then,
    // keeping both lists the same length.
    if (speedEnabled && getSpeed().size() != 0) {
      getSpeed().remove(getSpeed().size() - 1);
    }
    // After an undo fewer points remain than required, so saving is allowed again and validation
    // is blocked.
    getBtnEnregistrer().setEnabled(true);
    getBtnValider().setEnabled(false);
    JOptionPane.showMessageDialog(this,
            LanguageTranslator.getString("calibration.position", String.valueOf(getPt().size() + 1)));
  }

  /**
   * Enregistre la position actuelle, passer a la position de calibration suivante et demande le
   * point suivant.
   */
  public void next(Point clicked, int speedValue) {
    getPt().add(clicked);
    if (speedEnabled) {
      getSpeed().add(speedValue);
    }

    // 6 positions sans suivi de vitesse, 3 avec
    if ((!speedEnabled && getPt().size() == 6) || (speedEnabled && getPt().size() == 3)) {
      getBtnEnregistrer().setEnabled(false);
      getBtnValider().setEnabled(true);

      // The calibration ends after 6 points without speed tracking and after 3 with it; until then
      // the viewport moves to the next stored position, indexed by the count of points so far.
      JOptionPane.showMessageDialog(this, LanguageTranslator.getString("calibration.validate"));
    } else {
      setPosition(getPt().size());
      JOptionPane.showMessageDialog(this, LanguageTranslator.getString("calibration.position",
              String.valueOf(getPt().size() + 1)));
    }

  }

  /**
   * Fonction qui permets de sauvegarder les positions de calibration dans les preferences.
   */
  public void savePosition() {
    // Each point is written as ";x,y" and the leading ';' is dropped by substring(1), so three
    // points give "a,b;c,d;e,f". Called with no points, substring(1) on an empty string throws.
    String toWrite = "";
    for (int x = 0; x < getPt().size(); x++) {
      toWrite += ";" + (int) getPt().get(x).getX() + "," + (int) getPt().get(x).getY();
    }
    if (speedEnabled) {
      String sp = "";
      for (int x = 0; x < getSpeed().size(); x++) {
        sp += ";" + getSpeed().get(x);
      }

      // With speed tracking the points go under "IPS" and the circle adjustments under "SP", in
      // the same order, so entry i of each belongs to the same calibration step.
      Preferences.userRoot().node("TIMS").put("IPS", toWrite.substring(1));
      Preferences.userRoot().node("TIMS").put("SP", sp.substring(1));
    } else {
      Preferences.userRoot().node("TIMS").put("IP", toWrite.substring(1));
    }
  }

  /**
   * Fonction qui charge les dernieres positions connues.
   * 
   * @return parametresRecadrage: int[][]
   */
  public int[][] loadLastPosition() {
    // The key is "IPS" with speed tracking and "IP" without, matching what savePosition writes;
    // the defaults hold 3 and 6 "x,y" pairs, one per calibration step.
    return Fonctions.getCroppingParameters(
            Preferences.userRoot().node("TIMS").get("IP" + (speedEnabled ? "S" : ""),
                    speedEnabled ? "60,20;640,20;60,610" : "60,20;640,20;60,610;640,610;60,1220;640,1220"));
  }

  /**
   * Fonction qui positionne le label sur la position demandee.
   * 
   * @param disc
   */

  public void setPosition(int disc) {
    // disc is a step index from 0 up to the number of loaded positions minus one; a larger value
    // throws ArrayIndexOutOfBoundsException.
    TimsLogger
            .debug("#dialogCalibration.setPosition#" + position[disc][0] + " " + position[disc][1]);
    getJsp().getViewport().setViewPosition(
            new Point(position[disc][0], position[disc][1]));
  }

  Point lastDraggingPoint = null;

  /**
   * Each drag event compares the distance to the centre with the previous event's distance and
   * grows or shrinks the green circle by one step.
   */
  public void mouseDragged(MouseEvent e) {
    if (speedEnabled) {
      if (lastDraggingPoint == null) {
        lastDraggingPoint = e.getPoint();
      } else {

        int beginRayon = getRayonFromXY((int) lastDraggingPoint.getX(), (int) lastDraggingPoint.getY());
        int rayon = getRayonFromXY(e.getX(), e.getY());
        TimsLogger.debug("begin " + beginRayon + ", end " + rayon);

        if (beginRayon > rayon) {
          getPicture().decreaseCircleSize(1);
        } else {
          getPicture().increaseCircleSize(1);
        }

        lastDraggingPoint = e.getPoint();
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
    // A mouse move without a button held ends the drag, so the next drag starts a fresh reference
    // point instead of jumping from an old one.
    lastDraggingPoint = null;
  }

}
