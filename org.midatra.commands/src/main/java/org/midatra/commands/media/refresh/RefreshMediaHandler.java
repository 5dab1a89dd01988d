package org.midatra.commands.media.refresh;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.midatra.libraries.IMedia;
import org.midatra.utils.PlatformUtils;

/**
 * Handler de rafraichissement des MEDIA
 */
public class RefreshMediaHandler extends AbstractHandler
{

  Logger logger = Logger.getLogger(RefreshMediaHandler.class);

  /**
   * Execution de la commande de rafraichissement
   * @param event
   * @return
   * @throws ExecutionException
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // Recuperation des media selectionnes
    List<IMedia> lst = PlatformUtils.getSelectedMedia(event);
    // A missing or empty selection does nothing.
    if (lst == null || lst.size() <= 0) return null;

    for (int k = 0; k < lst.size(); k++)
    {
      // Media are refreshed one after another on the calling thread.
      lst.get(k).refresh();
    }
    return null;
  }
}
