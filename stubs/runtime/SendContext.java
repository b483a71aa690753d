// Stand-in for a library internal (data transport runtime): the backend and priority of an upload.
package runtime;

import transport.EventPriority;

public final class SendContext {
    public final String backendName;
    public final EventPriority priority;

    public SendContext(String backendName, EventPriority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public SendContext withPriority(EventPriority newPriority) {
        return new SendContext(backendName, newPriority);
    }

    @Override
    public String toString() {
        return backendName + "@" + priority;
    }
}
