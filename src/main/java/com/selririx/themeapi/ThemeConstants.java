/*
 * Names the string keys and fixed values the program shares: parameter names grouped by feature,
 * six search-state labels and a response marker. Interface fields are implicitly public, static
 * and final, so each value is a compile-time constant. Any class can read it as
 * ThemeConstants.NAME, or by its bare name if it implements the interface. Changing a literal
 * changes every lookup that uses that constant, while renaming a constant leaves the key itself
 * untouched.
 */
package com.selririx.themeapi;

public interface ThemeConstants {
    /** A set of constants used in applet parameters
     */
    String RESPONSE_OK                      = "OK";

    /**
     * The six search states are distinct labels; a state string read at run time must be compared
     * with equals, since == only matches the same interned instance.
     */
    String SEARCH_STATE_NOQUERY             = "NOQUERY";
    String SEARCH_STATE_INPUT               = "SEARCH_FORM";
    String SEARCH_STATE_CANCELLED           = "SEARCH_CANCELLED";
    String SEARCH_STATE_FAILED              = "SEARCH_FAILED";
    String SEARCH_STATE_INPROGRESS          = "SEARCHING";
    String SEARCH_STATE_COMPLETE            = "SEARCH_COMPLETE";

    /**
     * Each feature that opens a page pairs a _PAGE_URI key with a _PAGE_TARGET key of the same
     * prefix.
     */
    String PARAM_JAVA_DOWNLOAD_PAGE_URI     = "java_download_page";
    String PARAM_JAVA_DOWNLOAD_PAGE_TARGET  = "java_download_target";

    String PARAM_MAP_ID                     = "map";
    String PARAM_CONTENT_SET                = "content";
    String PARAM_MAP_NAME                   = "map_name";

    /**
     * Several constant names end in _URI while their values do not (save_prefs_method,
     * export_docs_method, upload_image_method), so the value, not the constant name, is the key
     * actually looked up.
     */
    String PARAM_CONNECT_METHOD_URI         = "connect_method_uri";
    String PARAM_DISCONNECT_METHOD_URI      = "disconnect_method_uri";
    String PARAM_SEND_RECV_METHOD_URI       = "send_recv_method_uri";
    String PARAM_SAVE_PREFS_METHOD_URI      = "save_prefs_method";
    String PARAM_LOAD_PREFS_METHOD_URI      = "load_prefs_method";

    String PARAM_EXPORT_FEATURE             = "export_feature";
    String PARAM_EXPORT_DOCS_METHOD_URI     = "export_docs_method";

    String PARAM_EXPORT_DOCS_PAGE_URI       = "export_docs_page";
    String PARAM_EXPORT_DOCS_PAGE_TARGET    = "export_docs_target";
    String PARAM_EXPORT_DOCS_LABEL          = "export_docs_label";
    String PARAM_EXPORT_DOCS_MNEMONIC       = "export_docs_mnemonic";

    /**
     * The second export entry repeats the four export-page keys, with _2 appended to both the
     * constant names and their values.
     */
    String PARAM_EXPORT_DOCS_PAGE_URI_2     = "export_docs_page_2";
    String PARAM_EXPORT_DOCS_PAGE_TARGET_2  = "export_docs_target_2";
    String PARAM_EXPORT_DOCS_LABEL_2        = "export_docs_label_2";
    String PARAM_EXPORT_DOCS_MNEMONIC_2     = "export_docs_mnemonic_2";

    String PARAM_TITLES_TO_CLIPBOARD_LABEL      = "titles_to_clipboard_label";
    String PARAM_TITLES_TO_CLIPBOARD_MNEMONIC   = "titles_to_clipboard_mnemonic";

    /**
     * Publish, print and search each have a _FEATURE key alongside their method and page keys.
     */
    String PARAM_PUBLISH_FEATURE            = "publish_feature";
    String PARAM_PUBLISH_METHOD_URI         = "publish_method";
    String PARAM_PUBLISH_PAGE_URI           = "publish_page";
    String PARAM_PUBLISH_PAGE_TARGET        = "publish_target";

    String PARAM_PRINT_FEATURE              = "print_feature";
    String PARAM_PRINT_UPLOAD_METHOD_URI    = "upload_image_method";
    String PARAM_PRINT_PAGE_URI             = "print_page";
    String PARAM_PRINT_PAGE_TARGET          = "print_target";

    String PARAM_SEARCH_FEATURE             = "search_feature";
    String PARAM_SEARCH_PAGE_URI            = "search_page";
    String PARAM_SEARCH_PAGE_TARGET         = "search_target";
    String PARAM_SEARCH_CLOSE_PAGE_URI      = "search_close_page";
    String PARAM_SEARCH_CLOSE_PAGE_TARGET   = "search_close_target";
    String PARAM_SEARCH_POLL_INTERVAL       = "search_poll_interval";
    String PARAM_SEARCH_POLL_TIMEOUT        = "search_poll_timeout";
    String PARAM_SEARCH_POLL_METHOD_URI     = "search_poll_method";

    /**
     * Document-ID keys come in four numbered sets of regex, subst and view-subst; the first set
     * has no suffix and the others use _2 to _4, while the target, label, mnemonic and tooltip
     * keys below have only one copy each.
     */
    String PARAM_DOCID_REGEX                = "doc_id_regex";
    String PARAM_DOCID_SUBST                = "doc_id_subst";
    String PARAM_DOCVIEW_SUBST_URI          = "doc_view_subst";
    String PARAM_DOCID_REGEX_2              = "doc_id_regex_2";
    String PARAM_DOCID_SUBST_2              = "doc_id_subst_2";
    String PARAM_DOCVIEW_SUBST_URI_2        = "doc_view_subst_2";
    String PARAM_DOCID_REGEX_3              = "doc_id_regex_3";
    String PARAM_DOCID_SUBST_3              = "doc_id_subst_3";
    String PARAM_DOCVIEW_SUBST_URI_3        = "doc_view_subst_3";
    String PARAM_DOCID_REGEX_4              = "doc_id_regex_4";
    String PARAM_DOCID_SUBST_4              = "doc_id_subst_4";
    String PARAM_DOCVIEW_SUBST_URI_4        = "doc_view_subst_4";
    String PARAM_DOCVIEW_PAGE_TARGET        = "doc_view_target";
    String PARAM_DOCVIEW_LABEL              = "doc_view_label";
    String PARAM_DOCVIEW_MNEMONIC           = "doc_view_mnemonic";
    String PARAM_DOCVIEW_TOOLTIP            = "doc_view_tooltip";

    String PARAM_WEBAPP_NAME                = "webapp_name";
    String PARAM_APPLET_CLOSE_PAGE_URI      = "applet_close_page";
    String PARAM_APPLET_CLOSE_PAGE_TARGET   = "applet_close_target";
    String PARAM_APPLET_HELP_PAGE_URI       = "applet_help_page";
    String PARAM_APPLET_HELP_PAGE_TARGET    = "applet_help_target";
    String PARAM_LOCALE                     = "applet_locale";
    /**
     * Unlike its neighbours this key lacks the PARAM_ prefix, as ELASTIC_USER does below.
     */
    String BROWSER_COOKIE                   = "browser_cookie";
    String PARAM_ENCODING                   = "character_encoding";
    String PARAM_PROXY_SERVLET              = "proxy_servlet";

    String PARAM_SHOW_ORPHAN_DOCS_TOPIC     = "show_orphan_docs_topic";
    String PARAM_SHOW_ALL_DOCS				= "show_all_docs";

    /**
     * Its value is camel case, while every other value here is lower case with underscores.
     */
    String ELASTIC_USER						= "elasticUser";
}
