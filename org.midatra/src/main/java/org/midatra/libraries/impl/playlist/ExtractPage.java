/*
 * Builds a query in a wizard page from a list of criteria. The user picks a metadata field, a
 * comparator and a value and presses the add button, which appends an EqualsQuery or LikeQuery to
 * the queries list and refreshes the table that shows it. getQuery folds that list into one query,
 * joined by AND or OR as chosen in the operator combo. createControl must run before getQuery,
 * because the operator combo is only created there.
 */
package org.midatra.libraries.impl.playlist;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.midatra.libraries.query.EqualsQuery;
import org.midatra.libraries.query.IQuery;
import org.midatra.libraries.query.LikeQuery;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.utils.QueryUtils;

public class ExtractPage extends WizardPage {
	/**
	 * Labels shown in the metadata combo; entry i pairs with entry i of metadataId, so both arrays
	 * must keep the same order and length.
	 */
	String metadata[] = { MessageService.year, MessageService.month,
			MessageService.date, MessageService.headline,
			MessageService.description, MessageService.keywords,
			MessageService.author, MessageService.ranking };

	/**
	 * Meta ids stored in the queries, looked up by combo index when adding and searched in reverse
	 * by getMetaName for display; e.g. combo index 0 gives 2.
	 */
	int metadataId[] = { 2, 6, 1, 42, 43, 41, 40, 48 };

	String operator[] = { MessageService.operator_and,
			MessageService.operator_or };

	/**
	 * Order matters: index 0 builds an EqualsQuery and index 1 a LikeQuery in the add button
	 * handler.
	 */
	String comparator[] = { MessageService.equals, MessageService.contains };

	ArrayList<IQuery> queries = new ArrayList<IQuery>();
	TableViewer tv = null;
	
	Combo operatorCombo = null;
	
	protected ExtractPage(String pageName) {
		super(pageName);
		setTitle(MessageService.query);
		setDescription(MessageService.build_query);
	}

	@Override
	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(1, true));
		createOperatorCombo(root);
		createMetadataCombo(root);
		createTable(root);
		
		setControl(root);
	}

	private void createTable(final Composite root) {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		
		tv = new TableViewer(root, SWT.NONE);
		TableColumn col = new TableColumn(tv.getTable(), SWT.NONE);
		col.setWidth(200);
		tv.getTable().setHeaderVisible(true);
		tv.getTable().setLayoutData(gridData); 
		tv.setLabelProvider(new ILabelProvider() {
			public void removeListener(ILabelProviderListener listener) {
				
			}
			
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			public void dispose() {
				
			}
			
			public void addListener(ILabelProviderListener listener) {
				
			}
			
			// Renders a criterion as field label, comparator word and value. For example, a
			// LikeQuery on meta 42 with value "sea" shows as the headline label, the contains word
			// and "sea"; other objects show as empty text.
			public String getText(Object element) {
				if (element instanceof IQuery) {
					if (element instanceof EqualsQuery) {
						EqualsQuery q = (EqualsQuery) element;
						return getMetaName(q.getMetaData()) + " " + MessageService.equals + " " + q.getValue();  //$NON-NLS-2$
						
					} else if (element instanceof LikeQuery) {
						LikeQuery q = (LikeQuery) element;
						return getMetaName(q.getMetaData()) + " " + MessageService.contains + " " + q.getValue();
					}
				}
				return "";  //$NON-NLS-1$
			}
			
			public Image getImage(Object element) {
				return null;
			}
		});
		
		tv.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public Object[] getElements(Object inputElement) {
				// Only the page's own queries list is expanded; any other input shows an empty
				// table.
				if (inputElement == queries) {
					return queries.toArray();
				}
				return new IQuery[0];
			} 
		});

		tv.setInput(queries);
	}

	private String getMetaName(int metaData) {
		// Reverse lookup through the parallel arrays: meta id 6 is at index 1 of metadataId,
		// giving the label at index 1 of metadata.
		int arrayIndex = ArrayUtils.indexOf(metadataId, metaData);
		return metadata[arrayIndex];
	}

	private void createOperatorCombo(Composite root) {
		Composite row = new Composite(root, SWT.NONE);
		GridLayout rowLayout = new GridLayout();
		rowLayout.numColumns = 4;
		row.setLayout(rowLayout);
		
		Label lab = new Label(row, SWT.NONE);
		lab.setText(MessageService.operator_select_media);
		operatorCombo = new Combo(row, SWT.READ_ONLY);
		operatorCombo.setItems(operator);
		operatorCombo.select(0);
		lab = new Label(row, SWT.NONE);
		lab.setText(MessageService.operator_following_critera);
	}

	private void createMetadataCombo(Composite root) {
		Composite row = new Composite(root, SWT.NONE);
		
		GridLayout rowLayout = new GridLayout();
		rowLayout.numColumns = 4;
		row.setLayout(rowLayout);
		
		final Combo metaCombo = new Combo(row, SWT.READ_ONLY);
		metaCombo.setItems(metadata);
		
		final Combo comparatorCombo = new Combo(row, SWT.READ_ONLY);
		comparatorCombo.setItems(comparator);
		
		final Text textField = new Text(row, SWT.BORDER);
		Button addButton = new Button(row, SWT.NONE);
		addButton.setText(MessageService.add);
		addButton.addSelectionListener(new SelectionListener() {	
			public void widgetSelected(SelectionEvent e) {
				// Without a metadata entry selected, or with no comparator chosen, nothing is added.
				if (metaCombo.getSelectionIndex() == -1)
					return;
				int key = metadataId[metaCombo.getSelectionIndex()];
				String value = textField.getText();
				
				switch (comparatorCombo.getSelectionIndex()) {
				case 0: // Equals
					queries.add(new EqualsQuery(key, value));
					break;
				case 1: // Contains
					queries.add(new LikeQuery(key, value));
					break;
				}
				
				// The viewer re-reads the queries list, so the new criterion appears at its end.
				tv.refresh();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}
	
	public IQuery getQuery() {
		IQuery ret = null;
		// Index 0 of the operator items is AND; any other index, including no selection, gives OR.
		boolean and = operatorCombo.getSelectionIndex() == 0 ? true : false;
		// Criteria are combined in the order they were added, starting from null; an empty list
		// returns null.
		for (IQuery query : queries) {
			if (and) {
				ret = QueryUtils.andQueries(ret, query);
			} else {
				ret = QueryUtils.orQueries(ret, query);
			}
		}
		return ret;
	}

	/**
	 * Does nothing, so a query passed here is not shown in the page.
	 */
	public void setQuery(IQuery query) {
	
	}
}
