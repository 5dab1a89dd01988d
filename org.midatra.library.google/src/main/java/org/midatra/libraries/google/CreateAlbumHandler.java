/*
 * Command handler that opens a one-page wizard for creating an album on the first selected Google
 * meta library. The page keeps the title, description and private flag in fields that widget
 * listeners update as the user types or toggles. When the wizard finishes, it passes those values
 * to GoogleMetaLibrary.createAlbum and schedules a refresh job. A failure during creation is
 * logged, and returning false keeps the wizard open.
 */
package org.midatra.libraries.google;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.utils.PlatformUtils;

public class CreateAlbumHandler extends AbstractHandler {
	Logger logger = Logger.getLogger(CreateAlbumHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		if (window == null) return null;

		List<ILibrary> selectedLibraries = PlatformUtils.getSelectedLibraries(event);
		if ((selectedLibraries == null) || (selectedLibraries.size() < 1)) {
			MessageDialog.openError(window.getShell(), "Error", "Please select a library first.");
			return null;
		}
		ILibrary library = selectedLibraries.get(0);
		// Any selected library that is not a GoogleMetaLibrary is ignored without a message.
		if (library instanceof GoogleMetaLibrary) {
			GoogleMetaLibrary gml = (GoogleMetaLibrary) library;
			// this.new is needed because AlbumWizard is an inner class that uses the handler's
			// logger.
			AlbumWizard wiz = this.new AlbumWizard(gml);

			WizardDialog wd = new WizardDialog(window.getShell(), wiz);
			wd.open();
		}



		return null;
	}

	protected class AlbumWizard extends Wizard {
		private GoogleMetaLibrary library = null;
		private AlbumPage albumPage;

		public AlbumWizard(GoogleMetaLibrary library) {
			super();

			albumPage = new AlbumPage("album");

			this.library = library;
			this.addPage(albumPage);
		}

		@Override
		public boolean performFinish() {
			try {
				// Fields the user never edited are still null (title, description) or false
				// (private), and they are passed to createAlbum as they are.
				library.createAlbum(albumPage.getAlbumTitle(), albumPage.getAlbumDescription(), albumPage.isPrivateAlbum());
				// The refresh only runs after createAlbum returns without throwing.
				new RefreshLibraryJob(library).schedule();
			} catch (Exception e) {
				logger.error(e, e);
				return false;
			}
			return true;

		}

	}

	/**
	 * Holds the entered values in its own fields; the getters return what the listeners last
	 * stored rather than reading the widgets.
	 */
	protected class AlbumPage extends WizardPage {

		private String title;
		private String description;
		private boolean privateAlbum;

		protected AlbumPage(String pageName) {
			super(pageName);
			// The page's heading; the album's title and description are what the user types.
			this.setTitle("Create Picasa album");
			this.setDescription("Enter Album details");
		}

		public void createControl(Composite parent) {
			// margin is both the layout's outer padding and the gap between controls; the
			// description row sits two margins, 10 pixels, below the title label.
			final int margin=5;
			FormLayout layout = new FormLayout();
			layout.marginWidth=margin;
			layout.marginHeight=margin;
			parent.setLayout(layout);

			//Title
			Label labelTitle = new Label(parent, SWT.NONE);
			labelTitle.setText("Title :");
			FormData fdTitle = new FormData();
			fdTitle.left = new FormAttachment(0, 0);
			fdTitle.top = new FormAttachment(0, margin);
			labelTitle.setLayoutData(fdTitle);

			final Text tTitle = new Text(parent, SWT.BORDER);
			FormData fdTextTitle = new FormData();
			fdTextTitle.left =new FormAttachment(labelTitle, 0, margin);
			// Centers the title field vertically on its label so both sit on one row.
			fdTextTitle.top = new FormAttachment(labelTitle, 0, SWT.CENTER);
			fdTextTitle.right = new FormAttachment(100,0);
			tTitle.setLayoutData(fdTextTitle);
			tTitle.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					title = tTitle.getText();

				}
			});

			//Description
			Label labelDescription = new Label(parent, SWT.NONE);
			labelDescription.setText("Description :");
			FormData fdDescription = new FormData();
			fdDescription.left = new FormAttachment(0, 0);
			fdDescription.top = new FormAttachment(labelTitle, 2*margin);
			labelDescription.setLayoutData(fdDescription);

			final Text tDescription = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER);
			FormData fdTextDescription = new FormData();
			fdTextDescription.left =new FormAttachment(labelDescription, margin);
			fdTextDescription.top = new FormAttachment(labelDescription, 0, SWT.CENTER);
			fdTextDescription.right = new FormAttachment(100,0);
			// The description box ends at 90% of the page height, leaving room below for the
			// Private check box.
			fdTextDescription.bottom = new FormAttachment(90,0);
			tDescription.setLayoutData(fdTextDescription);
			tDescription.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					description = tDescription.getText();

				}
			});

			final Button bPrivate = new Button(parent, SWT.CHECK);
			bPrivate.setText("Private");
			FormData fdPrivate = new FormData();
			fdPrivate.left = new FormAttachment(0, 0);
			// The check box sits directly under the description box with no offset.
			fdPrivate.top = new FormAttachment(tDescription, 0);
			fdPrivate.right = new FormAttachment(100, 0);
			bPrivate.setLayoutData(fdPrivate);
			bPrivate.addSelectionListener(new SelectionListener() {
				// Default selection needs no handling; only widgetSelected updates the flag.
				public void widgetDefaultSelected(SelectionEvent event) {

				}

				public void widgetSelected(SelectionEvent event) {
					// The button is read on each click so the field mirrors the current check
					// state.
					privateAlbum = bPrivate.getSelection();

				}
			});


			// The parent composite itself becomes the page control, so the layout set above
			// applies directly to these widgets.
			this.setControl(parent);
		}

		public String getAlbumTitle() {
			return title;
		}

		/**
		 * The setters change only the fields and not the text widgets, so values set here are not
		 * shown on the page.
		 */
		public void setAlbumTitle(String title) {
			this.title = title;
		}

		public String getAlbumDescription() {
			return description;
		}

		public void setAlbumDescription(String description) {
			this.description = description;
		}

		public boolean isPrivateAlbum() {
			return privateAlbum;
		}

		public void setPrivateAlbum(boolean privateAlbum) {
			this.privateAlbum = privateAlbum;
		}

	}

}
