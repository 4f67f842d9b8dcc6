package de.telbelix.neutron.client;

/**
 * A single polling thread that runs one request at a time and hands results to the listener.
 */
public class HttpSender implements Runnable
{
 
    private final String footprint = "{Footprint.Client.Sender}";
 
    private volatile GpOperation request = null;
    private Neutron listener = null;
	// allows "cancelling" a pending request
    volatile boolean obsolete = false;
	boolean running = false;
    int result = -1;
 
    /* counts running sender threads (should end up 0 at the end) */
    public static volatile int debugSenderCount = 0;
 
         public HttpSender(Neutron listener)
    {
		this.listener = listener;
        // The thread starts here, and it ends for good once the sender is marked obsolete.
        new Thread(this).start();
    }
 
	synchronized void send(GpOperation request)
	{
		// Picked up by the next poll, so a request may wait up to about 200 ms.
		obsolete = false;
		this.request = request;
	}
 
	void setObsolete()
 	{
		this.obsolete = true;
	}
 
    public void run()
    {
        // the thread maintained for this sender ends once it is marked obsolete
        synchronized (HttpSender.class) {
            debugSenderCount++; //debug check that objects are disposed properly
        }
        // setObsolete() does not interrupt a request in progress. Its reply is dropped, then the
        // loop ends.
        while (!obsolete)
        {
            GpOperation current = this.request;
            if (current != null)
            {
                running = true;
                result = current.execute(); // will block while waiting for response
                // Cleared before the reply is handed on, so the next send() is never overwritten.
                synchronized (this) {
                    if (this.request == current) this.request = null;
                }
 
                // The request should be returned to the client, unless it's obsolete, or failed with a technical error (42)
                if (!obsolete && result != NeutronListener.OP_NETWORK_ERROR)
                {
                    listener.receiveResponse(current);
                }
                result = -1;
                running = false;
            }
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException ex)
            {
			}
		}
		synchronized (HttpSender.class) {
			debugSenderCount--; //debug check that objects are disposed properly
		}
	}
 
}
