/*
 * Builds a dynamic menu with one push item per contribution to the fullscreen viewer extension
 * point. Each item runs the same slideshow command, labelled with the contribution's name and
 * carrying its id as a parameter, so the command can tell which viewer to start.
 */
package org.midatra.menus.media;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * This class lists all available slideshow viewers as menu entries
 *
 */
public class SlideShowContributions extends CompoundContributionItem {
	
	public SlideShowContributions() {
	}

	public SlideShowContributions(String id) {
		super(id);
	}

	@Override
	protected IContributionItem[] getContributionItems() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		
		IConfigurationElement[] list = reg.getConfigurationElementsFor("org.midatra.viewers.fullscreen");

		// The array is sized to the element count and filled in the same order, so no slot is left
		// null.
		IContributionItem[] items = new IContributionItem[list.length];
		
		int counter = 0;
		for (IConfigurationElement elm : list)
		{
			Map<String, String> map = new HashMap<String, String>();
			// This key is the parameter name under which the command receives the viewer id.
			map.put("org.midatra.commands.slidehow.id", elm.getAttribute("id"));
		
			CommandContributionItem item = new CommandContributionItem(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), 
					null, 
					"org.midatra.actions.media.slideshow", 
					map, 
					null, 
					null, 
					null, 
					elm.getAttribute("name"), 
					null, 
					null, 
					SWT.PUSH);
			
			items[counter++] = item;
		}
	    
	    return items;
	}
}
