package ks.cm.antivirus.neweng;

/**
 * Maps an apk path to the MD5 of the file.
 */
public interface FileMd5Provider {
        public String getFileMd5(String filePath);
    }
