/*
 * Asks the user to confirm, then deletes the selected media through their own libraries in a
 * background job. The selection is grouped by library so that each library gets a single
 * deleteMedia call with all of its ids. The job runs after execute has returned and reads only the
 * final map. A library that throws is logged and skipped, the others are still processed, and the
 * job reports OK in every case.
 */
package org.midatra.commands.media.delete;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.PlatformUtils;

/**
 * Removes the selected media from their libraries in a job, once the user has said yes.
 */
public class DeleteMediaHandler extends AbstractHandler {

	/**
	 * Shared by every handler instance; the job below logs each library's failure through it.
	 */
	static Logger logger = Logger.getLogger(DeleteMediaHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IMedia> media = PlatformUtils.getSelectedMedia(event);
		// An empty selection returns before any dialog is shown, and answering no also returns
		// null, so in both cases nothing is deleted.
		if (media.isEmpty() || !MessageDialog.openQuestion(HandlerUtil.getActiveShellChecked(event),
				MessageService.remove_media_title, MessageService.remove_media_message))
			return null;
		// each library is given the ids of its own media
		final Map<ILibrary, List<String>> ids = new LinkedHashMap<ILibrary, List<String>>();
		for (IMedia m : media) {
			// Media whose libraries are equal map keys share one list; for example three media of
			// library A and one of B give two calls, A with three ids and B with one. The
			// LinkedHashMap keeps the libraries in the order their first media was selected.
			if (!ids.containsKey(m.getLibrary()))
				ids.put(m.getLibrary(), new ArrayList<String>());
			ids.get(m.getLibrary()).add(m.getId());
		}
		new Job(MessageService.action_media_delete) {
			protected IStatus run(IProgressMonitor monitor) {
				for (Map.Entry<ILibrary, List<String>> entry : ids.entrySet()) {
					try {
						// The same progress monitor is handed to each library in turn.
						entry.getKey().deleteMedia(entry.getValue(), monitor);
					} catch (Exception e) {
						// Catching inside the loop lets a failure of one library leave the
						// deletions of the next ones untouched.
						logger.error(e, e);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		return null;
	}
}
