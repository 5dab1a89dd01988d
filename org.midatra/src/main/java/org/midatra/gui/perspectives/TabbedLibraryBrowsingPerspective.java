/*
 * Sets up the tabbed browsing layout, which has the same positions and ratios as the simple one: a
 * left column with the libraries, query and thumbnail views, a bottom placeholder folder and the
 * library view on the right, with the editor area hidden. Here the standalone views show their
 * titles and none are marked non-closeable, and the bottom folder also has a placeholder for the
 * Sleak view. For example, BOTTOM 0.45 against the libraries view leaves that view the top 45
 * percent and puts the query view below it.
 */
package org.midatra.gui.perspectives;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * @see IPerspectiveFactory
 */
public class TabbedLibraryBrowsingPerspective implements IPerspectiveFactory {
	static Logger logger = Logger.getLogger(TabbedLibraryBrowsingPerspective.class);

  public static String ProgressViewID="org.eclipse.ui.views.ProgressView";

  public static String SleakID="org.eclipse.swt.sleak.views.SleakView";

  public static String ID="org.midatra.perspectives.advanced";
  
  public TabbedLibraryBrowsingPerspective() {
    super();
  }

  public void createInitialLayout(IPageLayout layout) {

    String editorArea = layout.getEditorArea();
    layout.setEditorAreaVisible(false);

    // Top left: libraries view
    layout.addStandaloneView("ShareMedia.LibrariesView", true, IPageLayout.LEFT,
        0.25f, editorArea);

    layout.addStandaloneView("org.midatra.views.query", true,
        IPageLayout.BOTTOM, 0.45f, "ShareMedia.LibrariesView");

    layout.addStandaloneView("ShareMedia.ThumbnailView", true,
        IPageLayout.BOTTOM, 0.25f, "org.midatra.views.query");

    // Bottom : placeholder folder for the browse, progress and Sleak views
    IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder(
        "bottomViews", IPageLayout.BOTTOM, 0.75f, editorArea);
    bottom.addPlaceholder("ShareMedia.BrowseView");
    bottom.addPlaceholder(ProgressViewID);
    // Puts the Sleak view in the bottom folder if it is opened; "*" below takes every other view.
    bottom.addPlaceholder(SleakID);
    bottom.addPlaceholder("*");

    // Right : library view
    layout.addStandaloneView("ShareMedia.LibraryView2", true,
        IPageLayout.RIGHT, 0.15f, editorArea);
  }
}
