/*
 * Builds the menu items of several locations from one factory, choosing them by getLocation. A
 * "menu:" location gets the File, Edit and Options menus. A location containing "LibrariesView"
 * gets the new playlist and full screen items. Any other location gets six media commands. Each
 * item comes from command(), which needs the locator stored at the start of
 * createContributionItems.
 */
package org.midatra.menus;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.views.IViewDescriptor;
import org.midatra.services.impl.messages.MessageService;

/**
 * The main menu and the context menus of the library views, labelled from MessageService.
 */
public class MenuContributions extends ExtensionContributionFactory {

	/** the views that the Options menu opens, when their plug-ins are there */
	static final String[] VIEWS = { "ShareMedia.LibrariesView", "org.midatra.views.query", "ShareMedia.ThumbnailView",
			"ShareMedia.LibraryView2", "org.midatra.view.metadata.views.MetadataView", "org.eclipse.ui.views.ProgressView" };

	/**
	 * Set on each createContributionItems call before any item is built; command() reads it, so it
	 * must not be called earlier.
	 */
	private IServiceLocator locator;

	/**
	 * Builds a push item for the command with a null contribution id. When parameter is null no
	 * parameter map is set and value is ignored; otherwise the command gets exactly one parameter,
	 * parameter=value.
	 */
	private IContributionItem command(String id, String label, String parameter, String value) {
		CommandContributionItemParameter item = new CommandContributionItemParameter(locator, null, id, SWT.PUSH);
		item.label = label;
		if (parameter != null) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(parameter, value);
			item.parameters = parameters;
		}
		return new CommandContributionItem(item);
	}

	private IContributionItem command(String id, String label) {
		return command(id, label, null, null);
	}

	@Override
	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
		locator = serviceLocator;
		// The "menu:" test comes first, so a menu location is never handled by the branches below,
		// whatever else its id contains.
		if (getLocation().startsWith("menu:")) {
			MenuManager file = new MenuManager(MessageService.menu_file, "org.midatra.menus.file");
			file.add(command("org.midatra.commands.newLibrary", MessageService.new_library));
			file.add(command("org.midatra.commands.newPlaylist", MessageService.new_playlist));
			file.add(command("org.midatra.commands.newWindow", "New window"));
			// The named "additions" separator gives other contributions a group to insert into,
			// here above Exit.
			file.add(new Separator("additions"));
			file.add(command("org.midatra.commands.quit", MessageService.menu_exit));
			additions.addContributionItem(file, null);
			MenuManager edit = new MenuManager(MessageService.menu_edit, "org.midatra.menus.edit");
			edit.add(command("org.midatra.commands.editMedia", MessageService.action_media_edit));
			edit.add(new Separator("additions"));
			additions.addContributionItem(edit, null);
			MenuManager options = new MenuManager(MessageService.menu_options, "org.midatra.menus.options");
			options.add(command("org.midatra.commands.preferences", MessageService.menu_options_preferences));
			// The "views" group separates Preferences from the view entries that follow.
			options.add(new Separator("views"));
			for (String view : VIEWS) {
				// Each view is looked up in the workbench registry on every build; a missing id
				// yields null and is skipped, and the found ones keep the order of VIEWS.
				IViewDescriptor descriptor = PlatformUI.getWorkbench().getViewRegistry().find(view);
				// The label comes from the view descriptor, and openView receives the view id as
				// its org.midatra.commands.view.id parameter.
				if (descriptor != null)
					options.add(command("org.midatra.commands.openView", descriptor.getLabel(), "org.midatra.commands.view.id", view));
			}
			options.add(new Separator("additions"));
			additions.addContributionItem(options, null);
		} else if (getLocation().contains("LibrariesView")) {
			additions.addContributionItem(command("org.midatra.commands.newPlaylist", MessageService.new_playlist), null);
			additions.addContributionItem(command("org.midatra.actions.media.slideshow", MessageService.popup_fullscreen), null);
		} else {
			// Every location that is neither a menu nor a LibrariesView one gets these six items,
			// in this order.
			additions.addContributionItem(command("org.midatra.actions.media.slideshow", MessageService.popup_fullscreen), null);
			additions.addContributionItem(command("org.midatra.commands.launchMedia", MessageService.popup_open_system), null);
			additions.addContributionItem(command("org.midatra.commands.showMedia", MessageService.popup_show), null);
			additions.addContributionItem(command("org.midatra.commands.refreshMedia", MessageService.action_library_refresh), null);
			additions.addContributionItem(command("org.midatra.commands.editMedia", MessageService.action_media_edit), null);
			additions.addContributionItem(command("org.midatra.commands.deleteMedia", MessageService.action_media_delete), null);
		}
	}
}
