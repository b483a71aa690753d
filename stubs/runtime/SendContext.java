// Stand-in for a library internal (data transport runtime): the backend and priority of an upload.
package runtime;

import com.google.android.datatransport.Priority;

public final class SendContext {
    public final String backendName;
    public final Priority priority;

    public SendContext(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public SendContext withPriority(Priority newPriority) {
        return new SendContext(backendName, newPriority);
    }

    @Override
    public String toString() {
        return backendName + "@" + priority;
    }
}
