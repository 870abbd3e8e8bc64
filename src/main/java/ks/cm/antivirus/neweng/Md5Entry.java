/*
 * Holds one cached file MD5 and the modification time it was computed at.
 */
package ks.cm.antivirus.neweng;

class Md5Entry
{

    final FileMd5Cache owner;
    String md5;
    long lastModified;
    
    Md5Entry(FileMd5Cache owner)
    {
        this.owner = owner;
    }

}
