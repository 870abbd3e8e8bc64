package ks.cm.antivirus.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import ks.cm.antivirus.adware.rule.AdRuleDbHelper;

/**
 * <p>广告规则的内容提供者
 * <p>以 URI 的最后一段作为表名访问数据库
 */
public class AdRuleProvider extends ContentProvider{	
	private AdRuleDbHelper mDbImp = null;
	/**
	 * <p>创建 AdRuleDbHelper 实例
	 * @return boolean 总是返回 true
	 */		
	@Override
	public boolean onCreate() {
		mDbImp = new AdRuleDbHelper(this.getContext());
		return true;
	}
	/**
	 * <p>根据表名生成访问该表的 URI
	 * @param table 表名
	 * @return 表的 URI
	 */  	
	private static final String CONTENT_URI = "content://ks.cm.antivirus.adrule";  
	public static Uri ConvertUri(String table) {
		return Uri.parse(CONTENT_URI + "/" + table);
	}	
	
	private String splitTableName(Uri uri) {
		return uri.getLastPathSegment();
	}
	/**
	 * <p>查询 URI 对应的表
	 * @return Cursor cursor
	 */		
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDbImp.getWritableDatabase();
		String tableName = splitTableName(uri);
		return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
	}
	/**
	 * <p>不提供 MIME 类型
	 * @return null
	 */			
	@Override
	public String getType(Uri uri) {
		return null;
	}
	/**
	 * <p>向 URI 对应的表插入记录，冲突时替换
	 * @return Uri uri
	 */	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDbImp.getWritableDatabase();
		String tableName = splitTableName(uri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			db.insert(tableName, null, values);
		}		
		return uri;
	}
	/**
	 * <p>删除 URI 对应表中的记录
	 * @return int 删除的行数
	 */	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDbImp.getWritableDatabase();
		String tableName = splitTableName(uri);
		return db.delete(tableName, selection, selectionArgs);
	}
	/**
	 * <p>更新 URI 对应表中的记录
	 * @return int 更新的行数
	 */		
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDbImp.getWritableDatabase();
		String tableName = splitTableName(uri);
		return db.update(tableName,values,selection,selectionArgs);   
	}
}
