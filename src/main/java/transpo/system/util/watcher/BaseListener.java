/*
 * Empty abstract base class with no members; FileListener extends it.
 */
package transpo.system.util.watcher;

public abstract class BaseListener {
}
