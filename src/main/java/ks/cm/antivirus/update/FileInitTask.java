/*
 * Background thread that walks a list of item names from an update config. For each item whose
 * configured version is newer than the version read from its file in the updater's file directory,
 * it resets and re-initialises that file and posts an update event. A shared preference flag is
 * cleared before the loop and set again after it, so other code can tell whether a pass has
 * finished.
 */
package ks.cm.antivirus.update;

import java.util.Iterator;
import java.util.List;

import ks.cm.antivirus.update.pending.UpdateEvent;
import ks.cm.antivirus.update.pending.UpdateEventBus;
import ks.cm.antivirus.utils.UpdateFileUtils;
import ks.cm.antivirus.utils.VersionUtils;

class FileInitTask extends Thread {

    final UpdateManager updater;

    private final UpdateConfig config;

    private final List<String> names;

    public FileInitTask(UpdateManager updater, UpdateConfig config, List<String> names) {
        super("AsyncFileInitTask");
        this.updater = updater;
        this.config = config;
        this.names = names;
    }
    
    @Override
    public void run() {
        UpdatePrefs.setDbFileInitCompleted(false);
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            String itemName = iterator.next();
            int type = updater.parseType(config.getAttribute(itemName, "type"));
            String sdcardFilePath = updater.fileDir + itemName;
            String newVersion = config.getAttribute(itemName, "version");
            // The on-disk version is read by the item's parsed type, from the same path that is
            // reset and initialised below.
            String curVersion = UpdateFileUtils.getVersionByType(type, sdcardFilePath);
            
            // Only re-initialise files whose configured version is newer than the one on disk
            if (VersionUtils.compareVersions(newVersion, curVersion) > 0) {
                updater.resetFile(updater.fileDir + itemName);
                updater.initFile(itemName, sdcardFilePath);
                
                // The event's type, version and path come from the updater after initFile, so
                // listeners see the new state.
                UpdateEventBus.getInstance().post(new UpdateEvent(updater.getFileType(itemName), itemName, updater.getFileVersion(itemName), updater.getFilePath(itemName)));
            }
        }
        // Reached only if every item completes without throwing; otherwise the flag stays false.
        UpdatePrefs.setDbFileInitCompleted(true);
    }

};
