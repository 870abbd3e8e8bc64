package ks.cm.antivirus.neweng;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.LazySingleton;

/**
 * Lazily creates the single ApkResultManager2, always using the application instance as its
 * context.
 */
final class ApkResultManager2$1 extends LazySingleton
{
    @Override
    protected Object newInstance()
    {
        return createResultRepository();
    }

    protected ApkResultManager2 createResultRepository()
    {
        return new ApkResultManager2(MobileDubaApplication.getInstance());
    }

}
