/*
 * Preference page for picking the fullscreen viewer. init reads every contribution to the
 * "org.midatra.viewers.fullscreen" extension point into two maps, one from name to id and one from
 * id to name. createContents fills a read-only combo with the names and preselects the name of the
 * stored "viewer.fullscreen" id. performOk turns the chosen name back into an id and stores it.
 * The order matters: init must run before createContents because of the maps, and createContents
 * before performOk because of the combo and items.
 */
package org.midatra.gui.preferences;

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
import org.midatra.services.impl.messages.MessageService;
import org.midatra.settings.UserSettings;

/**
 * Preference page for choosing the fullscreen viewer.
 */
public class ViewersPreferences extends PreferencePage implements
		IWorkbenchPreferencePage {

  /**
   * Keyed by name, so two contributions that share a name give one combo entry, which maps to the
   * id read last.
   */
  HashMap<String, String> name2id=null;

  HashMap<String, String> id2name=null;


	Composite composite;

	Label fullscreenLabel;

	Combo fullscreenCombo;

  /**
   * Holds the names in combo order, so a combo index is an index into this array.
   */
  String[] items;
  
	public ViewersPreferences() {
	}

	public void init(IWorkbench workbench) {
    name2id=new HashMap<String,String>();
    id2name=new HashMap<String,String>();
		// Each element gives its "id" and "name" attributes to both maps.
		IConfigurationElement[] config = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						"org.midatra.viewers.fullscreen");
		for (int i = 0; i < config.length; i++) {
			IConfigurationElement e = config[i];
			String providerId = e.getAttribute("id");
			String name = e.getAttribute("name");
      name2id.put(name, providerId);
      id2name.put(providerId,name);
		}
	}
  
  public boolean performOk() {
    String fullscreen=null;
    int index=fullscreenCombo.getSelectionIndex();
    // The index is -1 when nothing is selected, for example when the stored id matched no
    // contribution and the user picked nothing; the stored value is then left as it is.
    if (index==-1) {
      // nothing selected, keep the stored setting
      return true;
    }
    // items is the same array passed to setItems, so the index lines up with the name shown.
    String name=items[index];
    fullscreen=name2id.get(name);
    UserSettings.getInstance().put("viewer.fullscreen", fullscreen);
    
    return true;
  }

  protected Control createContents(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		createFullscreenViewer(parent);
		return composite;
  }
  
  private void createFullscreenViewer(Composite parent) {
    fullscreenLabel=new Label(composite,SWT.LEFT);
    fullscreenLabel.setText(MessageService.fullscreen_viewer+":");
    fullscreenCombo = new Combo(composite, SWT.READ_ONLY);
    
    // The names appear in the order the HashMap iterates over its keys, which is unspecified.
    items=new String[name2id.size()];
    Iterator<String> it=name2id.keySet().iterator();
    int i=0;
    while (it.hasNext()) {
      items[i]=it.next();
      i++;
    }
    fullscreenCombo.setItems(items);
    GridData gdfull=new GridData();
    gdfull.widthHint=200;
    fullscreenCombo.setLayoutData(gdfull);

    String fullscreenId=UserSettings.getInstance().getProperty("viewer.fullscreen");
    // An empty or missing setting leaves the combo with no selection, and so does an id that no
    // contribution declares.
    if (!StringUtils.isEmpty(fullscreenId)) {
      String fullscreenName=id2name.get(fullscreenId);
      if (fullscreenName!=null) {
        // On a read-only combo, setText selects the item whose text matches, and that selection is
        // what gives performOk an index other than -1.
        fullscreenCombo.setText(fullscreenName);
      }
    }
  
  }
}
