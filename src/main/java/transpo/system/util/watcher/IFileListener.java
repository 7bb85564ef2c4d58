/*
 * Marker subtype of IResourceListener for file watchers; it adds no methods.
 */
package transpo.system.util.watcher;

public interface IFileListener extends IResourceListener {}
