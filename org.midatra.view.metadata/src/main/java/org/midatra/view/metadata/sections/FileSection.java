/*
 * Builds the file section of the metadata view from the selection. For one media item it shows a
 * thumbnail beside three text lines: name and type, dimensions and size, and the added date. For
 * one library it shows its label, class, item count and status, and for several items it shows
 * only a count. Lookups that throw are logged, so the rest of the panel still fills in. getType
 * turns a numeric media-type value into a word for the first line.
 */
package org.midatra.view.metadata.sections;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.imagemanager.ImageService;
import org.midatra.utils.FileUtils;
import org.midatra.utils.ImageUtils;
import org.midatra.view.metadata.messages.Messages;

public class FileSection implements ISection {

	private static Logger logger = Logger.getLogger(FileSection.class);

	public Section createSection(final Composite parentPanel, FormToolkit toolkit,
			IStructuredSelection selection) {
		
		Section fileSection = null;
		
		// With an empty selection neither branch runs, so null is returned and the view shows no
		// file section.
		if (selection.size() == 1) {
			fileSection = toolkit.createSection(parentPanel, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			Composite panel = toolkit.createComposite(fileSection);
			GridLayout layoutPanel = new GridLayout(2,false);
			panel.setLayout(layoutPanel);
			
			Label imageLabel = toolkit.createLabel(panel, null);
			GridData gridData = new GridData();
			// The image spans the three text rows, so in the two-column grid each label lands in
			// the second column beside it.
			gridData.verticalSpan = 3;
			gridData.verticalAlignment = SWT.TOP;
			imageLabel.setLayoutData(gridData);

			Label filenameLabel = toolkit.createLabel(panel, "");
			Label fileInfoLabel = toolkit.createLabel(panel, "");
			Label fileDescriptionLabel = toolkit.createLabel(panel, "");
			fileSection.setClient(panel);
			
			// Only the first element is shown, and an element that is neither IMedia nor ILibrary
			// leaves an untitled section with empty labels.
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof IMedia) {
				fileSection.setText(Messages.file);
				IMedia media = (IMedia) firstElement;
				StringBuilder fileinfoStr = new StringBuilder();
				fileinfoStr.append(media.getMetaAsString(254));
				fileinfoStr.append(" (");
				fileinfoStr.append(getType(media));
				fileinfoStr.append(")");
				filenameLabel.setText(fileinfoStr.toString());
				
				// width x height, size
				StringBuilder fileDescriptionStr = new StringBuilder();
				fileDescriptionStr.append(media.getMetaAsString(4));
				fileDescriptionStr.append("x");
				fileDescriptionStr.append(media.getMetaAsString(5));
				fileDescriptionStr.append(", ");
				// If the integer lookup throws, the size is skipped and the line ends with ", ",
				// for example "640x480, ".
				try {
					fileDescriptionStr.append(FileUtils.formatSize(media.getMetaAsInteger(51).intValue()));
				} catch (Exception e) {
					logger.error(e,e);
				}
				fileInfoLabel.setText(fileDescriptionStr.toString());
				
				Image thumbnail = media.getImage(0);
				// The thumbnail is handed back to ImageService once it has been resized, and only
				// when one was returned.
				imageLabel.setImage(ImageUtils.resizeBestSize(thumbnail, 64, 48));
				if (thumbnail != null) {
					ImageService.getInstance().release(thumbnail);
				}
				
				fileDescriptionLabel.setText(NLS.bind(Messages.added_on, media.getMetaAsString(46)));
				
			} else if (firstElement instanceof ILibrary) {
				ILibrary lib = (ILibrary) firstElement;
				fileSection.setText(Messages.library);
				filenameLabel.setText(lib.getLabel() + " ("  + lib.getClass().getSimpleName() + ")");
				fileInfoLabel.setText(NLS.bind(Messages.item_count, lib.countMedia(null, null)));
				// Each flag picks its message, separated by spaces, and a writable library adds an
				// empty part, which leaves a trailing space.
				fileDescriptionLabel.setText((lib.isAvailable() ? Messages.available : Messages.not_available) + " "
						+ (lib.isLocal() ? Messages.local : Messages.remote) + " "
						+ (lib.isReadOnly() ? Messages.read_only : ""));
				
							
			}	
			
			
		} else if (selection.size() > 1) {
			// A multi-selection gets a single line such as the files_selected text bound to 3 when
			// three items are picked.
			fileSection = toolkit.createSection(parentPanel, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
			fileSection.setText(Messages.file);
			Composite panel = toolkit.createComposite(fileSection);
			RowLayout layoutPanel = new RowLayout(SWT.VERTICAL);
			panel.setLayout(layoutPanel);
			
			toolkit.createLabel(panel, NLS.bind(Messages.files_selected, selection.size()));
			fileSection.setClient(panel);
		}
		return fileSection;
	}
	
	
	
	protected String getType(IMedia media) {
		
		String type = "";
		
		int mediaType = -1;
		// A null result fails on unboxing into int, and that exception is caught too, so mediaType
		// stays -1.
		try {
			mediaType = media.getMetaAsInteger(50);
		} catch (Exception e) {
			logger.error(e,e);
		}
		// Codes other than 0, 1 and 2, including the fallback -1, give an empty string, which
		// shows as "name ()".
		switch (mediaType) {
			case 0:
				type = "Image";
				break;
			case 1:
				type = "Video";
				break;
			case 2:
				type = "Audio";
				break;
		}
		return type;
	}

	public String getId() {
		// The view uses this id as the key for saving the section's expanded state.
		return "file";
	}
	
}
