/*
 * Exposes key-value configuration through a content provider backed by ConfigProviderHelper, which
 * onCreate obtains once. query ignores the URI, selection and sort order and passes only the
 * projection to the helper. getType returns the stored value for the URI's last path segment
 * instead of a MIME type. insert stores the key and value taken from the ContentValues and
 * notifies observers of the URI when the key is unhandled_app_list. delete and update change
 * nothing and return 0.
 */
package ks.cm.antivirus.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 配置项的内容提供者
 * 
 */
public class DubaConfigProvider extends ContentProvider {

	/**
	 * These are the keys insert reads from the ContentValues.
	 */
	public static final String CONTENT_KEY = "config_key";
	public static final String CONTENT_VALUE = "config_value";
	
	public static final String AUTHORITY = "qrcode.ks.cm.antivirus.config.security";
	public static final Uri URI_CONFIG = Uri.parse("content://" + AUTHORITY);

	private ConfigProviderHelper mHelper;
	
	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
        mHelper = ConfigProviderHelper.getInstance(getContext());
        return true;
	}

	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if(mHelper != null)
            cursor = mHelper.query(projection);
        return cursor;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String accessKey = uri.getLastPathSegment();
		// Returns null when onCreate has not set the helper.
		return mHelper != null?mHelper.getValue(accessKey) : null;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		String key = (String) cv.get(DubaConfigProvider.CONTENT_KEY);
		String val = (String) cv.get(DubaConfigProvider.CONTENT_VALUE);
		if(mHelper != null)
		    mHelper.setValue(key, val);
		
		// Only this key triggers a change notification, so observers of the URI hear about app
		// list updates but not about other settings.
		if(key.equals("unhandled_app_list")) {
            // notify observers of this uri that the app list changed
            getContext().getContentResolver().notifyChange(uri, null);
		}
		// Returns null rather than a row URI, whether or not the value was stored.
		return null;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
