// Stand-in for a library internal (data transport runtime): a transport bound to one send context.
package runtime;

import transport.EventTransport;

public class TransportClient implements EventTransport {
    public final SendContext context;

    public TransportClient(SendContext context) {
        this.context = context;
    }
}
