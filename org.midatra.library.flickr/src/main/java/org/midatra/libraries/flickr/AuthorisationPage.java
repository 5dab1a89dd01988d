/*
 * Builds the one wizard page that takes the user through granting the application read access on
 * Flickr, then collects a library name and a Flickr user name. Pressing the authorise button opens
 * the authentication URL from the page's own FlickrConnection in the system browser and reveals
 * the completion button. Pressing that button asks the same connection for a token, and only a
 * successful exchange reveals the name and search groups. Both text fields copy their contents
 * into fields on every edit, and FlickrLibraryWizard reads those fields through the
 * package-private getters when it finishes.
 */
package org.midatra.libraries.flickr;

import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AuthorisationPage extends WizardPage implements MouseListener {

    /**
     * One connection per page, because its frob is fetched when the connection is built and is
     * used both to build the browser URL and to exchange for a token, so both buttons must act on
     * this same instance.
     */
    private FlickrConnection flickrConnection = new FlickrConnection();
    private Button authoriseButton = null;
    private Label statusLabel = null;
    private Group searchGroup = null;
    private Group nameGroup = null;
    /**
     * Both fields start as empty strings rather than null, so a wizard finished without typing
     * gets "" and its length checks skip setting the user and the label.
     */
    private String flickrUser = "";
    private String libraryName = "";
    private Button completeButton = null;

    protected AuthorisationPage(String pageName) {
        super(pageName);
        setTitle(Messages.wizard_title);
    }

    /**
     * Lays out three groups stacked in a single column, each filling the width. Only the
     * authorisation group is visible at first; the other two appear after a successful token
     * exchange in mouseUp.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        Group authGroup = new Group(composite, SWT.NULL);
        authGroup.setText(Messages.auth_group_title);
        authGroup.setLayout(new GridLayout(2, false));
        GridData authGroupData = new GridData();
        authGroupData.grabExcessHorizontalSpace = true;
        authGroupData.horizontalAlignment = GridData.FILL;
        authGroup.setLayoutData(authGroupData);

        Label explain = new Label(authGroup, SWT.NULL);
        GridData data = new GridData();
        data.horizontalSpan = 2;
        explain.setLayoutData(data);
        explain.setText(new StringBuilder(String.valueOf(Messages.requires_label_one)).append(
                "\n") //$NON-NLS-1$
                .append(Messages.requires_lables_two).append("\n\n").toString()); //$NON-NLS-1$

        Label explain2 = new Label(authGroup, SWT.NULL);
        GridData data2 = new GridData();
        data2.horizontalSpan = 2;
        explain2.setLayoutData(data2);
        explain2.setText(new StringBuilder(String.valueOf(Messages.explain_label_one)).append(
                "\n") //$NON-NLS-1$
                .append(Messages.explain_label_two).append("\n\n").toString()); //$NON-NLS-1$

        authoriseButton = new Button(authGroup, SWT.PUSH);
        authoriseButton.setText(Messages.authorise_button);
        authoriseButton.addMouseListener(this);

        completeButton = new Button(authGroup, SWT.PUSH);
        completeButton.setText(Messages.complete_authorisation);
        completeButton.addMouseListener(this);
        // Hidden until the browser has been launched, so the token exchange cannot be clicked
        // before the user has had a chance to approve access.
        completeButton.setVisible(false);
        
        statusLabel = new Label(authGroup, SWT.NULL);
        // Starts in the failed state, and only a successful completeAuthorisation changes it.
        statusLabel.setText(Messages.status_bad);

        nameGroup = new Group(composite, SWT.NULL);
        nameGroup.setText(Messages.library_text);
        nameGroup.setLayout(new GridLayout(2, false));
        GridData nameGroupData = new GridData();
        nameGroupData.grabExcessHorizontalSpace = true;
        nameGroupData.horizontalAlignment = GridData.FILL;
        nameGroup.setLayoutData(nameGroupData);
        nameGroup.setVisible(false);

        Label nameLabel = new Label(nameGroup, SWT.NULL);
        nameLabel.setText(Messages.library_name);

        final Text nameText = new Text(nameGroup, SWT.BORDER);
        GridData nametextLayout = new GridData();
        nametextLayout.grabExcessHorizontalSpace = true;
        nametextLayout.horizontalAlignment = GridData.FILL;
        nameText.setLayoutData(nametextLayout);
        // Each edit replaces libraryName with the whole current text, so getLibraryName always
        // returns the latest contents.
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                AuthorisationPage.this.libraryName = nameText.getText();
            }
        });

        searchGroup = new Group(composite, SWT.NULL);
        searchGroup.setText(Messages.search);
        searchGroup.setLayout(new GridLayout(2, false));
        GridData searchGroupData = new GridData();
        searchGroupData.grabExcessHorizontalSpace = true;
        searchGroupData.horizontalAlignment = GridData.FILL;
        searchGroup.setLayoutData(searchGroupData);
        searchGroup.setVisible(false);

        Label userLabel = new Label(searchGroup, SWT.NULL);
        userLabel.setText(Messages.user_name);

        final Text userText = new Text(searchGroup, SWT.BORDER);
        GridData textLayout = new GridData();
        textLayout.grabExcessHorizontalSpace = true;
        textLayout.horizontalAlignment = GridData.FILL;
        userText.setLayoutData(textLayout);
        userText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                AuthorisationPage.this.flickrUser = userText.getText();
            }
        });

        setControl(composite);
    }

    public void mouseDoubleClick(MouseEvent event) {}
    public void mouseDown(MouseEvent event) {}

    /**
     * Both buttons share this listener and are told apart by event.widget. If launching the URL
     * throws, the stack trace is printed and the completion button stays hidden.
     */
    public void mouseUp(MouseEvent event) {
        if (event.widget == authoriseButton) {
            try {
                Program.launch(flickrConnection.getAuthenticationUrl()
                        .toURL().toExternalForm());
                completeButton.setVisible(true);                
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (event.widget == completeButton) {
            // A failed exchange only resets the status text, and any groups already shown stay
            // visible.
            if (flickrConnection.completeAuthorisation()) {
                statusLabel.setText(Messages.status_good);
                nameGroup.setVisible(true);
                searchGroup.setVisible(true);
            } else {
                statusLabel.setText(Messages.status_bad);
            }
        }
    }

    /**
     * Package-private so the wizard can read the typed values when it finishes.
     */
    String getFlickrUser() {
        return flickrUser;
    }

    String getLibraryName() {
        return libraryName;
    }
}
