/*
 * No-argument callback that fragments pass to setToolbarListener for the toolbar action.
 */
package co.zalretra.hamloodriver.listeners;

public interface ActionListener {
    public void onAction();
}
