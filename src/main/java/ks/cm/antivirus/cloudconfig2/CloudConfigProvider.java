/*
 * Supplies the cloud config library's environment values: the version name and channel id come
 * from shared app helpers, while both extra fields are always empty strings.
 */
package ks.cm.antivirus.cloudconfig2;

import com.drarivik.cloudconfig.env.CloudConfigEnv;

import ks.cm.antivirus.common.ChannelConfig;
import ks.cm.antivirus.common.util.AppVersion;

public class CloudConfigProvider implements CloudConfigEnv {
    @Override
    public String getVersionName() {
        return AppVersion.getVersionName();
    }    
    
    @Override
    public String getExtraParam() {
        return "";
     }

    @Override
    public String getExtraData() {
        return "";
    }

    @Override
    public String getChannelId() {
        return ChannelConfig.getChannelId();
    }    

}
