/*
 * Keeps the metadata view in step with the workbench selection. On init it loads section
 * implementations from the extension registry, sorted by descending priority, and restores their
 * expanded states from the memento. Each selection change disposes all current sections and asks
 * every implementation for a new one, in that order. It moves media change listeners from the
 * previous selection to the new one, so a change on a shown media triggers the same rebuild.
 * Expanded states are tracked per implementation in a map that saveState writes back under each
 * section id.
 */
package org.midatra.view.metadata.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IMediaChangeListener;
import org.midatra.libraries.query.IQuery;
import org.midatra.view.metadata.sections.ISection;

/**
 * Shows the sections contributed to "org.midatra.metadata.sections" for the current workbench
 * selection. It rebuilds them when the selection or a shown media changes.
 */
public class MetadataView extends ViewPart implements ISelectionListener, IMediaChangeListener {
	
	private static Logger logger = Logger.getLogger(MetadataView.class);

	private FormToolkit toolkit;
	
	private IWorkbenchPage page;
	
	/**
	 * Scrolled form whose body holds the current sections in a one-column grid; it is created in
	 * createPartControl.
	 */
	ScrolledForm form = null;
	
	ArrayList<ISection> sectionsImpls = null;
	
	/**
	 * Sized to the number of loaded implementations; each rebuild fills it from index 0 with only
	 * the non-null sections.
	 */
	Section[] sections = null;
	
	/**
	 * Keyed by implementation, with an entry only after a memento restore or a user toggle, so
	 * untouched sections keep their own default.
	 */
	HashMap<ISection, Boolean> expandStates = new HashMap<ISection, Boolean>();
	
	/**
	 * The selection last shown and listened to; mediaChanged replays it.
	 */
	IStructuredSelection oldSelection = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// init(site) runs first so sectionsImpls is loaded before the memento is read; a stored 1
		// means expanded, and any other number means collapsed.
		init(site);
		if (memento != null) {
			for (ISection section : sectionsImpls) {
				Integer state = memento.getInteger(section.getId());
				if (state != null) {
					expandStates.put(section, state==1);
				}
				
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		// Only states recorded in the map are written, as 1 for expanded and 0 for collapsed.
		for (ISection section : expandStates.keySet()) {
			if (expandStates.containsKey(section)) {
				memento.putInteger(section.getId(), expandStates.get(section) ? 1 : 0);
			}
		}
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		this.page = site.getPage();
		
		sectionsImpls = new ArrayList<ISection>();
		
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

		IConfigurationElement[] configurationElementsFor = extensionRegistry.getConfigurationElementsFor("org.midatra.metadata.sections");
		ArrayList<IConfigurationElement> confs = new ArrayList<IConfigurationElement>();
		for (int i = 0; i < configurationElementsFor.length; i++) {
			confs.add(configurationElementsFor[i]);
		}
		// higher priority first
		Collections.sort(confs, new Comparator<IConfigurationElement>() {
			public int compare(IConfigurationElement first, IConfigurationElement second) {
				if (first == second) {
					return 0;
				}
				int firstPriority = 0;
				int secondPriority = 0;
				if (first != null) {
					try {
						// A missing or non-numeric priority throws on parsing, is logged, and
						// counts as 0, so priorities 10, missing and 5 sort as 10, 5, missing.
						firstPriority = Integer.parseInt(first.getAttribute("priority"));
					} catch (Exception e) {
						logger.error(e,e);
					}
				}
				if (second != null) {
					try {
						secondPriority = Integer.parseInt(second.getAttribute("priority"));
					} catch (Exception e) {
						logger.error(e,e);
					}
				}
				return secondPriority - firstPriority;
			}
		});

		for (IConfigurationElement configurationElement : confs) {
			try {
				// An extension that fails to instantiate is logged and skipped, so later sections
				// still load.
				sectionsImpls.add((ISection) configurationElement.createExecutableExtension("className"));
			} catch (CoreException e) {
				logger.error(e,e);
			}
		}
		sections = new Section[sectionsImpls.size()];
	}

	public void createPartControl(Composite parent) {
		toolkit = createToolkit(parent.getDisplay());
		
		form = toolkit.createScrolledForm(parent);
		
		GridLayout gl = new GridLayout(1, true);
		gl.numColumns = 1;
		form.getBody().setLayout(gl);
		
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		// Fills the view once at startup from the selection of the part with this id, before any
		// selection event arrives.
		selectionChanged(null, page.getSelection("ShareMedia.LibraryView2"));
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Selection changed" );
		}
		
		// Query selections are ignored entirely, so the sections from the previous selection stay
		// visible.
		if (selection instanceof IStructuredSelection  && ((IStructuredSelection) selection).getFirstElement() instanceof IQuery) {
			return;
		}
		
		// Every earlier section is disposed, including stale array entries past the last count;
		// the null and disposed checks skip those already gone.
		for (Section section : sections) {
			if (section != null && ! section.isDisposed()) {
				section.dispose();
			}
		}
		
		// A null or unstructured selection leaves the form empty, and the media shown before
		// unwatched.
		if (! (selection instanceof IStructuredSelection)) {
			removeListeners(oldSelection);
			oldSelection = null;
			form.reflow(true);
			return;
		}
		
		// Listeners are swapped only for a different selection object; a replay from mediaChanged
		// passes the same object, so its listeners stay attached.
		if (oldSelection != selection) {
			removeListeners(oldSelection);
		}
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		int count = 0;
		for (final ISection sectionImpl : sectionsImpls) {
			Section createdSection = null;
			try {
				// A section that throws is logged and left out, so the others still appear.
				createdSection = sectionImpl.createSection(form.getBody(), toolkit, structuredSelection);
			}catch (RuntimeException e) {
				logger.error(e,e);
			}
			if (createdSection != null) {
				// The saved state overrides the expanded default the section was created with.
				if (expandStates.containsKey(sectionImpl)) {
					createdSection.setExpanded(expandStates.get(sectionImpl));
				}
				final Section finalSection = createdSection;
				createdSection.addExpansionListener(new IExpansionListener() {

					public void expansionStateChanged(ExpansionEvent e) {
						// Every toggle is recorded, so later rebuilds and saveState keep the
						// user's choice.
						expandStates.put(sectionImpl, finalSection.isExpanded());
					}

					public void expansionStateChanging(ExpansionEvent e) {
						
					}
				});
				// count advances only for created sections, so non-null entries sit together at
				// the front in priority order.
				sections[count] = createdSection;
				GridData gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				// Each section fills the form's width.
				gd.horizontalAlignment = GridData.FILL;
				sections[count].setLayoutData(gd);
				count++;
			}
		}
		
		if (oldSelection != selection) {
			addListeners(structuredSelection);
		}
		
		oldSelection = structuredSelection;
		
		form.reflow(true);
	}
	
	protected FormToolkit createToolkit(Display display) {
		return new FormToolkit(display);
	}
	
	protected void removeListeners(IStructuredSelection selection) {
		if (selection == null) {
			return;
		}
		for (Object obj : selection) {
			if (obj instanceof IMedia) {
				((IMedia) obj).removeMediaChangeListener(this);
			}
		}
		
	}
	protected void addListeners(IStructuredSelection selection) {
		if (selection == null) {
			return;
		}
		for (Object obj : selection) {
			if (obj instanceof IMedia) {
				((IMedia) obj).addMediaChangeListener(this);
			}
		}
	}

	/**
	 * Sets focus to this view and the form included in this view
	 */
	public void setFocus() {
		if (form != null) {
			form.setFocus();
		}
	}

	public void mediaChanged(IMedia media) {
		// The rebuild is queued on the default display's thread and reads oldSelection when it
		// runs, not when the change was reported.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				selectionChanged(null, oldSelection);
			}
		});
	}
	
	@Override
	public void dispose() {
		if (logger.isDebugEnabled()) {
			logger.debug("dispose");
		}
		// Detaches from the shown media and the selection service, and releases the toolkit, before
		// the part goes away.
		removeListeners(oldSelection);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		// The toolkit exists only once createPartControl has run, so it is released only then.
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

}
