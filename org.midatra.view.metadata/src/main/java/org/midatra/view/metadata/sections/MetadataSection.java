/*
 * Builds a section that lists descriptive metadata of one selected media item as label lines, such
 * as headline, description, keywords, author, date and view count. Any selection that is not
 * exactly one IMedia gives null, so the view leaves this section out. Each line pairs a
 * MessageService caption with the string value read for a numeric metadata key. The id "meta" keys
 * the saved expanded state in the view.
 */
package org.midatra.view.metadata.sections;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.messages.MessageService;

public class MetadataSection implements ISection {
	
	private static Logger logger = Logger.getLogger(MetadataSection.class);

	public Section createSection(Composite parent, FormToolkit toolkit,
			IStructuredSelection selection) {
		
		// Multi-selections and empty selections give no section at all.
		if (selection.size() != 1) {
			return null;
		}
		
		Section metadataSection = null;
		Object firstElement = selection.getFirstElement();
		// A single non-media element, such as a library, also falls through and returns null.
		if (firstElement instanceof IMedia) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Creating section");
			}
			
			metadataSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			metadataSection.setText(MessageService.metadata);
			Composite metadataPanel = toolkit.createComposite(metadataSection);
			RowLayout layoutMetadatas = new RowLayout(SWT.VERTICAL);
			metadataPanel.setLayout(layoutMetadatas);
			
			IMedia media = (IMedia) firstElement;
			toolkit.createLabel(metadataPanel, MessageService.headline + ": " + media.getMetaAsString(42));
			toolkit.createLabel(metadataPanel, MessageService.description + ": " + media.getMetaAsString(43));
			toolkit.createLabel(metadataPanel, MessageService.keywords + ": " + media.getMetaAsString(41));
			toolkit.createLabel(metadataPanel, MessageService.author + ": " + media.getMetaAsString(40));
			// The date is shown only when a date value exists; otherwise the caption stands alone
			// with an empty value.
			toolkit.createLabel(metadataPanel, MessageService.date + ": " + (media.getMetaAsDate(1)==null ? "" : media.getMetaAsString(1)));
			toolkit.createLabel(metadataPanel, MessageService.view_count + ": " + media.getMetaAsString(45));
			metadataSection.setClient(metadataPanel);
		}
		return metadataSection;
	}

	public String getId() {
		return "meta";
	}

}
