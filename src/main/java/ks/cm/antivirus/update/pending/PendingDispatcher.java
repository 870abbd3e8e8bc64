package ks.cm.antivirus.update.pending;

import java.util.ArrayList;
import java.util.List;

/**<p>Dispatcher that holds events back in a pending list while it is not ready.</p>
 */
public class PendingDispatcher extends b.a.a.c_2 {
	private boolean ready = false;
	private List<Object> pending = new ArrayList<Object>();
	
	/**<p>Dispatch {@code event} to entities. it will be cached if not ready</p>
	 */
	@Override
	public void a(Object event) {
		// Until ready is true, events are appended to the pending list under that list's own lock
		// instead of going to super.a.
		if(this.ready) {
			super.a(event);
		} else {
			synchronized(this.pending) {
				this.pending.add(event);
			}
		}
	}
}
