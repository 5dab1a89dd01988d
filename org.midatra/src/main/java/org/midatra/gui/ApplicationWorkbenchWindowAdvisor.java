/*
 * Sets up each workbench window. Before it opens, it fixes the title, the 640x480 initial size and
 * the visible bars. While contents are created it makes the shell nearly transparent. After
 * opening it fades the shell to full opacity and attaches a tray object that is disposed when the
 * window closes.
 */
package org.midatra.gui;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.midatra.gui.tray.ShareMediaTray;
import org.midatra.ui.sat.SATRunner;
import org.midatra.ui.sat.easing.ExpoOut;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

   Logger logger = Logger.getLogger( ApplicationWorkbenchWindowAdvisor.class );

   /**
    * Created in postWindowOpen and disposed in postWindowClose; null until the window has opened.
    */
   ShareMediaTray tray = null;

   public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
      super( configurer );
   }

   @Override
   public void postWindowOpen() {
      super.postWindowOpen();

      // The tray is tied to this window's shell.
      tray = new ShareMediaTray( getWindowConfigurer().getWindow().getShell() );

      // fade the shell in
      new SATRunner().setAlpha( getWindowConfigurer().getWindow().getShell(), 0xff, 2000, new ExpoOut(), null, null );
   }

   @Override
   public void postWindowClose() {
      super.postWindowClose();

      // tray stays null if postWindowOpen never ran, so there is then nothing to dispose.
      if ( tray != null )
         tray.dispose();
   }

   @Override
   public void preWindowOpen() {
      super.preWindowOpen();

      IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

      configurer.setShowCoolBar( true );
      configurer.setShowStatusLine( true );

      configurer.setTitle( "Share Media" );

      configurer.setInitialSize( new Point( 640, 480 ) );
      configurer.setShowProgressIndicator( true );
      configurer.setShowPerspectiveBar( true );
   }

   @Override
   public void createWindowContents(Shell shell) {
      super.createWindowContents( shell );

      // Alpha 1 out of 255 keeps the shell almost invisible until postWindowOpen animates it up to
      // 0xff.
      shell.setAlpha( 1 );
   }
}
