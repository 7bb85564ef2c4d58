package fr.bradevio.component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import transpo.system.ui.ProgressBarIndetermine;

/**
 * Overwrite de la classe JTable muni d'une fenêtre de chargement à chaque fois qu'il est mis à jour
 */
public class JFriendlyLoadTable extends JTable implements FriendlyLoad
{
	/**
	 * Constructeur
	 */
	public JFriendlyLoadTable()
	{
		super();
	}

	/**
	 * Assigned only on the event thread inside loading(); updateStatus and loaded depend on
	 * loading() having been queued first.
	 */
	ProgressBarIndetermine pg = null;
	
	@Override
	public void loading()
	{
		// Building and showing the dialog is queued on the event dispatch thread because Swing
		// components are not thread-safe.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				pg = new ProgressBarIndetermine(null, "chargement", "chargement du tableau en cours");
				pg.setVisible(true);
			}
		});
	}

	/**
	 * Met à jour le status du chargement
	 * @param status chaine du status
	 */
	@Override
	public void updateStatus(final String status)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs after the loading() task, because invokeLater runs tasks in the order they
				// were queued.
				pg.setString(status);
			}
		});

	}

	@Override
	public void loaded()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				pg.dispose();
			}
		});
		
	}
}
