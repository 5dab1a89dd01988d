/*
 * Metadata-view section that shows the album title and description for a single selected library
 * that can adapt to IAlbum. createSection returns null unless exactly one element is selected, it
 * is an ILibrary, and the adapter exists. A null title or description becomes an empty string
 * before it is placed in a titled, expanded section with a label and a read-only scrolling text
 * box.
 */
package org.midatra.libraries.google;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.libraries.IAlbum;
import org.midatra.libraries.ILibrary;
import org.midatra.view.metadata.sections.ISection;

public class AlbumSection implements ISection {
	private static Logger logger = Logger.getLogger(AlbumSection.class);

	public AlbumSection() {
	}

	public String getId() {
		return "album";
	}

	public Section createSection(Composite parent, FormToolkit factory, IStructuredSelection selection) {
		if (selection.size() != 1) return null;
		Object o = selection.getFirstElement();
		if (o instanceof ILibrary) {
			IAlbum album = ((ILibrary)o).getAdapter(IAlbum.class);
			if (album == null) return null;

			String title = album.getTitle();
			if (title == null)
				title = "";
			String description = album.getDescription();
			if (description == null)
				description = "";

			// TWISTIE lets the user collapse the section, while EXPANDED makes it start open.
			Section s = factory.createSection(parent, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
			s.setText("Album");
			Composite c = factory.createComposite(s);
			RowLayout layout = new RowLayout(SWT.VERTICAL);
			c.setLayout(layout);
			factory.createLabel(c, "Title: " + title);
			factory.createLabel(c, "Description: ");
			Text text = factory.createText(c, "", SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			text.setText(description);
			s.setClient(c);

			return s;
		}

		return null;
	}


}
