/*
 * Names the ad-rule database, its schema version and the tables and columns AdRuleDbHelper
 * creates; these strings live in existing database files, so renaming one without an upgrade step
 * leaves code pointing at a missing table or column.
 */
package ks.cm.antivirus.adware.rule;

public class AdRuleConstants {
	
	public static final String RULE_DB_NAME = "adrule_tmp2.db";
	/**
	 * onUpgrade branches on versions below this value, so raising it needs a matching branch
	 * there.
	 */
	public static final int RULE_DB_VERSION = 10;
	
	// table for adware data
	public static final String ADWARE_DATA_TABALE_NAME = "adware_data";
	/**
	 * Same column string as COL_MESS_PKG, used in a different table.
	 */
	public static final String COL_SOURCE_PKG = "pkgname";
	public static final String COL_ADWARE_DATA_AD_FLOW = "adflow";
	public static final String COL_ADWARE_DATA_NOTIFY_POP = "notifypop";
	
	// Table for ad rule database
	public static final String ADRULE_APK_NOTIFY_TABLE_NAME = "apk_notify";
	public static final String COL_APK_NOTIFY_PRIMARY_ID = "primary_id";
	public static final String COL_APK_NOTIFY_PKGNAME = "packname";
	public static final String COL_APK_NOTIFY_NOTIFY_ID = "notify_id";
	public static final String COL_APK_NOTIFY_NOTIFY_COUNT = "nofity_count";
	public static final String COL_APK_NOTIFY_STACK_COUNT = "stack_count";
	public static final String COL_APK_NOTIFY_BLOCK_COUNT = "block_count";
	
	// table for notify pop log
	public static final String NOTIFY_POP_LOG_TABLE_NAME = "notify_pop_log";
	/**
	 * notify_pop_log and apk_notify both use the column notify_id, and this table's content column
	 * shares its name with the one in notify_ad_log.
	 */
	public static final String COL_NOTIFY_ID = "notify_id";
	public static final String COL_FROM_PKG = "from_pkg";
	public static final String COL_NOTIFY_CONTENT = "notify_content";
	public static final String COL_POP_COUNT = "pop_count";
	
	// table for notify message manager
	public static final String NOTIFY_MESS_MANAGER_TABLE_NAME = "notify_mess_manager";
	public static final String COL_MESS_PKG = "pkgname";
	public static final String COL_BBLOCK = "bBlock";
	public static final String COL_BWHITE = "bWhite";
	
	// table for notify ad log
	public static final String NOTIFY_AD_LOG_TABLE_NAME = "notify_ad_log";
	public static final String COL_AD_NOTICE_PACKAGE = "notify_package";
	public static final String COL_AD_NOTICE_TITLE = "notify_title";
	public static final String COL_AD_NOTICE_CONTENT = "notify_content";
	public static final String COL_AD_NOTICE_TIME = "notify_time";
	
	// table for cloudrule backupplan
	public static final String CLOUDRULE_BACKUP_TABLE_NAME = "cloudrule_backup";
	public static final String COL_CLOUDRULE_PACKAGE = "cloudrule_pkgname";
	public static final String COL_CLOUDRULE_TIME = "cloudrule_time";
	
	
}
