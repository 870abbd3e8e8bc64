package ks.cm.antivirus.cloudconfig;

class ConfigStoreHolder {
    static final CloudConfigStore INSTANCE = new CloudConfigStore();
}
