package org.midatra.gui.dnd;

import com.ibm.icu.text.Normalizer;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.AddJob;
import org.midatra.libraries.ILibrary;
import org.midatra.utils.FileUtils;

/**
 * Subclasses supply the target library and the drag-over feedback.
 */
public abstract class MediaAndFileDropTarget extends DropTargetAdapter {

	static Logger logger = Logger.getLogger(MediaAndFileDropTarget.class);

	MediaTransfer mediaTransfer;
	FileTransfer fileTransfer;

	public MediaAndFileDropTarget() {
		mediaTransfer = MediaTransfer.getInstance();
		fileTransfer = FileTransfer.getInstance();
	}

	protected abstract ILibrary getLibrary(DropTargetEvent event);

	protected abstract void doFeedBack(DropTargetEvent event);

	public void dragEnter(DropTargetEvent event) {
		if (logger.isDebugEnabled())
			logger.debug("dragEnter");

		// Default operation becomes a copy
		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = DND.DROP_COPY;
		}
	}

	public void dragOperationChanged(DropTargetEvent event) {
		if (logger.isDebugEnabled())
			logger.debug("dragOperationChanged");

		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = DND.DROP_COPY;
		}
	}

	public void dragOver(DropTargetEvent event) {
		doFeedBack(event);
	}

	/**
	 * Interrogates the raw data types being dragged over this target and
	 * compares them to the desired data structure for use in the drop() method
	 *
	 * @param dragData
	 *            details of the event data being over this target.
	 * @return details of the type of data able to be processed by the drop
	 *         method
	 */
	protected TransferData getBestTransferData(DropTargetEvent dragData) {
		if (dragData.dataTypes == null)
			return null;

		// Check for supported types and return first supported one.
		for (int i = 0; i < dragData.dataTypes.length; i++) {
			if (mediaTransfer.isSupportedType(dragData.dataTypes[i])) {
				return dragData.dataTypes[i];
			}
			if (fileTransfer.isSupportedType(dragData.dataTypes[i])) {
				return dragData.dataTypes[i];
			}
		}

		// No supported types found.
		return null;
	}

	public void drop(DropTargetEvent event) {
		if (logger.isDebugEnabled())
			logger.debug("drop");

		ILibrary library = getLibrary(event);

		// The drop is ignored when getLibrary returns null.
		if (library == null)
			return;

		logger.debug(event.data);

		// File data is checked before media data.
		if (fileTransfer.isSupportedType(event.currentDataType)) {
			if (logger.isDebugEnabled())
				logger.debug("File transfer");

			doFileTransfer((String[]) event.data, library);
		} else if (mediaTransfer.isSupportedType(event.currentDataType)) {
			if (logger.isDebugEnabled())
				logger.debug("Media transfer");

			doMediaTransfer((MediaDescriptor[]) event.data, library);
		}
	}

	private void doFileTransfer(String[] fileNames, ILibrary library) {
		try {
			// get paths as file
			Vector addWorkList = new Vector();

			for (int i = 0; i < fileNames.length; i++) {
				// ICU composition turns decomposed names into composed form, e.g. "e" plus a
				// combining accent becomes "é".
				String fileAsString = Normalizer.compose(fileNames[i], false);

				if (logger.isDebugEnabled())
					logger.debug(fileAsString);

				// The files from every dropped path go into one list, so one AddJob covers the
				// whole drop.
				addWorkList.addAll(FileUtils.getLocalFilesFromPath(fileAsString));
			}

			// An exception from any path stops the whole drop; nothing is scheduled and the error
			// is only logged.
			new AddJob(library, addWorkList).schedule();

		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	private void doMediaTransfer(MediaDescriptor[] mediaDescription,
			ILibrary library) {

		Vector addWorkList = new Vector();

		for (int i = 0; i < mediaDescription.length; i++) {

			ILibrary currentLibrary = (ILibrary) ShareMedia.getInstance()
					.getLibraryTree().getTreeItem(
							mediaDescription[i].getLibraryId(), ILibrary.class);

			// If the current library is not the source
			if (!currentLibrary.getId().equals(library.getId()))
				addWorkList.add(currentLibrary.getMedia(mediaDescription[i]
						.getMediaId()));
		}

		if (logger.isDebugEnabled())
			logger.debug("doMediaTransfer " + addWorkList);

		try {
			new AddJob(library, addWorkList).schedule();

		} catch (Exception e) {
			logger.error(e, e);
		}
	}
}
