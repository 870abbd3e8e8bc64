package ks.cm.antivirus.monitor;

/**
 * Called outside the manager's lock on a copy of the list.
 */
public interface MonitorCallback 
{
    /**
     *  消息监控器回调函数。
     * @param msgType   :    监控类型
     * @param obj       :    事件参数
     * @param userdata  :    事件参数
     * @return  2 : 结束传播
     *          其他值 : 继续传播
     */
    int handleEvent( int msgType,Object obj,Object userdata );
}
