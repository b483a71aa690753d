// Stand-in for a library internal (report sending): the transport reports go out through.
package sending;

import transport.EventTransport;

public class ReportSender {
    public final EventTransport transport;

    public ReportSender(EventTransport transport) {
        this.transport = transport;
    }
}
