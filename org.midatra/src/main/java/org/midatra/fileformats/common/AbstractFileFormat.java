/*
 * Keeps a media file's metadata in a map from meta number to value and persists it in a properties
 * file next to that file. The setters and load() fill the map, the typed getters read it back by
 * casting, and save() writes it out. Only String and Date values are written, Dates as millisecond
 * counts; load() turns key 1 back into a Date and every other key into a String. The metadata path
 * is derived from fileName, so setFileName must be called before save, load or getLinkedFiles.
 */
package org.midatra.fileformats.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.midatra.core.IConstants;
import org.midatra.fileformats.IFileFormat;
import org.midatra.services.impl.imagemanager.ImageService;

/**
 * Base class for all supported media formats
 */
public abstract class AbstractFileFormat implements IFileFormat, IConstants {

   /**
    * Path of the media file; every metadata file path is derived from it.
    */
   protected String		    fileName;

   /**
    * Keys are meta numbers; values are String, Date or Integer, depending on which setMeta
    * overload stored them.
    */
   protected HashMap<Integer, Object> allMetadata				      	= null;

   /** the objects that manages image caches */
   protected ImageService imageService = ImageService.getInstance();

   static Logger	    logger																				= Logger
																																						   .getLogger(AbstractFileFormat.class);


   public static String[] getSupportedExtensions() {
      return null;
   }

   public AbstractFileFormat() {

      this.allMetadata = new HashMap<Integer, Object>();
   }

   public String getFileName() {
      return this.fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

	/**
	 * Example: "/photos/img.jpg" gives full path "/photos/" and base name "img", so the result is
	 * "/photos/.img.metadata"; the extension is dropped. Returns null when no file name is set.
	 */
	protected String getMetadataFileName() { 
		if (fileName == null)
			return null;

		String baseName = FilenameUtils.getBaseName(fileName);

		return new StringBuilder().append(FilenameUtils.getFullPath(fileName)).append(".").append(     // dotted
            baseName)
            .append(".metadata").toString();

	}

	public void save() {
		logger.debug("save()");

		Properties metaAsProperties = getMetaAsProperties();

		logger.debug(new StringBuilder().append(getMetadataFileName()).append(", ").append(metaAsProperties.size()).toString());

		File file = new File(getMetadataFileName());

		if (file.exists())
			file.delete();

		// A failure to open or write the file is only printed, so the caller gets no signal that
		// nothing was saved.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				metaAsProperties.store(fos, "");
			} finally {
				fos.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

   /**
    * Keys become decimal strings. Null and Integer values are skipped. Example: {1=Date(1500),
    * 3="x", 4=7} yields "1"="1500" and "3"="x".
    */
   private Properties getMetaAsProperties() {
      if (this.allMetadata == null)
         return null;

      Properties pros = new Properties();

      for (Integer metaNumber : this.allMetadata.keySet()) {

         Object metaObject = this.allMetadata.get(metaNumber);

         String metadata = null;

         if (metaObject != null) {
            if (metaObject instanceof String) {
               metadata = StringUtils.defaultString((String) metaObject);
            } else if (metaObject instanceof Date) {
               Date date = (Date) metaObject;
               metadata = String.valueOf(date.getTime());
            }
         }

         if (metadata != null){
            pros.setProperty(metaNumber.toString(), metadata);
         }
      }

      return pros;
   }

	/**
	 * Merges the stored entries into the map without clearing it, so entries set earlier and
	 * absent from the file stay. A missing metadata file is logged as a warning and leaves the map
	 * unchanged.
	 */
	public void load() {
		logger.debug("load()");

		Properties pros = new Properties();

		logger.debug(new StringBuilder().append("Metadata file : ").append(getMetadataFileName()).toString());

		File serializationFile = new File(getMetadataFileName());

		try {
			FileInputStream fis = new FileInputStream(serializationFile);

			try {
				pros.load(fis);
			} finally {
				fis.close();
			}

			setPropertiesAsMeta(pros);

		} catch (FileNotFoundException e) {
			logger.warn("metadata file does not exist");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

   private void setPropertiesAsMeta(Properties pros) {

      if (pros == null)
         return;

      for (Iterator iterator = pros.keySet().iterator(); iterator.hasNext();) {

         String metaNumberAsString = (String) iterator.next();

         String stringValue = pros.getProperty(metaNumberAsString);

         // A non-numeric key throws NumberFormatException here, which load() does not catch.
         Integer metaNumber = Integer.parseInt(metaNumberAsString);

         Object metaValue = null;

         switch (metaNumber) {
            // meta 1 is stored as a timestamp in milliseconds
            case 1:
               // If the stored text is not a valid long, the stack trace is printed and key 1 is
               // put with a null value.
               try {
                  Date date = new Date();
                  date.setTime(Long.parseLong(stringValue));

                  metaValue = date;
               } catch (Exception e) {
                  e.printStackTrace();
               }
               break;
            default:
            	metaValue = stringValue;
            break;
         }

         logger.debug(new StringBuilder().append("Property from file ").append(metaNumber).append(" = ").append(metaValue).toString());

         this.allMetadata.put(metaNumber, metaValue);
      }
   }

   /**
    * Casts the stored value, so a number holding a String or Integer throws ClassCastException; an
    * absent number gives null.
    */
   public Date getMetaAsDate(int metaNumber) {
      return (Date) this.allMetadata.get(new Integer(metaNumber));
   }

   public String getMetaAsString(int metaNumber) {
      return (String) this.allMetadata.get(new Integer(metaNumber));
   }

   /**
    * Gives 0 for every meta number here; subclasses override it to compute values.
    */
   public int getMetaAsInt(int metaNumber) throws Exception {
      return 0;
   }

   public void setMeta(int metaNumber, String value) {
      logger.debug(new StringBuilder().append("setMeta").append(metaNumber).append(" ").append(value).toString());
      this.allMetadata.put(new Integer(metaNumber), value);
   }

   public void setMeta(int metaNumber, Date value) {
      this.allMetadata.put(new Integer(metaNumber), value);
   }

   /**
    * Integer values live only in memory, because getMetaAsProperties skips them on save.
    */
   public void setMeta(int metaNumber, int value) {
      this.allMetadata.put(new Integer(metaNumber), new Integer(value));
   }

   /**
    * Returns the live map, so changes made by the caller change this object's metadata.
    */
   public Map<Integer, Object> getAllMeta() {
      return this.allMetadata;
   }

   /**
    * Returns null when no metadata file exists on disk, otherwise a one-element list holding its
    * path.
    */
   public List<String> getLinkedFiles() {

      boolean thereIsALinkFile = (new File(getMetadataFileName()).exists());

      if (!thereIsALinkFile)
         return null;

      Vector<String> linkedFiles = new Vector<String>();

      linkedFiles.add(getMetadataFileName());

      return linkedFiles;
   }
}
