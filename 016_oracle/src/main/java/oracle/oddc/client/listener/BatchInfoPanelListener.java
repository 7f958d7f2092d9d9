package oracle.oddc.client.listener;

import java.util.EventListener;

/**
 * Events for BatchInfoPanelListener.
 */
public interface BatchInfoPanelListener extends EventListener {

  /**
   * Fired if any of the panel attributes have changed.
   */
  public void attributesChanged();
}
