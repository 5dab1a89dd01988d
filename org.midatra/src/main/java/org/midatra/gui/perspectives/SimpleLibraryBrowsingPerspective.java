/*
 * Sets up the simple browsing layout with the editor area hidden: the libraries, query and
 * thumbnail views are stacked in a left column, a placeholder folder sits at the bottom and the
 * library view is on the right. The views are standalone and have no title bar, and the libraries
 * and thumbnail views cannot be closed. The ratio gives the share of the top or left part of each
 * split; for example, LEFT 0.25 gives the libraries column a quarter of the width.
 */
package org.midatra.gui.perspectives;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SimpleLibraryBrowsingPerspective implements IPerspectiveFactory {
	static Logger logger = Logger.getLogger(SimpleLibraryBrowsingPerspective.class);

  public static String ProgressViewID="org.eclipse.ui.views.ProgressView";

  public static String SleakID="org.eclipse.swt.sleak.views.SleakView";

  public static String ID="org.midatra.perspectives.simple";
  
  public SimpleLibraryBrowsingPerspective() {
    super();
  }

  public void createInitialLayout(IPageLayout layout) {

    String editorArea = layout.getEditorArea();
    // The hidden editor area still serves as the reference part that the other views are placed
    // against.
    layout.setEditorAreaVisible(false);

    // Top left: libraries view
    layout.addStandaloneView("ShareMedia.LibrariesView", false,
        IPageLayout.LEFT, 0.25f, editorArea);
    layout.getViewLayout("ShareMedia.LibrariesView").setCloseable(false);

    layout.addStandaloneView("org.midatra.views.query", false,
        IPageLayout.BOTTOM, 0.45f, "ShareMedia.LibrariesView");

    layout.addStandaloneView("ShareMedia.ThumbnailView", false,
        IPageLayout.BOTTOM, 0.25f, "org.midatra.views.query");
    layout.getViewLayout("ShareMedia.ThumbnailView").setCloseable(false);

    // Bottom : placeholder folder for the browse and progress views
    IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder(
        "bottomViews", IPageLayout.BOTTOM, 0.75f, editorArea);
    bottom.addPlaceholder("ShareMedia.BrowseView");
    bottom.addPlaceholder(ProgressViewID);
    // The "*" wildcard makes any other view opened later land in this bottom folder.
    bottom.addPlaceholder("*");

    // Right : library view
    layout.addStandaloneView("ShareMedia.LibraryView2", false,
        IPageLayout.RIGHT, 0.15f, editorArea);
  }
}
