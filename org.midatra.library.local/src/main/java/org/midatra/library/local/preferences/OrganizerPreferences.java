/*
 * Lets the user pick one organizer from those contributed to the org.midatra.organizers extension
 * point, and saves its id in the organizer user setting. init reads the registry into two maps
 * between display name and id. createContents then lists the names in a read-only combo and
 * preselects the name for the stored id. performOk turns the selected index back into a name
 * through items, and then into an id. The maps must be filled by init before the page contents are
 * built.
 */
package org.midatra.library.local.preferences;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.midatra.settings.UserSettings;

/**
 * The organizers preferences page, allows the selection of the organizer.
 * 
 */
public class OrganizerPreferences extends PreferencePage implements
		IWorkbenchPreferencePage {
    
    /**
     * Keyed by display name, so a repeated name keeps only the last id read and that organizer
     * appears once.
     */
    HashMap<String,String> name2id = null;
    HashMap<String,String> id2name = null;
    /**
     * Holds the names in the same order as the combo, so a selection index maps straight to a
     * name.
     */
    String[] items;
    
    Composite composite;
    Label organizerLabel;
    Combo organizerCombo;
    
    public boolean performOk() {
        int index = this.organizerCombo.getSelectionIndex();
        // The index is -1 when nothing is selected, and the setting is then left unchanged.
        if (index >= 0) {
            String name = this.items[index];
            UserSettings.getInstance().put("organizer", this.name2id.get(name));
        }
    	return true;
    }

    protected Control createContents(Composite parent) {
    	composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        composite.setLayout(gridLayout);

        createOrganizers(parent);
        return composite;
    }
    
	private void createOrganizers(Composite parent) {
        this.organizerLabel = new Label(composite, SWT.LEFT);
        this.organizerLabel.setText("Organizer :");
        this.organizerCombo = new Combo(composite, SWT.READ_ONLY);

        this.items = new String[name2id.size()];
        int i = 0;
        // Names follow the HashMap key iteration order, not the registry order.
        for(Iterator<String> it = name2id.keySet().iterator(); it.hasNext(); ++i) 
            this.items[i] = it.next();
        this.organizerCombo.setItems(this.items);
        GridData gridData = new GridData();
        gridData.widthHint = 200;
        this.organizerCombo.setLayoutData(gridData);        
        
        String organizerId = UserSettings.getInstance().getProperty("organizer");
        if(!StringUtils.isEmpty(organizerId)) {
            this.organizerCombo.setText(this.id2name.get(organizerId));
        }
	}

	public void init(IWorkbench workbench) {
        this.name2id = new HashMap<String,String>();
        this.id2name = new HashMap<String,String>();
        
        IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.midatra.organizers");
        for(int i=0; i < elements.length; ++i) {
            IConfigurationElement element = elements[i];
            String name = element.getAttribute("name");
            String id = element.getAttribute("id");
            this.name2id.put(name,id);
            this.id2name.put(id,name);
        }   	    
	}

}
