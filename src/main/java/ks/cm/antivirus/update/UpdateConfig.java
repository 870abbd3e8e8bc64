package ks.cm.antivirus.update;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.cache.CfgFile;

/**
 * The update index: one section per update file, with the attributes type (the version reader of
 * UpdateFileUtils.getVersionByType), version, path (on the update server) and md5.
 */
public class UpdateConfig {
    private final CfgFile file;

    UpdateConfig(CfgFile file) {
        this.file = file;
    }

    /** A missing or unreadable file gives an empty index. */
    static UpdateConfig load(File indexFile) {
        CfgFile cfg = new CfgFile();
        cfg.load(indexFile);
        return new UpdateConfig(cfg);
    }

    public String getAttribute(String item, String attr) {
        return file.getValue(item, attr);
    }

    List<String> getItemNames() {
        return new ArrayList<String>(file.getSectionNames());
    }

    boolean save(File indexFile) {
        return file.save(indexFile, true);
    }
}
