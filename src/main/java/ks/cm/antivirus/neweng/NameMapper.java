package ks.cm.antivirus.neweng;

/**
 * Maps a signature string to a name.
 */
public interface NameMapper {
        public String mapName(String signature);
    }
