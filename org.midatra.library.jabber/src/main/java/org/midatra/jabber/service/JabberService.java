/*
 * Keeps one XMPP connection open through Smack and mirrors the contact roster into the
 * application's library tree as a JabberRoot node with JabberGroup and JabberUser children.
 * Callers call connect before login; login then calls notifyListeners, which informs each
 * registered IConnectionListener and then this object's own connectionStatusChanged. When the
 * connection is both open and authenticated, that method adds the subscription, protocol,
 * chat-message and roster listeners and builds the tree. Any other status removes every Jabber
 * node. Roster callbacks add, remove or refresh single users, and the first instance constructed
 * is the one that getInstance returns.
 */
package org.midatra.jabber.service;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.packet.VCard;
import org.midatra.core.ShareMedia;
import org.midatra.gui.wizards.configuration.JabberWizard;
import org.midatra.jabber.chat.ChatView;
import org.midatra.jabber.library.JabberGroup;
import org.midatra.jabber.library.JabberLibrary;
import org.midatra.jabber.library.JabberRoot;
import org.midatra.jabber.library.JabberUser;
import org.midatra.jabber.protocol.Protocol;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.jobs.StartLibraryJob;
import org.midatra.libraries.tree.ITreeItem;
import org.midatra.services.IService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

public class JabberService implements RosterListener, ConnectionListener, ConnectionCreationListener, IService, IConnectionListener{

	private static Logger logger = Logger.getLogger(JabberService.class);
	
	private XMPPConnection connection = null;
	private FileTransferManager fileTransferManager = null;
	private List<IConnectionListener> connectionListeners = null;
	
	/**
	 * Set by the first constructor call and never replaced, so later constructions do not change
	 * what getInstance returns; before any construction getInstance logs an error and returns
	 * null.
	 */
	private static JabberService instance = null;
	
	/**
	 * Defaults to the application home plus the platform separator plus "jabber"; only the getter
	 * and setter here read or change it.
	 */
	private String dbPath = null;
	
	public JabberService() {
		logger.isDebugEnabled();
		dbPath = SettingsUtils.getShareMediaHome() + File.separator + "jabber";
		connectionListeners = new Vector<IConnectionListener>();
		// Smack calls connectionCreated for every new XMPPConnection, and that method is empty
		// here.
		XMPPConnection.addConnectionCreationListener(this);
		if(instance == null)
			instance = this;		
	}

	public static JabberService getInstance() {
		if(instance == null)
			logger.error("Service not initialized");
		return instance;
	}
	
	
	/**
	 * Synchronized with login and getFileTransferManager; when a connection is already open the
	 * address is ignored and nothing changes.
	 */
	public synchronized void connect(String address) throws XMPPException {
		if(logger.isDebugEnabled()) {
			logger.debug("connecting to "+address);
		}
		if(isConnected())
			return;
		connection = new XMPPConnection(address);
		connection.connect();
		// The listener is added only after connect succeeds, so a failed connect leaves the old
		// field value replaced but registers no callbacks.
		connection.addConnectionListener(this);
		// Cleared so that the next getFileTransferManager call builds a manager bound to this new
		// connection rather than to an earlier one.
		fileTransferManager = null;
	}
	
	public void reloadFileTransferManagerProperties() {
		if(fileTransferManager == null)
			return;
	}
	
	/**
	 * Throws when the field is null or the socket is closed; the vCard methods and
	 * UserSubscription reach the connection through this check.
	 */
	public XMPPConnection getConnection() throws Exception {
		if(!isConnected())
			throw new Exception("Not connected");
		return connection;
	}

	public boolean isConnected() {
		if(connection == null)
			return false;
		return connection.isConnected();	
	}
	
	public boolean isAuthenticated() {
		if(!isConnected())
			return false;
		return connection.isAuthenticated();
	}

	public void disconnect() {
		if(logger.isDebugEnabled()) {
			logger.debug("Disconnect");
		}
		if(!isConnected())
			return;	
		// The field is cleared before the socket is closed, so any isConnected call made during or
		// after the close reports false.
		XMPPConnection connection = this.connection;
		this.connection = null;
		connection.disconnect();
	}
	
	/**
	 * Throws when no connection is open and returns quietly when already authenticated; the
	 * resource sent is built by getResourceName.
	 */
	public synchronized void login(String username, String password) throws Exception {
		if(!isConnected())
			throw new Exception("Not connected");
		if(isAuthenticated())
			return;
		if(logger.isDebugEnabled()) {
			logger.debug("Before login");
		}
		connection.login(username, password, getResourceName() );
		if(logger.isDebugEnabled()) {
			logger.debug("After login");
		}
		// Authentication itself produces no tree or listener setup; that work starts here, through
		// connectionStatusChanged(true, true).
		notifyListeners();
	}
	
	/**
	 * Sends a plain Message with only body and recipient set; a recipient without a resource is
	 * only noted at debug level and is still sent.
	 */
	public void send(String to, String body) {
		if(logger.isDebugEnabled()) {
			logger.debug("Sending "+body.length()+" chars to "+to);
		}
		if(logger.isDebugEnabled() && JabberUtils.getResource(to) == null) {
			logger.debug("JabberService.send : No resource");
		}
		Message msg = new Message();
		msg.setBody(body);
		msg.setTo(to);
		connection.sendPacket(msg);
		return ;
	}
	
	public void addConnectionListener(IConnectionListener listener) {
		connectionListeners.add(listener);
	}
	
	public void removeConnectionListener(IConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * Each registered listener is called first and this object last, and every call reads the
	 * current connection state again rather than a snapshot.
	 */
	protected void notifyListeners() {
		for(IConnectionListener listener : connectionListeners) {
			listener.connectionStatusChanged(isConnected(), isAuthenticated() );
		}
		connectionStatusChanged(isConnected(), isAuthenticated() );
	}

	/**
	 * Normal close, close on error and connectionEstablished all funnel into notifyListeners,
	 * which for a closed connection ends in removeAllEntries.
	 */
	public void connectionClosed() {
		notifyListeners();
	}

	public void connectionClosedOnError(Exception e) {
		notifyListeners();
	}

	public void connectionEstablished(XMPPConnection newConnection) {
		notifyListeners();
	}
	
	/**
	 * Built lazily on the current connection; connect resets the field, so each connection gets
	 * its own manager.
	 */
	public synchronized FileTransferManager getFileTransferManager() {
		if(fileTransferManager == null) {
			fileTransferManager = new FileTransferManager(connection);
			reloadFileTransferManagerProperties();
		}
		return fileTransferManager;
	}
	
	/**
	 * When the "jabber.enable" setting is absent the configuration wizard is opened before the
	 * background connect job is scheduled.
	 */
	public void init() throws Exception {
		if(UserSettings.getInstance().getProperty("jabber.enable") == null) {
			WizardDialog dlg = new WizardDialog(null, new JabberWizard(false));
			dlg.open();
		}
		JabberConnectJob connectJob = new JabberConnectJob();
		connectJob.schedule();
	}
	
	public void shutdown() throws Exception {
		disconnect();
	}
	
	/**
	 * Joins "Share Media", a colon and the "jabber.resource" setting; a setting of "laptop" gives
	 * "Share Media:laptop", and an absent setting gives "Share Media:null" because StringBuffer
	 * appends null as text.
	 */
	public String getResourceName() {
		StringBuffer resource = new StringBuffer();
		resource.append("Share Media");
		resource.append(":");
		resource.append(UserSettings.getInstance().getProperty("jabber.resource"));
		return resource.toString();
	}
	
	/**
	 * Tests the prefix on the whole string, so callers must pass the resource part alone; a full
	 * address that begins with the user name fails.
	 */
	public boolean isShareMedia(String from) {
		if(from == null)
			return false;
		if(from.startsWith("Share Media:")) {
			return true;
		}
		return false;
	}

	/**
	 * Strips the prefix: "Share Media:laptop" yields "laptop", while null or any non-matching
	 * string yields null.
	 */
	public String getLibraryName(String from) {
		if(!isShareMedia(from))
			return null;
		return from.substring("Share Media:".length());
	}

	/**
	 * Both loaders go through the shared instance's getConnection, so they throw when no
	 * connection is open.
	 */
	public VCard loadVCard(String user) throws XMPPException, Exception {
		VCard card = new VCard();
		card.load(JabberService.getInstance().getConnection(), user);
		return card;
	}

	public VCard loadVCard() throws XMPPException, Exception {
		VCard card = new VCard();
		card.load(JabberService.getInstance().getConnection());
		return card;
	}

	/**
	 * The card starts empty, so the saved card carries only the nickname set here.
	 */
	public void saveVCard(String nickName) throws XMPPException, Exception {
		VCard card = new VCard();
		card.setNickName(nickName);
		card.save(getConnection());
	}

	/**
	 * Reached from notifyListeners; open and authenticated wires listeners and builds the tree,
	 * any other combination strips the Jabber nodes.
	 */
	public void connectionStatusChanged(boolean isConnected, boolean isAuthenticated) {
		logger.debug("connectionStatusChanged "+isConnected+isAuthenticated);
		
		if(isConnected && isAuthenticated) {
			
            try {
				// The pause is 200 ms; an interruption is only logged and setup continues.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				logger.error(e, e);
			}
			
	        initSubscriptionListener(connection);
	        
	        
	        // Deal with protocol packets
	        
	        new Protocol();
			// Protocol receives both file transfer requests and the packets that
			// CommandPacketFilter accepts.
			getFileTransferManager().addFileTransferListener(Protocol.getInstance());
	        connection.addPacketListener(Protocol.getInstance(), new CommandPacketFilter());
	        
	        // Deal with incoming messages
	        
	        PacketListener pl = new PacketListener() {
				
				public void processPacket(final Packet packet) {
					// syncExec runs the view update on the display thread and blocks the Smack
					// thread until it finishes; the id derived from the sender is the view's
					// secondary id, so messages with the same derived id reach the same chat view.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								// created without activating it; the view shows the message
								((ChatView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.midatra.jabber.chat", JabberUtils.getUser(packet.getFrom()), IWorkbenchPage.VIEW_CREATE)).messageReceived((Message) packet);
							} catch (PartInitException e) {
								logger.error(e, e);
							}
						}
					});
					
				}
			};
	        // MessagePacketFilter drops bodies that start with "<", so only plain text opens or
	        // feeds a chat view.
	        connection.addPacketListener(pl, new MessagePacketFilter());        
	        
	        
	        // Create libraries from users in roster.
	        
			try {
				JabberService service = JabberService.getInstance();
				if(service.isConnected()) {

					if(logger.isDebugEnabled()) {
						logger.debug("connectionStatusChanged : Connected");
					}

					// getConnection throws if the link dropped during setup; the catch below logs
					// it and the tree is not built.
					connection = service.getConnection();

					// From here on entriesAdded, entriesDeleted, entriesUpdated and
					// presenceChanged keep the tree in step with the server roster.
					connection.getRoster().addRosterListener(this);

					initLibraries(connection.getRoster());

				}
			} catch (XMPPException e) {
				logger.error(e, e);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}else{
			// Not connected: remove all entries.
			removeAllEntries();
		}
		
	}
	
	/**
	 * Starts at the tree's root and calls changed once the whole walk is done, so the view
	 * refreshes a single time.
	 */
	private void removeAllEntries() {
		removeAllEntries(ShareMedia.getInstance().getLibraryTree().getTree());		
		ShareMedia.getInstance().getLibraryTree().changed();
	}
	
	/**
	 * Depth first: each child is cleaned before it is judged, and matches are collected in a
	 * separate vector and removed after the loop so the child list is not changed while it is
	 * iterated.
	 */
	private void removeAllEntries(ITreeItem item) {
		logger.debug("removeAllEntries");
		Vector<ITreeItem> removeItem = new Vector<ITreeItem>();
		if(item.hasChildren()) {
			for(ITreeItem child : item.getChildren()) {
				removeAllEntries(child);
				if(JabberLibrary.class.isInstance(child) || JabberGroup.class.isInstance(child) || JabberRoot.class.isInstance(child) || JabberUser.class.isInstance(child)) {
					removeItem.add(child);
				}
			}
		}
		for(ITreeItem child : removeItem) {
			item.removeChild(child);
			// Users also lose the tree's state listener, mirroring the registration made in
			// addEntry.
			if(JabberUser.class.isInstance(child)) {
				destroyLibrary((JabberUser) child);
			}
		}	
	}
	
	
	/**
	 * Manual mode stops Smack from answering subscription requests itself; UserSubscription
	 * receives every Presence packet and acts only on subscribe requests.
	 */
	private void initSubscriptionListener (XMPPConnection connection) {
        //Register listener to accept or refuse subscriptions 
        connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        PacketListener authorize = new UserSubscription();
        PacketFilter filter = new PacketTypeFilter(Presence.class);
        connection.addPacketListener(authorize, filter);
	}

	public void presenceChanged(String jid) {
		if(logger.isDebugEnabled()) {
			logger.debug("presenceChanged "+jid);
		}
		JabberUser user = null;
		// Looks the node up by "jabber=" plus the user part of the address, limited to JabberUser
		// items; unknown users are ignored.
		user = (JabberUser) ShareMedia.getInstance().getLibraryTree().getTreeItem("jabber="+JabberUtils.getUser(jid), JabberUser.class);
		if(logger.isDebugEnabled()) {
			logger.debug("lib : "+user);
		}
		if(user != null) {
			user.updateAvailability();
		}
	}

	public String getDbPath() {
		return dbPath;
	}
	
	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
	
	/**
	 * Each address is resolved back to its RosterEntry through the live connection; any failure is
	 * logged and stops the remaining addresses.
	 */
	public void entriesAdded(Collection<String> addresses) {
		try {
			addUsers(addresses.iterator());
		} catch (XMPPException e) {
			logger.error(e,e);
		} catch (Exception e) {
			logger.error(e,e);
		}
	}

	private void initLibraries(Roster roster) {
		Iterator<RosterEntry> iter = roster.getEntries().iterator();
		Vector<RosterEntry> entries = new Vector<RosterEntry>();
		while(iter.hasNext()) {
			entries.add(iter.next());
		}
		// The root is attached to the tree before any entry is added, because addEntry and
		// addParentGroups find it by JabberRoot.PREFIX.
		JabberRoot root = new JabberRoot(ShareMedia.getInstance().getLibraryTree().getTree());
		ShareMedia.getInstance().getLibraryTree().getTree().addChild(root);
		
		try {
			// Entries added before a failure stay in the tree; changed is still called afterwards.
			addEntries(entries.iterator());
		} catch (XMPPException e) {
			logger.error(e,e);
		} catch (Exception e) {
			logger.error(e,e);
		}
		ShareMedia.getInstance().getLibraryTree().changed();
	}
	
	/**
	 * One JabberUser object is added as a child of every group the entry belongs to, or of the
	 * root when it has none, so a user in two groups appears twice in the tree.
	 */
	private void addEntry(RosterEntry entry) throws XMPPException, Exception {
		logger.debug("RosterEntry "+entry.getUser());
		JabberUser user = createLibrary(null, entry);
		logger.debug("JabberUser "+user);
		Vector<ITreeItem> parentGroups = new Vector<ITreeItem>();
		addParentGroups(parentGroups, entry);
		if(parentGroups.size() == 0) {
			// Attach user to root node.
			parentGroups.add(ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberRoot.PREFIX));
		}
		for(ITreeItem group : parentGroups) {
			if(logger.isDebugEnabled()) {
				logger.debug("Adding library "+user.getJabberId()+" in group "+group.getId());
			}
			group.addChild(user);
		}
		// The tree listens to the user's library state; destroyLibrary removes this registration
		// when the node goes away.
		user.addLibraryStateListener(ShareMedia.getInstance().getLibraryTree());
		if(logger.isDebugEnabled()) {
			logger.debug("addEntries done");
		}		
	}
	
	private void addUsers(Iterator<String> iter) throws XMPPException, Exception {
		logger.debug("addEntries");
		while(iter.hasNext()) {
			String user = iter.next();
			RosterEntry entry = getConnection().getRoster().getEntry(user);
			addEntry(entry);
		}
	}
	
	private void addEntries(Iterator<RosterEntry> iter) throws XMPPException, Exception {
		logger.debug("addEntries");
		while(iter.hasNext()) {
			RosterEntry entry = iter.next();
			addEntry(entry);
		}		
	}
		
	/**
	 * Only detaches the tree's state listener; callers remove the node from its parents
	 * themselves.
	 */
	protected void destroyLibrary( JabberUser library) {
		library.removeLibraryStateListener(ShareMedia.getInstance().getLibraryTree());
	}
	
	/**
	 * The id is the roster address; the start job is scheduled at once, so it can run before the
	 * caller attaches the node to a group.
	 */
	protected JabberUser createLibrary(ITreeItem parent, RosterEntry entry) throws XMPPException, Exception {
		String id = entry.getUser();
		
		JabberUser user = new JabberUser(parent, id);

		StartLibraryJob job = new StartLibraryJob(user);
		job.schedule();
		
		return user;
	}
	
	/**
	 * Reuses a JabberGroup already in the tree with the matching PREFIX plus name, otherwise
	 * creates one under the root, so entries that share a roster group share one node; null
	 * entries or groups add nothing and the caller falls back to the root.
	 */
	private void addParentGroups(Vector<ITreeItem> parentGroups, RosterEntry entry) {
		if(entry == null)
			return;
		Collection<RosterGroup> rosterGroups = entry.getGroups();
		if(rosterGroups == null)
			return;
		for(RosterGroup rosterGroup : rosterGroups) {
			if(rosterGroup == null)
				continue;
			ITreeItem group = ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberGroup.PREFIX +rosterGroup.getName(),JabberGroup.class);
			if(group == null) {
				group = new JabberGroup(ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberRoot.PREFIX), rosterGroup.getName());
				ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberRoot.PREFIX).addChild( group);
			}		
			parentGroups.add(group);
		}
	}

	public void entriesDeleted(Collection<String> addresses) {
		// The tree is told to refresh once after all removals.
		removeEntries(addresses.iterator());
		ShareMedia.getInstance().getLibraryTree().changed();
	}
	
	/**
	 * Unknown users are skipped. A node is removed from every group it was added to, then from
	 * the parent returned by getParent.
	 */
	private void removeEntries(Iterator<String> iter) {
		logger.debug("removeEntries");
		while(iter.hasNext()) {
			String user = iter.next();
			logger.debug("RosterEntry "+user);
			JabberUser jabberLibrary = (JabberUser) ShareMedia.getInstance().getLibraryTree().getTreeItem( JabberUser.getLibraryIdForUser( user ) );
			logger.debug("JabberLibrary "+jabberLibrary);
			if(jabberLibrary != null) {
				destroyLibrary(jabberLibrary );
				logger.debug("remove library "+jabberLibrary.getJabberId() );
				ITreeItem parent = jabberLibrary.getParent();
				// Only direct children of the root that are JabberGroup nodes are scanned,
				// matching where addParentGroups places groups.
				for(ITreeItem group : ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberRoot.PREFIX).getChildren()) {
					if(group instanceof JabberGroup)
						group.removeChild(jabberLibrary);
				}
				if(parent != null) {
					parent.removeChild(jabberLibrary );
				}else{
					logger.error("Parent is null , this should not happen");
				}
				logger.debug("removeEntries done");
			}
		}		
	}
	
	/**
	 * Refreshes availability for users already in the tree; addresses with no matching node are
	 * skipped.
	 */
	public void entriesUpdated(Collection<String> addresses) {
		if(logger.isDebugEnabled()) {
			logger.debug("entriesUpdated "+addresses);
		}
		for(String user : addresses) {
			JabberUser lib = null;
			lib = (JabberUser) ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberUser.getLibraryIdForUser(user));
			if(lib == null)
				continue;
			lib.updateAvailability();
		}
	}

	public void presenceChanged(Presence presence) {
		if(logger.isDebugEnabled()) {
			logger.debug("presenceChanged "+presence.getFrom());
		}
		JabberUser lib = null;
		// Same lookup as entriesUpdated, after reducing the full sender address to its user part.
		lib = (JabberUser) ShareMedia.getInstance().getLibraryTree().getTreeItem(JabberUser.getLibraryIdForUser(JabberUtils.getUser(presence.getFrom())));
		if(lib == null)
			return;
		lib.updateAvailability();
	}

	/**
	 * These callbacks do nothing; listeners hear of status changes only through login,
	 * connectionClosed, connectionClosedOnError and connectionEstablished.
	 */
	public void connectionCreated(XMPPConnection newConnection) {
	}

	public void reconnectingIn(int seconds) {
	}

	public void reconnectionFailed(Exception e) {
	}

	public void reconnectionSuccessful() {
	}
}
