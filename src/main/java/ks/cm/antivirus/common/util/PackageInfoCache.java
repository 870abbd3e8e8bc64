/*
 * Caches installed-package data for the process: a full PackageInfo list and per-name PackageInfo
 * entries, each held through references from ReferenceFactory. getInstalledPackages registers a
 * package and locale broadcast receiver on first use, then serves the list from the cache or from
 * PackageManager; getPackageInfo tries the per-name map, then the full list, then PackageManager.
 * Caching applies only to GET_PERMISSIONS | GET_META_DATA, which is also what flags 0 become.
 * clearCaches empties every cache at once.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.LazySingleton;

@SuppressWarnings( "unused" )
public class PackageInfoCache {

    /**
     * The instance is created lazily through LazySingleton on the first getInstance call.
     */
    private static LazySingleton< PackageInfoCache > instanceHolder = new LazySingleton< PackageInfoCache >() {

        @Override
        protected PackageInfoCache create() {
            return new PackageInfoCache();
        }

    };

    /**
     * Marks packages known to be absent; it is compared by identity, so only this exact object
     * counts as a recorded miss.
     */
    private static final StrongWeakReference NULL_REFERENCE = new StrongWeakReference( null );

    public static PackageInfoCache getInstance() {
        return instanceHolder.get();
    }

    private PackageReceiver receiver;
    private final ConcurrentHashMap< String , Reference< PackageInfo >> packageInfoCache = new ConcurrentHashMap< String , Reference< PackageInfo >>();
    /**
     * Starts as a reference to null, meaning no list is cached yet.
     */
    private Reference< List< PackageInfo >> allPackagesCache = ReferenceFactory.createListReference( ( List< PackageInfo > ) null );
    private boolean receiverRegistered = false;

    /**
     * 获取当前应用程序已经安装应用程序信息列表<br/>
     * <strong>注意:返回列表仅供读取返回值转发,如必须更改返回列表项目时必须开放swallow copy。</strong>
     * 
     * @param ctx
     * @param flags
     * @return
     */
    public List< PackageInfo > getInstalledPackages( Context ctx , int flags ) {
        List< PackageInfo > app = null;
        if ( ctx != null ) {
            PackageManager pm = ctx.getPackageManager();
            if ( pm != null ) {
                registerPackageReceiver( ctx );

                // Flags that are a subset of GET_PERMISSIONS | GET_META_DATA share the cached full
                // list, so GET_META_DATA alone is answered with permissions included; any other
                // bit goes straight to PackageManager.
                if ( flags == 0 ) flags = PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA;
                if ( ( flags & ( PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA ) ) == flags ) {
                    app = fetchInstalledPackages( allPackagesCache.get() , ctx , flags );
                } else {
                    try {
                        app = pm.getInstalledPackages( flags );
                    } catch ( Exception ex ) {
                    } // upstream PackageManager cannot recover from unknown errors
                }
            }
        }
        return app;
    }

    /**
     * 拷贝合适的本地缓存信息到本地
     * 
     * @param cached
     * @param ctx
     * @param flags
     * @return
     */
    private List< PackageInfo > fetchInstalledPackages( List< PackageInfo > cached , Context ctx , int flags ) {
        List< PackageInfo > result = null;
        PackageManager pm = ctx.getPackageManager();
        if ( pm != null ) {
            if ( cached != null ) {
                // A cache hit returns a new ArrayList holding the same PackageInfo objects, so
                // callers may reorder the list, but edits to its items affect the cache.
                result = new ArrayList< PackageInfo >();
                result.addAll( cached );
            } else {
                if ( flags == 0 ) flags = PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA;
                List< PackageInfo > app = null;
                try {
                    app = pm.getInstalledPackages( flags );
                } catch ( Throwable e ) {
                } // unstable system, protect against it
                if ( flags == ( PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA ) ) {
                    // Only the exact default combination is cached, so GET_META_DATA alone is
                    // fetched but not stored; a failed fetch stores a reference to null, so the
                    // next call fetches again.
                    allPackagesCache = ReferenceFactory.createListReference( app );
                }
                if ( app != null ) {
                    result = new ArrayList< PackageInfo >();
                    result.addAll( app );
                }
            }
        }
        return result;
    }

    final ConcurrentHashMap< String , Reference< String >> packageNameCache = new ConcurrentHashMap< String , Reference< String >>();
    private final ConcurrentHashMap< String , Reference< List< ResolveInfo >>> resolveInfoCache = new ConcurrentHashMap< String , Reference< List< ResolveInfo >>>();
    private final ConcurrentHashMap< String , Reference< ApplicationInfo >> applicationInfoCache = new ConcurrentHashMap< String , Reference< ApplicationInfo >>();

    /**
     * 限定的二次读取package信息<br/>
     * 与upstream {@link PackageManager}缓存一致的{@link PackageInfo};<br/>
     * 不支持扩大flags参数范围取数据<br/>
     * <br/>
     * <strong>注意返回值仅供读取或交付使用,随意修改返回值会导致副作用</strong>
     * 
     * @param packageName
     * @param flags
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public PackageInfo getPackageInfo( String packageName , int flags ) throws PackageManager.NameNotFoundException {
        if ( flags == 0 ) flags = PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA;
        PackageInfo info = null;
        // Subset flags may use the per-name map and the full list; other flags go straight to
        // PackageManager below.
        if ( ( flags & ( PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA ) ) == flags ) {
            Reference< PackageInfo > ret = packageInfoCache.get( packageName );
            if ( ret != null ) {
                // A recorded miss throws at once without asking PackageManager, until the caches
                // are cleared.
                if ( ret == NULL_REFERENCE ) {
                    throw new PackageManager.NameNotFoundException();
                }
                // A reference whose value is gone, as can happen with SoftReference in the
                // defend-service process or after clear, falls through to a fresh lookup.
                info = ret.get();
                if ( info != null ) {
                    return info;
                }
            }
            List< PackageInfo > list = allPackagesCache.get();
            // While the full list is cached it is authoritative. A name missing from it is
            // recorded as not found without asking PackageManager.
            if ( list != null ) {
                for ( PackageInfo candidate : list ) {
                    if ( candidate.packageName.equals( packageName ) ) {
                        info = candidate;
                        break;
                    }
                }

                if ( info == null ) {
                    packageInfoCache.put( packageName , NULL_REFERENCE );
                    throw new PackageManager.NameNotFoundException();
                }

                packageInfoCache.put( packageName , ReferenceFactory.createPackageReference( info ) );
                return info;
            }
        }
        if ( info == null ) {
            try {
                info = MobileDubaApplication.getInstance().getPackageManager().getPackageInfo( packageName , flags );
            } catch ( PackageManager.NameNotFoundException e ) {
                // Only misses for the default flags are remembered, matching what is stored on
                // success.
                if ( flags == ( PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA ) ) {
                    packageInfoCache.put( packageName , NULL_REFERENCE );
                }
                throw e;
            }

            // A subset such as GET_META_DATA alone is fetched with those flags but not stored, so
            // the per-name map only holds full-flag data.
            if ( flags == ( PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA ) && info != null ) {
                packageInfoCache.put( packageName , ReferenceFactory.createPackageReference( info ) );
            }
        }
        return info;

    }

    /**
     * Synchronized and guarded by the receiver field, so registration happens at most once; the
     * field stays set even if registering throws, so there is no retry.
     */
    private synchronized void registerPackageReceiver( Context context ) {
        if ( receiver == null ) {
            receiver = new PackageReceiver( this );
            IntentFilter filter = new IntentFilter();
            filter.addAction( Intent.ACTION_PACKAGE_ADDED );
            filter.addAction( Intent.ACTION_PACKAGE_REMOVED );
            filter.addAction( Intent.ACTION_PACKAGE_CHANGED );
            filter.addDataScheme( "package" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            try {
                context.registerReceiver( receiver , filter );
                // A locale broadcast carries no data, so it needs a filter without the scheme.
                context.registerReceiver( receiver , new IntentFilter( Intent.ACTION_LOCALE_CHANGED ) );
            } catch ( Exception e ) {
            }
        }
    }

    final void clearCaches() {
        // Resets the full list to a reference to null and empties all four maps, so the next reads
        // go back to PackageManager.
        allPackagesCache = ReferenceFactory.createListReference( ( List< PackageInfo > ) null );
        resolveInfoCache.clear();
        packageInfoCache.clear();
        applicationInfoCache.clear();
        packageNameCache.clear();
    }

}
