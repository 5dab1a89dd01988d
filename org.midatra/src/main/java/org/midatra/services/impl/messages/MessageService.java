/*
 * Holds the application's user-interface strings as public static fields. The static initializer
 * has Eclipse NLS fill each field from the message bundle named by bundleName, matching every
 * field to the key with the same name. This happens once, when the class is first initialized, so
 * the strings are set before any instance exists and stay shared by all code that reads them. The
 * fields are grouped only by prefix: menu labels, popup entries, actions, job names, the month
 * names, library and playlist texts, query operators and confirmation dialogs. Adding a string
 * means adding a public static String field here and a key of the same name to the bundle. The
 * init and shutdown methods do nothing.
 */
package org.midatra.services.impl.messages;

import org.eclipse.osgi.util.NLS;
import org.midatra.services.IService;

public class MessageService implements IService {
 
	/**
	 * Base name of the properties bundle, given in dotted package form as NLS expects.
	 */
	static String bundleName = "org.midatra.services.impl.messages.messages"; 
	public static String acl;
    /**
     * NLS assigns these fields by reflection, so they must stay public, static and not final.
     */
    public static String menu_file;
    public static String menu_edit;
    public static String menu_progress;
    public static String menu_options;
    public static String menu_options_preferences;
    public static String menu_options_software_update;
    public static String menu_help;
    public static String menu_help_about;
    public static String menu_exit;
    public static String popup_open_system;
	public static String popup_fullscreen;
	public static String popup_show;
    /**
     * Labels for actions. The jabber ones connect, disconnect, configure and add a contact.
     */
    public static String action_jabber_connect;
    public static String action_jabber_disconnect;
	public static String action_jabber_config;
	public static String action_jabber_add_contact;
    public static String action_media_edit;
    public static String action_media_share;
    public static String action_library_refresh;
    public static String action_import_files;
    /**
     * Names of background jobs, which are shown while those jobs run.
     */
    public static String job_download_media;
    public static String job_refresh_library;    
    public static String job_jabber_connect;
    public static String job_jabber_connect_connecting;
    public static String job_jabber_connect_login;
	public static String error_unsupported_macos;
	public static String jabber_network;
	public static String library_local;
	public static String download_to_local;
	public static String thumbnails;
	public static String details;
	public static String list;
	public static String name;
	public static String headline;
	public static String description;
	public static String keywords;
	public static String date;
	public static String time;
	public static String location;
	public static String sharing;
	public static String ok;
	public static String cancel;
	public static String yes;
	public static String no;
	/**
	 * The field cannot be named import, a Java keyword, and NLS looks up the key under the field's
	 * own name, including the underscore.
	 */
	public static String _import;
	public static String download;
	public static String status;
	public static String job_clean_library;
	public static String saving;
	public static String year;
	public static String month;
	public static String author;
	public static String search;
	public static String browse;
	public static String auto_set_author_when_empty;
	public static String fullscreen_viewer;
	public static String error_unsupported_linux;
	public static String all;
	public static String undefined;
	/**
	 * The twelve month names, from january through december.
	 */
	public static String january;
	public static String february;
	public static String march;
	public static String april;
	public static String may;
	public static String june;
	public static String july;
	public static String august;
	public static String september;	
	public static String october;
	public static String november;
	public static String december;
	public static String view_browse;
	public static String view_informations;
	public static String metadata;
	public static String extended_informations;
	public static String ranking;
	public static String contains;
	public static String equals;
	public static String add;
	public static String playlist_name;
	public static String set_playlist_name;
	public static String parent_library;
	public static String none;
	public static String new_playlist;
	public static String query;
	public static String build_query;
	public static String operator_or;
	public static String operator_and;
	public static String operator_select_media;
	public static String operator_following_critera;
	public static String remove_library;
	public static String new_library;
	public static String remove_library_title;
	public static String remove_library_message;
	public static String remove_media_title;
	public static String remove_media_message;
	public static String dmd_remove;
	public static String dmd_delete;
	public static String action_media_delete;
	public static String menu_send_to;
	public static String size;
	public static String job_add_media;
	public static String untitled;
	public static String undated;
	public static String view_count;
	public static String restart_required;
	public static String thumbnail_size;
	
    static {
        // initialize resource bundle
        NLS.initializeMessages(bundleName, MessageService.class);
    }

	/**
	 * The strings are already loaded by the static initializer, so there is nothing to do here.
	 */
	public void init() throws Exception {		
	}

	public void shutdown() throws Exception {		
	}
	
	
}
