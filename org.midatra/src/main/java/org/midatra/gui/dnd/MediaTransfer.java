/*
 * Carries arrays of MediaDescriptor through SWT drag and drop under a type name of its own.
 * javaToNative checks the array, serializes it with Java serialization and hands the bytes to
 * ByteArrayTransfer. nativeToJava takes the bytes back and deserializes them, resolving only
 * MediaDescriptor and its array type. A single shared instance is built in a static block and
 * returned by getInstance.
 */
package org.midatra.gui.dnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class MediaTransfer extends ByteArrayTransfer {

	static Logger	logger																					= Logger.getLogger(MediaTransfer.class);

	private static final String	TYPE_NAME																= "mediaTransfer";

	/**
	 * registerType maps the type name to the platform's id; getTypeNames and getTypeIds return
	 * name and id at the same index as a matched pair.
	 */
	private static final int		TYPE_ID																	= registerType(TYPE_NAME);

	private static MediaTransfer _instance;

	static {
		_instance = new MediaTransfer();
	}

	public static MediaTransfer getInstance() {
		return _instance;
	}

	@Override
	public void javaToNative(Object object, TransferData transferData) {

		if (logger.isDebugEnabled())
			logger.debug("javaToNative");

		// DND.error throws an SWTException, so invalid input never reaches the cast below.
		if (!checkMediaDescriptionType(object) || !isSupportedType(transferData))
			DND.error(DND.ERROR_INVALID_DATA);

		MediaDescriptor[] mediaDescription = (MediaDescriptor[]) object;

		try {
			// write data to a byte array and then ask super to convert to
			// pMedium
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);

			// The array goes through the data stream into baos; closing out flushes it before the
			// bytes are taken.
			SerializationUtils.serialize(mediaDescription, out);

			out.close();

			byte[] buffer = baos.toByteArray();

			super.javaToNative(buffer, transferData);

		} catch (IOException e) {
			logger.error(e, e);
		}

		if (logger.isDebugEnabled())
			logger.debug("javaToNative - done");
	}

	@Override
	public Object nativeToJava(TransferData transferData) {

		if (logger.isDebugEnabled())
			logger.debug("nativeToJava");

		if (isSupportedType(transferData)) {
			byte[] buffer = (byte[]) super.nativeToJava(transferData);

			if (buffer == null)
				return null;

			MediaDescriptor[] mediaDescription = null;

			try {
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream dataIn = new DataInputStream(in);
				// Any class in the stream other than MediaDescriptor and MediaDescriptor[] is
				// rejected with InvalidClassException before it is loaded. That exception is an
				// IOException, so it is logged below and the method returns null.
				ObjectInputStream ois = new ObjectInputStream(dataIn) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!MediaDescriptor.class.getName().equals(name)
								&& !MediaDescriptor[].class.getName().equals(name))
							throw new InvalidClassException(name, "Unexpected class in media transfer");
						return super.resolveClass(desc);
					}
				};

				mediaDescription = (MediaDescriptor[]) ois.readObject();

				dataIn.close();

				return mediaDescription;

			} catch (IOException e) {
				logger.error(e, e);
			} catch (ClassNotFoundException e) {
				logger.error(e, e);
			}

			return null;
		}

		if (logger.isDebugEnabled())
			logger.debug("nativeToJava - done");

		return null;
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	/**
	 * Validate the data to be sent with another data transfer type
	 */
	boolean checkMediaDescriptionType(Object object) {
		// Accepts only a non-empty MediaDescriptor array in which each element is non-null and has
		// non-empty library and media ids; one bad element rejects the whole array.
		if ((object == null) || !(object instanceof MediaDescriptor[])
				|| ((MediaDescriptor[]) object).length == 0) {

			return false;
		}

		MediaDescriptor[] mediaDescription = (MediaDescriptor[]) object;

		for (int i = 0; i < mediaDescription.length; i++) {
			if (mediaDescription[i] == null
					|| mediaDescription[i].getLibraryId() == null
					|| mediaDescription[i].getLibraryId().length() == 0
					|| mediaDescription[i].getMediaId() == null
					|| mediaDescription[i].getMediaId().length() == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Overrides Transfer.validate with the same check that javaToNative applies before writing.
	 */
	protected boolean validate(Object object) {
		return checkMediaDescriptionType(object);
	}
}
