/*
 * Builds a five-star rating row for one selected local media item. Each star is a 16x16 canvas,
 * and a click stores the star's rank on the media and schedules a SaveJob for it. The stars are
 * then lit up to the media's current rank value, with a missing or unreadable value counted as
 * zero. Remote media, non-media elements and any selection not of exactly one item get no section.
 */
package org.midatra.view.metadata.sections;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.gui.images.SharedUIImages;
import org.midatra.jobs.SaveJob;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IRemoteMedia;
import org.midatra.services.impl.messages.MessageService;

public class RankSection implements ISection {
	
	private static Logger logger = Logger.getLogger(RankSection.class);

	public Section createSection(Composite parent, FormToolkit toolkit, IStructuredSelection selection) {
		
		if (selection.size() != 1) {
			return null;
		}
		
		Object firstElement = selection.getFirstElement();
		
		if (! (firstElement instanceof IMedia)) {
			return null;
		}
		
		// Remote media is excluded even though it is IMedia, so only local items can be rated
		// here.
		if (firstElement instanceof IRemoteMedia) {
			return null;
		}
		
		Section rankSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		rankSection.setText(MessageService.ranking);
		Composite ranksPanel = toolkit.createComposite(rankSection);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		ranksPanel.setLayout(layout);
		
		IMedia media = (IMedia) firstElement;
		
		rankSection.setClient(ranksPanel);
		
		
		
		// The array keeps the canvases so they can be lit after all five listeners are attached.
		final Canvas[] stars = new Canvas[5];
		
		for (int i = 0; i < 5; i++) {
			Canvas star = new Canvas(ranksPanel, SWT.NONE);
			star.setBackgroundMode(SWT.INHERIT_FORCE);
			star.setBackgroundImage(SharedUIImages.getInstance().star_off_16);
			star.setSize(16,16);
			RowData rowData = new RowData();
			rowData.height = 16;
			rowData.width = 16;
			star.setLayoutData(rowData);
			stars[i] = star;

			// Each listener gets its own copy of the loop index plus one, so the third star stores
			// rank 3.
			final int currentRank = i+1;
			star.addMouseListener(new MouseListener() {
				
				public void mouseUp(MouseEvent e) {
				}
				
				public void mouseDown(MouseEvent e) {
					// The new rank goes onto the media and is persisted by a system job holding
					// just this one item; the stars themselves are not relit in this listener.
					media.setMeta(48, currentRank);
					ArrayList<IMedia> list = new ArrayList<IMedia>();
					list.add(media);
					SaveJob saveJob = new SaveJob(list);
					saveJob.setSystem(true);
					saveJob.schedule();
				}
				
				public void mouseDoubleClick(MouseEvent e) {
				}
			});
		}

		Integer rank = null;
		try {
			rank = media.getMetaAsInteger(48);
		} catch (Exception e) {
			logger.error(e,e);
		}
		// A missing value or a failed lookup both count as zero, so all stars stay off.
		if (rank == null) {
			rank = 0;
		}
		for (int i = 0; i < 5; i++) {
			stars[i].setBackgroundImage(SharedUIImages.getInstance().star_off_16);
		}
		// The first rank stars are lit, so rank 3 turns on stars 0, 1 and 2 and leaves 3 and 4
		// off.
		for (int i = 0; i < rank; i++) {
			stars[i].setBackgroundImage(SharedUIImages.getInstance().star_on_16);
		}
		// Redrawing makes the changed background images appear immediately.
		for (int i = 0; i < 5; i++) {
			stars[i].redraw();
		}
		
		
		return rankSection;
	}

	public String getId() {
		return "rank";
	}
}
