package org.midatra.commands.media.launch;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.midatra.jobs.LaunchJob;
import org.midatra.libraries.IMedia;
import org.midatra.utils.PlatformUtils;

/**
 * Handler de lancement des MEDIA
 */
public class LaunchMediaHandler extends AbstractHandler
{

  Logger logger = Logger.getLogger(LaunchMediaHandler.class);

  /**
   * Execution de la commande de lancement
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

    // One job per medium, so each launch is scheduled on its own.
    for (int k = 0; k < lst.size(); k++)
    {
      new LaunchJob(lst.get(k)).schedule();
    }
    return null;
  }
}
