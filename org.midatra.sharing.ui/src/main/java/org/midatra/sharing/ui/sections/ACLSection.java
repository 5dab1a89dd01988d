/*
 * Builds a collapsible form section that lists the access-control entries of one selected media
 * item. createSection returns null unless the selection holds exactly one IMedia. Otherwise it
 * builds a one-column table: the content provider turns the media's ACL list into rows, and the
 * label provider shows each entry's id after its last colon. If reading the ACL fails, the error
 * is logged and the section is still returned, with an empty table.
 */
package org.midatra.sharing.ui.sections;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.acl.IACLItem;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.view.metadata.sections.ISection;

public class ACLSection implements ISection {	
	private static Logger logger = Logger.getLogger(ACLSection.class);	
	
	public Section createSection(Composite parent, FormToolkit kit, IStructuredSelection selection) {
		// An empty or multi-item selection yields no section, so callers must accept null.
		if (selection.size()!=1)
			return null;
		
		Object obj = selection.getFirstElement();
		if (obj instanceof IMedia) {
			/*
			 * Create section 
			 */
			Section section = kit.createSection(parent, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
			section.setText(MessageService.acl);
			
			/*
			 * Create dummy composite for section- and client-creation 
			 */
			Composite client = kit.createComposite(section);

			/*
			 * Create layout
			 */
			FillLayout layout = new FillLayout();
			
			/*
			 * Set layout
			 */
			client.setLayout(layout);
			
			/*
			 * Get media - class
			 */
			IMedia media = (IMedia)obj;
			
			/*
			 * Set section-client
			 */
			section.setClient(client);

			/*
			 * Create TableViewer
			 */
			TableViewer tv = new TableViewer(client, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
			
			/*
			 * Set content provider
			 */
			tv.setContentProvider(new IStructuredContentProvider() {
				public Object[] getElements(Object inputElement) {
					// Any input that is not a List, including null, gives an empty table rather
					// than failing.
					Object[] ret = new Object[0];
					
					if (inputElement instanceof List) {
						ret = ((List)inputElement).toArray();			
					}
					
					return ret;
				}
				public void dispose() {
				}
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}				
			});
			
			/*
			 * Set label provider
			 */
			tv.setLabelProvider(new ACLLabelProvider());
			
			/*
			 * Create First Colum
			 */
			TableColumn colName = new TableColumn(tv.getTable(), SWT.NONE);
			// The table has one fixed-width column; ACLLabelProvider fills only index 0.
			colName.setWidth(200);
			
			try	{
				/*
				 * Retrieve ACL from media
				 */
				List acl = media.getACL();
				// A null ACL leaves the viewer without input, so the table stays empty.
				if (acl!=null) {
					/*
					 * Set ACL as input for table viewer
					 */
					tv.setInput(acl);
				}
			} catch (Exception e) {
				logger.error(e,e);
			}
			
			return section;
		}
		return null;		
	}
	
	class ACLLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		public String getColumnText(Object element, int columnIndex) {
			// Elements that are not IACLItem, and any column past the first, get an empty string.
			if (!(element instanceof IACLItem)) return "";
			if (columnIndex==0)
				return getLabel((IACLItem)element);
			
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}	
	
	/**
	 * Keeps only the text after the last colon, so the id a:b:c gives c and an id ending in a
	 * colon gives an empty label; an id without a colon is returned whole.
	 */
	public static String getLabel(IACLItem element) {
		String label = element.getId();
		if (label.lastIndexOf(":")>-1) {
			label = label.substring(label.lastIndexOf(":")+1);
		}
		return label;
	}

	/**
	 * Fixed identifier for this section type, independent of the selection.
	 */
	public String getId() {
		return "ACL";		
	}
}
