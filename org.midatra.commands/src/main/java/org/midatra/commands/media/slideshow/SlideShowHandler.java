/*
 * Opens a slideshow viewer for the current selection, using the viewer named by an optional
 * parameter or the default one. When more than one media is selected, the viewer shows exactly
 * those. Otherwise, if a library is selected, it shows all media of the first selected library in
 * the page's sort order, starting at the selected media when there is one. In each case the viewer
 * is set up and opened later on the display thread through asyncExec. If a single media or nothing
 * is selected and no library is selected, nothing opens.
 */
package org.midatra.commands.media.slideshow;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.gui.viewers.IViewer;
import org.midatra.gui.viewers.ViewerFactory;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.context.ContextService;
import org.midatra.utils.MediaUtils;
import org.midatra.utils.PlatformUtils;

/**
 * Handler du diaporama des MEDIA
 */
public class SlideShowHandler extends AbstractHandler
{

  /**
   * Execution de la commande de diaporama
   * @param event
   * @return
   * @throws ExecutionException
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // A null id picks ViewerFactory.getDefaultViewer in both branches below.
    final String id = event.getParameter("org.midatra.commands.slidehow.id");
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    if (window != null)
    {
      final List<IMedia> finalMedia = PlatformUtils.getSelectedMedia(event);
      final List<ILibrary> selectedLibraries = PlatformUtils.getSelectedLibraries(event);
      // Computed before branching. In the library branch it is true only when exactly one media is
      // selected, because two or more take the first branch.
      final boolean mediaSelected = finalMedia != null && finalMedia.size() > 0;
      if (finalMedia != null && finalMedia.size() > 1)
      {
        // Runs later on the UI thread, so the runnable reads only the final locals captured here.
        Display.getDefault().asyncExec(new Runnable()
        {
          public void run()
          {
            IViewer viewer = null;
            if (id == null)
              viewer = ViewerFactory.getDefaultViewer();
            else
              viewer = ViewerFactory.getViewer(id);
            viewer.setMediaList(finalMedia);
            viewer.open();
          }
        });
      }
      else if (selectedLibraries != null && selectedLibraries.size() > 0)
      {
        // Affichage de toute la librairie
        int mediaOrder = ContextService.getInstance().getSort(window.getActivePage());
        // Only the first selected library is used. Its media ids come back in the sort that
        // ContextService reports for the active page.
        List<String> selectedMedia = selectedLibraries.get(0).selectMedia(null, null, mediaOrder, true);
        // Ids are turned into media objects here, on the calling thread, before the runnable is
        // posted.
        final List<IMedia> libraryMedia = MediaUtils.getMediaFromId(selectedLibraries.get(0), selectedMedia);
        Display.getDefault().asyncExec(new Runnable()
        {
          public void run()
          {
            IViewer viewer = null;
            if (id == null)
              viewer = ViewerFactory.getDefaultViewer();
            else
              viewer = ViewerFactory.getViewer(id);
            viewer.setMediaList(libraryMedia);
            // With one media selected, the full library plays starting from that media.
            if (mediaSelected) viewer.setCurrentMedia(finalMedia.get(0));
            viewer.open();
          }
        });
      }
    }
    return null;
  }
}
