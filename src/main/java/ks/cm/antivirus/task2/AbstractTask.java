/*
 * Base for runnable tasks: each instance starts disabled, with its own empty map of named
 * parameters for subclasses.
 */
package ks.cm.antivirus.task2;

import java.util.HashMap;

public abstract class AbstractTask implements Runnable {

    private static final String logTag = AbstractTask.class.getSimpleName();
   
    protected HashMap<String, Object> params = null;
    protected boolean enabled = false;

    protected AbstractTask() {
        params = new HashMap<String, Object>();
    }

}
