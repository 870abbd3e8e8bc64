package ks.cm.antivirus.adware.detail;

class DetailRequest {
    String pkgName;
    DetailListener listener;
}
