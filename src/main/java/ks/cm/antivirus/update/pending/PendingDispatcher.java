package ks.cm.antivirus.update.pending;

import java.util.ArrayList;
import java.util.List;

/**<p>Dispatcher that holds events back in a pending list while it is not ready.</p>
 */
public class PendingDispatcher extends de.greenrobot.event.EventBus {
	private boolean ready = false;
	private List<Object> pending = new ArrayList<Object>();
	
	/**<p>Dispatch {@code event} to entities. it will be cached if not ready</p>
	 */
	@Override
	public void post(Object event) {
		// Until ready is true, events are appended to the pending list under that list's own lock
		// instead of going to super.post. ready is read again under that lock, which register sets
		// it under, so no event is added after register has handed the list on.
		if(this.ready) {
			super.post(event);
		} else {
			synchronized(this.pending) {
				if(!this.ready) {
					this.pending.add(event);
					return;
				}
			}
			super.post(event);
		}
	}

	/**<p>The first subscriber makes the dispatcher ready: the events held so far go out to it in order.</p>
	 */
	@Override
	public void register(Object subscriber) {
		super.register(subscriber);
		List<Object> held;
		synchronized(this.pending) {
			this.ready = true;
			held = new ArrayList<Object>(this.pending);
			this.pending.clear();
		}
		for (Object event : held) {
			super.post(event);
		}
	}
}
