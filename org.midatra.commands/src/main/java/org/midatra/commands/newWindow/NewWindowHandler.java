/*
 * Opens another workbench window by creating the standard OPEN_NEW_WINDOW action for the active
 * window, running it once and disposing it.
 */
package org.midatra.commands.newWindow;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler de la commande nouvelle fenetre
 */
public class NewWindowHandler extends AbstractHandler
{
  Logger logger = Logger.getLogger(NewWindowHandler.class);

  /**
   * Methode d'execution de la commande
   * @param event
   * @return
   * @throws ExecutionException
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
    ActionFactory.IWorkbenchAction action = ActionFactory.OPEN_NEW_WINDOW.create(window);
    action.run();
    // The action is created on every call, so it is disposed right after running to release what
    // it holds on the window.
    action.dispose();
    return null;
  }

}
