package org.midatra.jabber.protocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.midatra.core.ShareMedia;
import org.midatra.jabber.library.JabberLibrary;
import org.midatra.jabber.library.JabberUser;
import org.midatra.jabber.service.JabberService;
import org.midatra.jabber.utils.JabberUtils;
import org.midatra.libraries.ILibrary;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.IShareableLibrary;
import org.midatra.libraries.tree.ITreeItem;
import org.w3c.dom.Element;

import com.thoughtworks.xstream.XStream;

/**
 * The sharing protocol between two Share Media. A request is a message body
 * <sharemedia request="libraries|library|media" id=".." library=".." media=".." index=".."/> sent
 * to the friend's "Share Media:" resource; the answer is a body <sharemedia response="id">,
 * holding the answered object in XML, or <sharemedia response="id" error=".."/>; an image or file
 * comes as a file transfer whose description is the request id. The serving side answers only
 * for the libraries it shares with the requester.
 */
public class Protocol implements PacketListener, FileTransferListener {

	static Logger logger = Logger.getLogger(Protocol.class);

	/** how long an answer is waited for, in milliseconds */
	static final long TIMEOUT = 60000;

	private static Protocol instance = null;

	private final XStream xstream = new XStream();

	/** the answers waited for, by request id */
	private final Map<String, Object[]> pending = new ConcurrentHashMap<String, Object[]>();

	public Protocol() {
		xstream.setClassLoader(Protocol.class.getClassLoader());
		xstream.allowTypes(new Class[] { LibrariesRoot.class, LibraryEntry.class, LibraryRoot.class, MediaEntry.class });
		instance = this;
	}

	public static Protocol getInstance() {
		return instance;
	}

	public String toXML(Object object) {
		return xstream.toXML(object);
	}

	public Object fromXML(String xml) {
		return xstream.fromXML(xml);
	}

	/**
	 * The libraries the friend shares with us, or null without an answer.
	 */
	public LibrariesRoot getUserLibraries(JabberUser user) {
		return (LibrariesRoot) ask(user, "libraries", null, null, 0);
	}

	/**
	 * The media of a library of the friend, or null without an answer.
	 */
	public LibraryRoot getUserLibrary(JabberUser user, JabberLibrary library, IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(library.getLabel(), IProgressMonitor.UNKNOWN);
		LibraryRoot root = (LibraryRoot) ask(user, "library", library.getLibraryId(), null, 0);
		if (monitor != null)
			monitor.done();
		return root;
	}

	/**
	 * An image of a friend's media (0 thumbnail, 1 low definition) or its file (4), or null.
	 */
	public InputStream get(JabberUser user, String libraryId, String mediaId, int index) {
		Object answer = ask(user, "media", libraryId, mediaId, index);
		return answer instanceof InputStream ? (InputStream) answer : null;
	}

	private Object ask(JabberUser user, String request, String library, String media, int index) {
		String to = user == null ? null : user.getShareMediaJid();
		if (to == null)
			return null;
		String id = UUID.randomUUID().toString();
		Object[] answer = new Object[1];
		pending.put(id, answer);
		StringBuilder body = new StringBuilder("<sharemedia request=\"").append(request).append("\" id=\"").append(id)
				.append("\" index=\"").append(index).append('"');
		if (library != null)
			body.append(" library=\"").append(escape(library)).append('"');
		if (media != null)
			body.append(" media=\"").append(escape(media)).append('"');
		try {
			synchronized (answer) {
				JabberService.getInstance().send(to, body.append("/>").toString());
				long end = System.currentTimeMillis() + TIMEOUT;
				while (answer[0] == null && System.currentTimeMillis() < end)
					answer.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			pending.remove(id);
		}
		return answer[0] instanceof Exception ? null : answer[0];
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private void answer(String id, Object value) {
		Object[] answer = id == null ? null : pending.get(id);
		if (answer == null)
			return;
		synchronized (answer) {
			answer[0] = value;
			answer.notifyAll();
		}
	}

	/**
	 * A request to serve, in its own thread, or an answer to hand to the request waiting for it.
	 */
	public void processPacket(final Packet packet) {
		try {
			String body = ((Message) packet).getBody();
			final Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
					new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			if (!"sharemedia".equals(element.getTagName()))
				return;
			if (element.hasAttribute("response")) {
				String xml = body.substring(body.indexOf('>') + 1, Math.max(body.indexOf('>') + 1, body.lastIndexOf('<')));
				answer(element.getAttribute("response"), element.hasAttribute("error") ? new Exception(element
						.getAttribute("error")) : fromXML(xml));
			} else if (element.hasAttribute("request")) {
				new Thread("Share Media request") {
					public void run() {
						serve(packet.getFrom(), element);
					}
				}.start();
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * The library with that id in our tree when it is shared with the user, else null.
	 */
	private ILibrary sharedLibrary(String id, String user) {
		ITreeItem library = ShareMedia.getInstance().getLibraryTree().getTreeItem(id, ILibrary.class);
		for (ITreeItem item = library; item != null; item = item.getParent()) {
			if (ProtocolUtils.isSharedForUser(item, user)
					&& (item == library || ((IShareableLibrary) item).getShare() == 2))
				return (ILibrary) library;
		}
		return null;
	}

	private void serve(String from, Element request) {
		String id = request.getAttribute("id");
		String user = JabberUtils.getUser(from);
		try {
			String type = request.getAttribute("request");
			if ("libraries".equals(type)) {
				reply(from, id, toXML(ProtocolUtils.createLibrariesFor(user)));
				return;
			}
			ILibrary library = sharedLibrary(request.getAttribute("library"), user);
			if (library == null) {
				reply(from, id, null);
			} else if ("library".equals(type)) {
				LibraryRoot root = new LibraryRoot();
				root.setMedia(new ArrayList<MediaEntry>());
				for (String mediaId : library.selectMedia(null, null, -1, false))
					root.getMedia().add(ProtocolUtils.getMediaEntry(library.getMedia(mediaId)));
				reply(from, id, toXML(root));
			} else if ("media".equals(type)) {
				IMedia media = library.getMedia(request.getAttribute("media"));
				int index = Integer.parseInt(request.getAttribute("index"));
				InputStream data = media == null ? null : media.getImageData(index);
				if (data == null) {
					reply(from, id, null);
				} else {
					OutgoingFileTransfer transfer = JabberService.getInstance().getFileTransferManager()
							.createOutgoingFileTransfer(from);
					transfer.sendStream(data, media.getId() + "_" + index, media.getImageDataLength(index), id);
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
			reply(from, id, null);
		}
	}

	/**
	 * Answers the request with the object's XML, or with an error for null.
	 */
	private void reply(String to, String id, String xml) {
		JabberService.getInstance().send(to, xml == null ? "<sharemedia response=\"" + id + "\" error=\"denied\"/>"
				: "<sharemedia response=\"" + id + "\">" + xml + "</sharemedia>");
	}

	/**
	 * A file sent for one of our requests is received; any other is refused.
	 */
	public void fileTransferRequest(FileTransferRequest request) {
		if (!pending.containsKey(String.valueOf(request.getDescription()))) {
			request.reject();
			return;
		}
		try {
			answer(request.getDescription(), request.accept().recieveFile());
		} catch (Exception e) {
			logger.error(e, e);
			answer(request.getDescription(), e);
		}
	}

}
