/*
 * Declares two no-argument methods, browseAide and showAPropo, for implementers.
 */
package transpo.system.core;

public interface Helpable 
{
	public void browseAide();
	public void showAPropo();
}
