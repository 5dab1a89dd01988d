/*
 * Builds a collapsible "EXIF" form section that shows one selected media item's EXIF text
 * read-only. createSection adapts the selection to IEXIFSource and returns null, meaning no
 * section, unless the selection holds exactly one IMedia that yields an adapter. getId names the
 * section "exif".
 */
package org.midatra.exif.sections;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.exif.adapters.IEXIFSource;
import org.midatra.libraries.IMedia;
import org.midatra.view.metadata.sections.ISection;

public class EXIFSection implements ISection {

	private static Logger logger = Logger.getLogger(EXIFSection.class);
	
	public EXIFSection() {
	}

	@Override
	public Section createSection(Composite parent, FormToolkit toolkit, IStructuredSelection selection) {
		
		// Empty and multi-item selections both produce no section.
		if (selection.size() != 1)
			return null;
		
		Object obj = selection.getFirstElement();
		
		if (obj instanceof IMedia) {
			IEXIFSource exifSource = ((IMedia)obj).getAdapter(IEXIFSource.class);
			
			if (exifSource == null) return null;
			
			String data = exifSource.getEXIFDataAsString();
			
			// SWT's Text.setText rejects null, so a missing string is shown as empty text.
			if (data == null)
				data = "";
			
			Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			section.setText("EXIF");

			Composite composite = toolkit.createComposite(section);
			composite.setLayout(new FillLayout());

			Text text = toolkit.createText(composite, "", SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);			
			text.setText(data);
			
			// Without setClient the section has no content to expand or collapse.
			section.setClient(composite);
			
			return section;
		}
		
		return null;
	}
	
	public String getId() {
		return "exif";
	}

}
