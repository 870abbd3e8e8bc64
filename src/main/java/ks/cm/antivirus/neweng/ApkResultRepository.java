/*
 * Contract for a store of per-package scan results keyed by package name, with lookup, insert,
 * removal and a listing of all entries.
 */
package ks.cm.antivirus.neweng;

import java.util.List;

public interface ApkResultRepository {

	public abstract ApkResultImpl getResult(String packageName);

	public abstract void removeResult(String packageName);

	public abstract void putResult(String packageName, ApkResultImpl result);

	public abstract List<IApkResult> getAllResults();

	public abstract ApkResultImpl getCachedResult(String packageName);

}
