/*
 * Lets a panel ask its host, which is Main here, to remove the panel it shows.
 */
package about;

/**
 * Implemented by the host activity of the panels that close themselves.
 */
public interface ButtonListener {
    void closePanel();
}
