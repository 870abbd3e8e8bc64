/*
 * Keeps one priority-ordered list of callbacks per event type and sends events to them. Each type
 * constant takes the next index from typeCount during static initialization, and the singleton's
 * constructor creates one list for each index. addMonitor inserts under that list's own lock.
 * dispatchEvent copies the list under the lock, then calls the callbacks from the end toward the
 * front without holding it, and stops once a callback returns 2.
 */
package ks.cm.antivirus.monitor;

import com.drarivik.utils.log.DebugMode;

import java.util.ArrayList;

public class MonitorManager {
    /**
     * Static initializers run in text order, so this counter must stay above the constants; after
     * them it is 2, with TYPE_SENTRY 0 and TYPE_SECOND 1.
     */
    private static int		typeCount				= 0;
    public static final int	TYPE_SENTRY				= typeCount++;
    public static final int	TYPE_SECOND				= typeCount++;	// 第二个监控类型

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * manager.
     */
    private static MonitorManager	instance			= null;
    /**
     * The outer list is filled only in the constructor and indexed by type; each inner list is
     * guarded by synchronizing on itself.
     */
    private final ArrayList<ArrayList<MonitorWrapper>>	monitorWrapMap	= new ArrayList<ArrayList<MonitorWrapper>>(
    														typeCount);

    public static synchronized MonitorManager getInstance() {
        if (null == instance) {
            instance = new MonitorManager();
        }

        return instance;
    }

    private MonitorManager() {
        for (int type = 0; type < MonitorManager.typeCount; type++) {
            monitorWrapMap.add(new ArrayList<MonitorWrapper>());
        }
        
        DebugMode.logTrace("MonitorManager", "MonitorManager()--初始化：TYPE_SENTRY:" + typeCount);
        DebugMode.logTrace("MonitorManager", "MonitorManager()--初始化：iMonitorWrapMap的size：" + monitorWrapMap.size());
        
    }

    /**
     * 
     * @param type 监控类型
     * @param monitorCallback 监控器
     * @param priority  监控器优先级
     * @return 注册监控器是否成功
     */
    public boolean addMonitor(int type, MonitorCallback monitorCallback, int priority) {
        boolean success = false;

        // A type outside 0 to typeCount-1 registers nothing and returns false.
        if (type > -1 && type < typeCount) {
            ArrayList<MonitorWrapper> wrapperList = monitorWrapMap.get(type);

            synchronized (wrapperList) {
                success = insertMonitor(wrapperList, monitorCallback, priority);
            }
        }

        return success;
    }

    /**
     * 事件分派(从列表末尾向前依次调用监控器)
     * @param type 监控类型
     * @param arg1
     * @param arg2
     * @return  最后被调用的监控器的返回值，2 表示结束分派
     */
    public int dispatchEvent(int type, Object arg1,Object arg2) {
        // Stays 0 when the type is out of range or has no callbacks.
        int result = 0;

        if (type > -1 && type < typeCount) {
            ArrayList<MonitorWrapper> wrapperList = monitorWrapMap.get(type);

            // 复制数据，减少同步时间
            ArrayList<MonitorWrapper> tempList = null;

            synchronized (wrapperList) {
                // Callbacks run on this copy outside the lock, so registrations made during a
                // dispatch take effect only from the next one.
                tempList = new ArrayList<MonitorWrapper>(wrapperList);
            }

            if (!tempList.isEmpty()) {
            	// Example: registering priorities 1, 5, 3 gives the list [5, 3, 1], so dispatch
            	// calls 1, then 3, then 5. Smaller values run first, and equal values run in
            	// registration order.
            	int i = tempList.size() - 1;
            	while (true) {                                                                  
                    // 返回 2 时停止分派
                    if (result != 2 && i >= 0) {
						MonitorWrapper wrapper = tempList.get(i);
                        result = wrapper.callback.handleEvent(type, arg1, arg2);
                    } else {
                        break;
                    }
                    
                    i--;
                }
            }
        }

        return result;
    }

    /**
     * Scans every entry, rejecting a callback already registered (same reference), and counts the
     * entries whose priority is not above the new one. The new entry goes that many places before
     * the end. Example: with [5, 3, 1], adding 3 counts 1 and 3, so it lands at index 1 before the
     * earlier 3.
     */
    private static boolean insertMonitor(ArrayList<MonitorWrapper> wrapperList, MonitorCallback monitorCallback, int priority) {
        int location = wrapperList.size();
        DebugMode.logTrace("MonitorManager", "addMonitor()--location:" + location);
        for (int i = location - 1; i >= 0; i--) {
            MonitorWrapper wrapper = wrapperList.get(i);
            //判断要注册的监控器是否已经存在，如果存在就直接返回false(注册失败)
            if (wrapper.callback == monitorCallback) {
            	DebugMode.logTrace("MonitorManager", "addMonitor()--已经存在监控器，返回false");
                return false;
            }

            if (priority >= wrapper.priority) {
                --location;
                DebugMode.logTrace("MonitorManager", "addMonitor()--加入更高优先级的监控器，--location：" + location);
            }
        }

        DebugMode.logTrace("MonitorManager", "addMonitor()--加入更高优先级的监控器，--location：" + location + "--priority:" + priority);
        // Keeps the list sorted by falling priority, which the counting above relies on.
        wrapperList.add(location, new MonitorWrapper(monitorCallback, priority));

        return true;
    }
}
