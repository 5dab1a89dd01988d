/*
 * View with an embedded browser that follows the workbench selection and shows the Picasa Web page
 * of a selected account or album. createPartControl registers the view as a selection listener and
 * replays the current selection so the page fills at once; dispose removes the listener.
 */
package org.midatra.libraries.google;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class PicasaWebView extends ViewPart implements ISelectionListener {

	Browser browser = null;
	
	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		this.getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		this.selectionChanged(null, this.getSite().getWorkbenchWindow().getSelectionService().getSelection());
	}

	@Override
	public void setFocus() {
		this.browser.setFocus();
	}

	@Override
	public void dispose() {
		this.getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		super.dispose();
	}

	/**
	 * Only the first element counts; for an album, the parent is cast to GoogleMetaLibrary to get
	 * the user, and a private album adds its auth key to the address. Other selections leave the
	 * page unchanged.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			Object o = sel.getFirstElement();
			if (o instanceof GoogleMetaLibrary) {
				GoogleMetaLibrary meta = (GoogleMetaLibrary)o;
				browser.setUrl(GoogleUtils.moved("https://picasaweb.google.com/")+meta.googleId);
			} else if (o instanceof GoogleAlbumLibrary) {
				GoogleAlbumLibrary album = (GoogleAlbumLibrary)o;

				GoogleMetaLibrary meta = (GoogleMetaLibrary)album.getParent();
				String url = GoogleUtils.moved("https://picasaweb.google.com/")+meta.googleId+"/"+album.albumId;
				if (album.isPrivate) {
					url += "?authkey="+album.getKey();
				}
				browser.setUrl(url);
			} 
		}
	}
}
