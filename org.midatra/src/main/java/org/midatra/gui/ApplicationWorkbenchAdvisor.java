/*
 * Configures the Eclipse workbench for the application. It turns on saving and restoring of
 * workbench state and sets the tab and perspective bar appearance in the platform preference
 * store. It then creates one ApplicationWorkbenchWindowAdvisor per window and opens new windows in
 * the simple library browsing perspective.
 */
package org.midatra.gui;

import org.apache.log4j.Logger;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.midatra.gui.perspectives.SimpleLibraryBrowsingPerspective;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

   static Logger	logger																							= Logger.getLogger(ApplicationWorkbenchAdvisor.class);

   /**
    * Turns off the square tab style, docks the perspective bar at the top right and hides
    * perspective names, showing icons only.
    */
   protected void setNewEclipseVisualStyle() {

      PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);
      PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR, "topRight");
      PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TEXT_ON_PERSPECTIVE_BAR, false);

   }

   @Override
   public void initialize(IWorkbenchConfigurer configurer) {
      super.initialize(configurer);

      // Makes the workbench save its window and layout state on exit and restore it on the next
      // start.
      configurer.setSaveAndRestore(true);

      // Called from initialize, so the preferences are in place before any window is created.
      setNewEclipseVisualStyle();
   }

   @Override
   public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
      return new ApplicationWorkbenchWindowAdvisor(configurer);
   }

   @Override
   public String getInitialWindowPerspectiveId() {

      return SimpleLibraryBrowsingPerspective.ID;
   }


   @Override
   public void postShutdown() {
   }
}
