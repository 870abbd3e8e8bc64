/*
 * Keeps one process-wide SQLite handle for per-package rules, which callers open with a Context,
 * read and write by signature digest or package name, then close. open and close keep a reference
 * count, so the first open creates the handle and only the close that brings the count to 0
 * releases it. Every public method is synchronized on the instance, and the data methods return
 * false or null while no handle is open. t_mRule and t_pRule hold a rule text and an enable flag
 * per key, while t_aRule is only read or deleted by package name.
 */
package ks.cm.antivirus.defend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

public class DefendDatabase {
	/**
	 * Created lazily by getInstance and never reset, so every caller shares one handle and one
	 * open count.
	 */
	private static DefendDatabase instance = null;

	private DefendDbHelper dbHelper = null;
	/**
	 * Null until an open succeeds and again after the last close; every data method checks it
	 * before touching SQLite.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Successful opens not yet matched by close. Example: open, open, close leaves 1 and the
	 * handle stays open; a second close brings it to 0 and releases it.
	 */
	private int openCount = 0;
	private final Object lock = new Object();

	public synchronized static DefendDatabase getInstance() {
		if (null == instance) {
			instance = new DefendDatabase();
		}
		return instance;
	}

	/**
	 * Only an open while no handle is held creates the helper and the writable handle; later calls
	 * just raise the count. The call returns false, without counting, when no attempt yields a
	 * handle.
	 */
	public synchronized boolean open(Context context) {
		boolean ok = false;
		if (null == database) {
			// A fresh helper is built each time no handle is held, replacing the one dropped by
			// the last close.
			dbHelper = new DefendDbHelper(this, context);
			try {
				database = dbHelper.getWritableDatabase();
				if (null == database) {
					return ok;
				}
			} catch (SQLException e1) {
				// the database file may be corrupt: drop it and try once more
				try {
					// The name matches the one DefendDbHelper passes to SQLiteOpenHelper, so the
					// retry starts from a new file and runs onCreate.
					context.deleteDatabase("kingsoft_duba_defend.db");
					database = dbHelper.getWritableDatabase();
					if (null == database) {
						return ok;
					}
				} catch (SQLException e2) {
				} catch (Exception e2) {
				}
				if (null == database) {
					return ok;
				}
			}
		}

		// Counted on every success, including calls that found a handle already open; each must be
		// matched by one close.
		synchronized (lock) {
			++openCount;
			ok = true;
		}

		return ok;
	}

	/**
	 * Each close undoes one open; only the call that brings the count to 0 closes the handle and
	 * the helper and nulls both, so the next open rebuilds them.
	 */
	public synchronized void close() {
		synchronized (lock) {
			--openCount;
			if (openCount != 0) {
				return;
			}
		}

		try {
			if (null != database) {
				database.close();
				database = null;
			}
		} catch (Exception e) {
		}

		try {
			if (null != dbHelper) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Updates by signature when one is given, otherwise by package name, as isEnabled reads it.
	 * Returns true only when at least one t_mRule row was updated. It never inserts a row.
	 */
	public synchronized boolean setEnable(String pkgname, String signmd5, boolean enable) {
		if ((TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(signmd5)) || null == database) {
			return false;
		}

		boolean ok = false;
		boolean bySign = !TextUtils.isEmpty(signmd5);
		ContentValues values = new ContentValues();
		// The boolean is stored as 1 or 0, the values isEnabled compares against.
		values.put("enable", enable);
		int r = database.update("t_mRule", values,
				bySign ? "pkgSignMD5=?" : "pkgName=?",
				new String[] { bySign ? signmd5 : pkgname });
		if (r > 0) {
			ok = true;
		}

		return ok;
	}

	/**
	 * Replaces the t_mRule row for a signature or package: a non-empty existing rule keeps its
	 * enable flag and its row is deleted before the insert, otherwise the new row starts enabled.
	 * silentmode is written as 1 every time. Returns true when insert yields a positive row id;
	 * SQLite reports failure as -1.
	 */
	public synchronized boolean saveRule(String pkgname, String pkgsignmd5,
			String rule) {
		if (null == rule || 0 == rule.length()
				|| ((null == pkgname || 0 == pkgname.length()) && //
				(null == pkgsignmd5 || 0 == pkgsignmd5.length())) || //
				null == database) {
			return false;
		}

		boolean ok = false;
		boolean enable = true;
		String oldrule = getRule(pkgname, pkgsignmd5);
		if (null != oldrule && oldrule.length() > 0) {
			enable = isEnabled(pkgname, pkgsignmd5);
			deleteRule(pkgname, pkgsignmd5);
		}

		ContentValues values = new ContentValues();
		values.put("pkgSignMD5", pkgsignmd5);
		values.put("pkgName", pkgname);
		values.put("enable", enable);
		values.put("rule", rule);
		values.put("silentmode", 1);
		// pkgSignMD5 is the primary key, so inserting a signature whose row was not deleted above
		// fails and returns -1.
		long r = database.insert("t_mRule", null, values);
		if (r > 0) {
			ok = true;
		}

		return ok;
	}

	/**
	 * Deletes by signature first and returns true once that removes a row; the package-name delete
	 * runs only when the signature removed nothing.
	 */
	public synchronized boolean deleteRule(String pkgname, String sigh_md5) {
		boolean ok = false;
		if ((null != pkgname && 0 != pkgname.length())
				|| (null != sigh_md5 && 0 != sigh_md5.length())) {
			if (null != database) {
				int rows = -1;
				if (null != sigh_md5 && sigh_md5.length() > 0) {
					rows = database.delete("t_mRule",
							"pkgSignMD5 = ?",
							new String[] { sigh_md5 });

					if (rows > 0) {
						return true;
					}
				}

				// nothing removed by signature: fall back to the package name
				rows = database.delete("t_mRule",
						"pkgName = ?",
						new String[] { pkgname });

				if (rows > 0) {
					return true;
				}
			}
		}

		return ok;
	}

	/**
	 * Reads the enable column of the first matching row, the signature taking precedence over the
	 * package name; only a stored 1 gives true, while 0, another value, no row or an error give
	 * false.
	 */
	public synchronized boolean isEnabled(String pkgname, String signmd5) {
		boolean ok = false;
		if ((null != pkgname && 0 != pkgname.length())
				|| (null != signmd5 && 0 != signmd5.length())) {
			if (null != database) {
				Cursor cursor = null;
				try {
					int enable = -1;
					if (null != signmd5 && signmd5.length() != 0) {
						cursor = database
								.rawQuery(
										"SELECT ENABLE AS _result FROM t_mRule WHERE pkgSignMD5 = ?",
										new String[] { signmd5 });
					} else if (null != pkgname && pkgname.length() != 0) {
						cursor = database
								.rawQuery(
										"SELECT ENABLE AS _result FROM t_mRule WHERE pkgName = ?",
										new String[] { pkgname });
					} else {
						return ok;
					}

					if (null == cursor)
						return ok;

					if (cursor.getCount() == 0)
						return ok;

					cursor.moveToFirst();
					enable = cursor.getInt(cursor
							.getColumnIndex("_result"));
					cursor.close();
					if (1 == enable) {
						ok = true;
					} else if (0 == enable) {
						ok = false;
					} else {
						ok = false;
					}
				} catch (Exception e) {
					return ok;
				} finally {
					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}

		return ok;
	}

	/**
	 * Looks up by signature when one is given, else by package name. Returns null with no key, no
	 * handle or a null cursor, the empty string when no row matches, and otherwise the first row's
	 * rule.
	 */
	public synchronized String getRule(String pkgname, String signmd5) {
		if ((null == pkgname || 0 == pkgname.length())
				&& (null == signmd5 || 0 == signmd5.length())) {
			return null;
		}

		if (null == database) {
			return null;
		}

		Cursor cursor = null;
		String rule = "";

		try {
			if (null != signmd5 && signmd5.length() > 0) {
				cursor = database
						.rawQuery(
								"SELECT RULE AS _result FROM t_mRule WHERE pkgSignMD5 = ?",
								new String[] { signmd5 });

				if (null == cursor) {
					return null;
				}

				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					rule = cursor.getString(cursor
							.getColumnIndex("_result"));
				}
			} else if (null != pkgname && pkgname.length() > 0) {
				cursor = database
						.rawQuery(
								"SELECT RULE AS _result FROM t_mRule WHERE pkgName = ?",
								new String[] { pkgname });

				if (null == cursor) {
					return null;
				}

				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					rule = cursor.getString(cursor
							.getColumnIndex("_result"));
				}
			}
		} catch (Exception e) {
			return rule;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rule;
	}

	/**
	 * Same replace pattern as saveRule on t_pRule, without silentmode; the rule may be empty, only
	 * null is refused. The old enable flag carries over only when getPolicyRule finds non-empty
	 * old rule text.
	 */
	public synchronized boolean savePolicy(String pkgname, String pkgsignmd5, String rule) {
		if (null == rule                                                                       || //
				(TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(pkgsignmd5))   || //
				null == database) {
			return false;
		}

		boolean ok = false;
        boolean enable = true;
        String oldrule = getPolicyRule(pkgname, pkgsignmd5);
        if (null != oldrule && oldrule.length() > 0) {
            enable = isPolicyEnabled(pkgname, pkgsignmd5);
            deletePolicy(pkgname, pkgsignmd5);
        }

		ContentValues values = new ContentValues();
		values.put("pkgSignMD5", pkgsignmd5);
		values.put("pkgName", pkgname);
		values.put("enable", enable);
		values.put("rule", rule);
        // Deletes again just before the insert, so rows matching either key are gone even when no
        // old rule was found.
        deletePolicy(pkgname, pkgsignmd5);
		long r = database.insert("t_pRule", null, values);
		if (r > 0) {
			ok = true;
		}

		return ok;
	}

	/**
	 * Unlike deleteRule, tries both keys and adds their counts. Example: one row under each key
	 * gives rows 2 and true; no match gives 0 and false.
	 */
	public synchronized boolean deletePolicy(String pkgname, String sigh_md5) {
		boolean ok = false;
		if ((TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(sigh_md5)) || (null == database)) {
			return ok;
		}

        int rows = 0;

		if (!TextUtils.isEmpty(sigh_md5)) {
            rows += database.delete("t_pRule",
                    "pkgSignMD5 = ?",
                    new String[] { sigh_md5 });
		}

		if (!TextUtils.isEmpty(pkgname)) {
            // Only the package-name delete is wrapped; an error there leaves rows at the signature
            // count.
            try {
                rows += database.delete("t_pRule",
                        "pkgName = ?",
                        new String[]{pkgname});
            }catch (Exception e) {
            }
		}

        if (rows > 0) {
            ok = true;
        }

		return ok;
	}

    /**
     * Only called from isPolicyEnabled, which holds the lock and has checked the handle. True only
     * when the first t_pRule row for the signature stores 1.
     */
    private boolean isPolicySignEnabled(String signmd5) {
        boolean ok = false;
        if (TextUtils.isEmpty(signmd5)) {
            return ok;
        }

        Cursor cursor = null;
        int enable = -1;
        try {
            cursor = database.rawQuery("SELECT ENABLE AS _result FROM t_pRule WHERE pkgSignMD5 = ?", new String[]{signmd5});

            if (null == cursor) {
                return ok;
            }

            if (cursor.getCount() == 0) {
                return ok;
            }

            cursor.moveToFirst();
            enable = cursor.getInt(cursor.getColumnIndex("_result"));
            cursor.close();
            if (1 == enable) {
                ok = true;
            } else if (0 == enable) {
                ok = false;
            } else {
                return ok;
            }

       } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ok;
    }

	/**
	 * A true flag under the signature wins at once; otherwise the package-name row decides.
	 * Example: signature row 0 and package row 1 gives true, because a false first result does not
	 * stop the second lookup.
	 */
	public synchronized boolean isPolicyEnabled(String pkgname, String signmd5) {
		boolean ok = false;
        if ((TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(signmd5)) || (null == database)) {
            return ok;
        }

        ok = isPolicySignEnabled(signmd5);
        if (ok) {
            return ok;
        }

        if (!TextUtils.isEmpty(pkgname)) {
            Cursor cursor = null;
            try {
                int enable = -1;
                cursor = database.rawQuery("SELECT ENABLE AS _result FROM t_pRule WHERE pkgName = ?", new String[]{pkgname});

                if (null == cursor) {
                    return ok;
                }

                if (cursor.getCount() == 0) {
                    return ok;
                }

                cursor.moveToFirst();
                enable = cursor.getInt(cursor.getColumnIndex("_result"));
                cursor.close();
                if (1 == enable) {
                    ok = true;
                } else if (0 == enable) {
                    ok = false;
                }

            } catch (Exception e) {
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }


		return ok;
	}

    /**
     * Returns null for an empty signature or a null cursor and the empty string when no row
     * matches; query errors are not caught here.
     */
    private String getPolicyRuleBySign(String sign) {
        String rule = "";
        if (TextUtils.isEmpty(sign)) {
            return null;
        }

        Cursor cursor = database.rawQuery("SELECT RULE AS _result FROM t_pRule WHERE pkgSignMD5 = ?", new String[] { sign });

        if (null == cursor) {
            return null;
        }

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            rule = cursor.getString(cursor.getColumnIndex("_result"));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return rule;
    }

	/**
	 * A non-empty rule under the signature returns at once; otherwise the first package-name row
	 * is read. With an empty package name the result is null, and with no package-name row it is
	 * whatever the signature lookup gave.
	 */
	public synchronized  String getPolicyRule(String pkgname, String signmd5) {
        if (TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(signmd5)) {
            return null;
        }

        if (null == database) {
            return null;
        }

        Cursor cursor = null;
        String rule = getPolicyRuleBySign(signmd5);
        if (!TextUtils.isEmpty(rule)) {
            return rule;
        }

        if (null != pkgname && pkgname.length() > 0) {
            cursor = database.rawQuery("SELECT RULE AS _result FROM t_pRule WHERE pkgName = ?", new String[]{pkgname});

            if (null == cursor) {
                return null;
            }

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                rule = cursor.getString(cursor.getColumnIndex("_result"));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        } else {
            return null;
        }

		return rule;
	}

	/**
	 * Maps each non-empty package name in t_pRule to its rule; when a name appears on several rows
	 * the last one read wins. Returns null with no handle and an empty map for an empty table.
	 */
	public synchronized HashMap<String, String> getPolicyRules() {
		HashMap<String, String> pkgRuleMap = new HashMap<String, String>();

		if (null != database) {
			Cursor cursor = database
					.rawQuery(
							"SELECT pkgName as pkgName,rule as rules FROM t_pRule",
							null);

			if (null != cursor && cursor.moveToFirst()) {
				do {
					String pkgname = cursor.getString(cursor
							.getColumnIndex("pkgName"));

					String rule = cursor.getString(cursor
							.getColumnIndex("rules"));
					if (!TextUtils.isEmpty(pkgname)) {

						pkgRuleMap.put(pkgname, rule);
					}

				} while (cursor.moveToNext());
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			return null;
		}

		return pkgRuleMap;
	}

    /**
     * True when at least one t_aRule row has this package name; query errors give false.
     */
    public synchronized boolean hasAppRule(String pkgname) {
        boolean ok = false;
        if (null == pkgname || 0 == pkgname.length()) {
            return ok;
        }

        if (null == database) {
            return ok;
        }

        Cursor cursor = null;
        try {
            cursor = database.query("t_aRule", null, "pkgName=?", new String[]{pkgname}, null, null, null);

            if (null != cursor) {
                ok = cursor.getCount() > 0;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ok;
    }

	/**
	 * Collects the non-empty package names in t_aRule, duplicates collapsing in the set; null with
	 * no handle.
	 */
	public synchronized HashSet<String> getAppPackageNames() {
		HashSet<String> pkgnames = new HashSet<String>();
		if (null == database) {
			return null;
		}
		Cursor cursor = database.rawQuery("select pkgName as pkgName from t_aRule", null);
		if (null != cursor && cursor.moveToFirst()) {
			do {
				String pkgname = cursor.getString(cursor
						.getColumnIndex("pkgName"));
				if (!TextUtils.isEmpty(pkgname)) {
					pkgnames.add(pkgname);
				}
			} while (cursor.moveToNext());
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
		return pkgnames;
	}

	public synchronized boolean deleteAppRule(String pkgname) {
		boolean ok = false;
		if ((null == pkgname || 0 == pkgname.length())
				|| (null == database)) {
			return ok;
		}
		// Starting at -1 makes an SQLite error report false, the same as deleting no rows.
		int rows = -1;
		try {
			rows = database.delete("t_aRule",
					"pkgName = ?",
					new String[] { pkgname });
		} catch (SQLiteException e) {
		}
		if (rows > 0) {
			ok = true;
		}
		return ok;
	}
}
