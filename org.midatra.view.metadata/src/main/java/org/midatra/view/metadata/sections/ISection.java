/*
 * Contract for one panel of the metadata view: build a form section for a selection, or return
 * null to show none, and give a stable id.
 */
package org.midatra.view.metadata.sections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public interface ISection {
	
	public Section createSection(Composite parent, FormToolkit toolkit, IStructuredSelection selection);
	
	public String getId();

}
