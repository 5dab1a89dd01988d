package org.midatra.commands.media.show;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.midatra.libraries.IMedia;
import org.midatra.utils.PlatformUtils;

/**
 * Handler d'affichage des fichiers des MEDIA
 */
public class ShowMediaHandler extends AbstractHandler
{

  Logger logger = Logger.getLogger(ShowMediaHandler.class);

  /**
   * Execution de la commande d'affichage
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
      // Each medium's file is shown by its absolute path, one call per medium.
      PlatformUtils.showFile(lst.get(k).getAbsolutePath());
    }
    return null;
  }
}
