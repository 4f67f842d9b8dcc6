/*
 * Sends one binary request over HTTP and turns the reply into a table of return values keyed by
 * byte codes. A caller fills the parameter table, sets an operation code and URL, then calls
 * execute(). execute() encodes the parameters with serializeParameters() and the serialize
 * helpers, posts them or issues a plain GET, and decodes a 200 reply with deserializeParameters()
 * and the deserialize helpers. It ends by mapping HTTP status, server error text or the returned
 * P_ERR value to one int result. The encoder and decoder share the dout and din fields, so one
 * instance must not run execute() on two threads at once.
 */
package de.telbelix.neutron.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class GpOperation
{
    private final String footprint = "{Footprint.Transport.Operation}";
 
    private boolean _doGet = false;
    private boolean _doDeserialize = true;
    private String _url = null;
    private String _serverError = null;
    private Hashtable _parameters = new Hashtable();
    private Hashtable _returnValues = new Hashtable();
 
    /**
     * Result of the most recent execute(), readable within the package; it holds the same value
     * execute() returns.
     */
    int returnCode;
 
    byte opCode;
    short invocID;
    /**
     * Writer for the request body, replaced on each serializeParameters() call; every serialize
     * helper writes through it.
     */
    private DataOutputStream dout = null;
    /**
     * Reader over the reply body, replaced on each deserializeParameters() call; every deserialize
     * helper reads from it.
     */
    private DataInputStream din = null;
 
    /**
     * Fixed ten-byte prefix written at the start of every request body ahead of the invocation id.
     */
    private final static byte[] headerBytes = { (byte)'E', (byte)'G', (byte)'N', 1, 3, 1, 1, 5, 5, 4 };
 
    /* make sure we're balanced at the end of execute() (must be 0) */
    public static int debugOpCount;
    /* counts streams opened, closed, data amounts serialized/deserialized */
    public static int debugSerCount;
 
        /**
         * Takes the current value of the shared Neutron.processedOperations counter as the
         * invocation id and advances it, so operations built one after another get successive ids.
         * A session id goes in as the P_SID parameter only when it is non-null.
         */
        public GpOperation(final String url, final byte[] sessionId, final byte op)
        {
        	_url = url;
        	opCode = op;
			invocID = Neutron.processedOperations++;
 
			if(sessionId != null) {
				addParameter(Neutron.P_SID, sessionId);
			}
        }
 
        public void setUrl(final String url)
        {
                _url = url;
        }
 
    /** Set op to do an HTTP GET request, used for callbacks or response confirmations. */
    public void setDoConfirm()
    {
    	_doGet = true;
    	_doDeserialize = false;
    }
 
    public void setDoGet(final boolean value)
    {
        _doGet = value;
    }
 
    public void setDoDeserialize(final boolean value)
    {
        _doDeserialize = value;
    }
 
    public void setOperation(final byte op)
    {
        this.opCode = op;
    }
 
    public byte getOperation()
    {
        return opCode;
    }
 
    /**
     * Parameters live in a Hashtable, so adding a key that is already present replaces its value,
     * and a null key or value throws.
     */
    public void addParameter(Byte key, Object value)
    {
        this._parameters.put(key, value);
    }
 
    /**
     * Returns the live table rather than a copy, so changes made through it show up in the next
     * request body.
     */
    public Hashtable getParameters()
    {
        return this._parameters;
    }
 
    public Object getRetVal(Byte key)
    {
        return this._returnValues.get(key);
    }
 
    /**
     * Live table; it keeps entries from earlier execute() calls until reset() clears it.
     */
    public Hashtable getRetVals()
    {
        return this._returnValues;
    }
 
    /**
     * Restores a reused instance to its starting state. The URL, invocation id and session
     * parameter are not restored, and the session parameter is removed with the rest. Because
     * opCode becomes OPC_NULL, execute() refuses to run until setOperation() is called again.
     */
    public void reset()
    {
        opCode = Neutron.OPC_NULL;
 
        _parameters.clear();
        _returnValues.clear();
        _serverError = null;
 
        _doGet = false;
        _doDeserialize = true;
    }
 
    // execute operation via http
    public int execute()
    {
        // Both precondition checks return before the debug counters change and before any
        // connection is opened.
        if (opCode == Neutron.OPC_NULL)
        {
            returnCode = NeutronListener.OP_ERROR; // request illegal without operation
            return returnCode;
        }
        if (_url == null)
        {
            returnCode = NeutronListener.OP_ERROR; // request illegal without url
            return returnCode;
        }
        System.out.println("*** execute(" + this.opCode + ") -> request: " + this._url + " invoc: " + this.invocID);
        debugOpCount++;
        // debugSerCount restarts at 0 for each execute(); the increments below mark how far the
        // request got.
        debugSerCount = 0;
 
        int result;
        HttpConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
 
        try
        {
            conn = (HttpConnection)Connector.open(this._url);
            debugSerCount++;
 
            // send the user tag if present
            if (NeutronSession.vfUser != null) {
            	// The user tag travels in the ETag request header whenever NeutronSession.vfUser
            	// is set, for both GET and POST.
            	conn.setRequestProperty("ETag", NeutronSession.vfUser);
            }
            
            // A GET sends no body, so the parameter table is ignored on this path.
            if (_doGet)
            {
              // Handle an HTTP callback using GET method                
                conn.setRequestMethod(HttpConnection.GET);          
            } else {
                // The body is encoded completely before anything is sent, because its byte count
                // is needed for Content-Length.
                byte[] serialized = serializeParameters();
                debugSerCount++;
 
                conn.setRequestMethod(HttpConnection.POST);
 
                // send stream of data, for example, in Neutron operations
                conn.setRequestProperty("Content-Length", Integer.toString(serialized.length));
                conn.setRequestProperty("connection", "close");
                debugSerCount++;
 
                // The method and headers are set before the output stream is opened and the body
                // is written.
                os = ((javax.microedition.io.OutputConnection)conn).openOutputStream();
                debugSerCount++;
 
                os.write(serialized);
                debugSerCount++;
            }
 
            int responseCode = 0;
            try
            {
              // getResponseCode() sends the request and reads the status line. A failure here is
              // reported as OP_NETWORK_ERROR, and the headers received so far are stored for
              // debugging.
              responseCode = conn.getResponseCode();
            }
            catch (IOException ioex)
            {
              System.out.println("GpOperation getResponseCode() " + ioex.getMessage()+ " " + ioex.toString());
			  debugHeadersToReturn(conn);
			  returnCode = NeutronListener.OP_NETWORK_ERROR; // response code can't be parsed: fail for now
			  result = returnCode;
			  return result;
            }
            debugSerCount++;
			debugHeadersToReturn(conn);
 
            // Only a 200 reply is decoded; every other status takes the error branch below.
            if (responseCode == HttpConnection.HTTP_OK)
            {
                debugSerCount++;
                if (!_doDeserialize)
                {
                    _returnValues.put(Neutron.P_ERR, new Integer(0)); // create a return code (like no error) to signal success
                }
                else
                {
                    byte[] serialized;
                    try {
                        // getLength() returns -1 when the server gives no Content-Length, and that
                        // case takes the read-to-end branch below.
                        int length = (int) ((javax.microedition.io.ContentConnection)conn).getLength();
                        is = ((javax.microedition.io.InputConnection)conn).openInputStream();
 
                        // are we to read the entire stream (no set length) and dynamically update buffer size or read fixed length?
                        if(length != -1)
                        {
                            ByteArrayOutputStream serializedBuffer = new ByteArrayOutputStream();
                            byte[] chunk = new byte[1024];
                            
                            int currentPosition = 0;
                            // Reads at most 1024 bytes per call without passing the announced
                            // length. For example, with length 2500 the requests are for 1024,
                            // 1024, then min(1024, 452) = 452 bytes. A stream that ends early
                            // becomes an IOException and then OP_NETWORK_ERROR.
                            while (currentPosition < length)
                            {
                              int bytesRead = is.read(chunk, 0, Math.min(chunk.length, (length - currentPosition)));
                              if (bytesRead == -1)
                              {
                                  throw new IOException("unexpected end of stream");
                              }
                              serializedBuffer.write(chunk, 0, bytesRead);
                              currentPosition += bytesRead;
                            }
                            serialized = serializedBuffer.toByteArray();
                        }
                        else
                        {
    						ByteArrayOutputStream serializedBuffer = new ByteArrayOutputStream();
    						int value;
                        	// With no known length, the body is read one byte at a time until the
                        	// end of the stream.
                        	while ( (value = is.read()) != -1)
                        	{
                        		serializedBuffer.write(value);
                        	}
                        	serialized = serializedBuffer.toByteArray();
                        }
                        // Decoded values are added to _returnValues on top of any entries already
                        // there; a server error flag sets _serverError instead.
                        deserializeParameters(serialized, _returnValues);
                        debugSerCount++;
 
                        if (conn.getHeaderField("host") != null)
                        {                    
                            // The reply's host header, when present, is kept under P_CONFIRMURL so
                            // a caller can read it from the return values.
                            _returnValues.put(Neutron.P_CONFIRMURL, conn.getHeaderField("host"));
                            System.out.println("CONFIRM URL: " + conn.getHeaderField("host"));
                        }
                        result = 0;
                    }
                    catch (IOException ioex)
                    {
                        System.out.println("GpOperation read: " + ioex.getMessage());
                        returnCode = NeutronListener.OP_NETWORK_ERROR; // couldn't get a reponse: fail for now
                        result = returnCode;
                        return result;
                    }
                }
            }
            else
            {
                System.out.println("GpOperation: bad HTTP response code = " + responseCode);
                debugHeadersToReturn(conn);
                // These four statuses (401, 409, 412, 413) are returned unchanged so the caller
                // sees the HTTP code itself. Every other status collapses into OP_NETWORK_ERROR.
                if ((responseCode == HttpConnection.HTTP_UNAUTHORIZED) || (responseCode == HttpConnection.HTTP_CONFLICT)
                	|| (responseCode == HttpConnection.HTTP_PRECON_FAILED) || (responseCode == HttpConnection.HTTP_ENTITY_TOO_LARGE))
                {
                    returnCode = responseCode;
                    result = returnCode;
                    return result;
                }
                else
                {
                    /* TODO: what about 40x or 50x?*/
                    returnCode = NeutronListener.OP_NETWORK_ERROR; // no server or other technical failure: leads to failure (if headers/contnet from server could not be inetrpretted)
                    result = returnCode;
                    return result;
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("IOException " + e.toString());
            e.printStackTrace();
            debugHeadersToReturn(conn);
            returnCode = NeutronListener.OP_NETWORK_ERROR; // no server: leads to failure
            result = returnCode;
            return result;
        }
        finally
        {
            // The finally block also runs for each return inside the try, so streams and the
            // connection are closed on every exit path. This includes an IllegalStateException
            // from serialize(), which passes through the IOException handlers.
            debugSerCount++;
            try	{
            	   if (is != null) is.close();
             	}
             	catch (IOException ex) {
             		System.out.println("ERROR CLOSING IS: "+ex.getMessage());
             		ex.printStackTrace();
             }
             try	{
               if (os != null) os.close();
            }
            catch (IOException ex) {
            	System.out.println("ERROR CLOSING OS: "+ex.getMessage());
            	ex.printStackTrace();
            }
            try	{
            	     if (conn != null) conn.close();
                // The decrement runs whenever close() does not throw, including when conn is null
                // because Connector.open failed.
                debugOpCount--;
            }
            catch (IOException ex) {
            	System.out.println("ERROR CLOSING CONN: "+ex.getMessage());
            	ex.printStackTrace();
            }
        	
        }
        // This check is reached only after a 200 reply. reset() is the only place _serverError is
        // cleared, so an error text from an earlier execute() on the same instance still applies
        // here until reset() is called.
        if (_serverError != null)
        {
            System.out.println("GpOperation.execute() SERVER ERROR: " + _serverError);
            returnCode = NeutronListener.OP_SERVER; // Server-side failure
            result = returnCode;
            return result;
        }
        // Reached only after a 200 reply with no server error. A reply without P_ERR as an Integer
        // cannot be interpreted and counts as a technical failure (42).
        Object err = _returnValues.get(Neutron.P_ERR);
        returnCode = (err instanceof Integer) ? ((Integer)err).intValue() : NeutronListener.OP_NETWORK_ERROR;
        result = returnCode;
        return result;
 
    }
	// Collects all response header keys and values into the return values for debugging
	private final void debugHeadersToReturn(HttpConnection conn)
	{
		// conn is null when Connector.open itself threw.
		if (conn == null) return;
		int x = 0;
		String keyPair = "";
		try{
			// Header index x is advanced inside the value lookup, so each loop pass reads one key
			// and its value. For example, two headers yield "KEY: k0 VAL: v0\nKEY: k1 VAL: v1\n".
			// Any exception stops the loop and keeps the text collected so far, and each call
			// replaces the previous P_HTTPHEADERS entry.
			while (conn.getHeaderFieldKey(x) != null)
			{
				keyPair += "KEY: " + conn.getHeaderFieldKey(x) + " VAL: " + conn.getHeaderField(x++) + "\n";
			}
		} catch(Exception e) {}
		_returnValues.put(Neutron.P_HTTPHEADERS, keyPair);
	}
 
 
    private byte[] serializeParameters() throws java.io.IOException
 {
		// myDataStream is a new ByteArrayOutputStream
                ByteArrayOutputStream myDataStream = new ByteArrayOutputStream();
                //        DataStream is a new DataOutputStream
                //                and it relies on myDataStream as its output stream:
                dout = new DataOutputStream(myDataStream);
 
                    Object type = null;
 
                    // Write header information
                    debugSerCount += 10;
                    // Body layout: the ten prefix bytes, a 2-byte invocation id, one 0xFF byte,
                    // the 1-byte opcode and a 2-byte parameter count. That makes 16 bytes before
                    // the first parameter, which follows as one key byte plus a typed value.
                    dout.write(headerBytes);
                    dout.writeShort(invocID);
                    dout.write(0xFF);
                    dout.write(this.opCode);
                    // writeShort keeps only the low 16 bits, so counts above 32767 read back as
                    // negative on a signed short reader.
                    dout.writeShort(_parameters.size());
                    debugSerCount += 10;
 
                    for (Enumeration e = _parameters.keys() ; e.hasMoreElements();)
                    {
                        // Every parameter key must be a Byte; any other key type fails this cast
                        // with ClassCastException.
                        Byte key = (Byte)e.nextElement();
                        Object value = _parameters.get(key);
                        dout.write(key.byteValue());
                        serialize(value, true);
                    }
                    debugSerCount += 10;
				try {
					// Closing a ByteArrayOutputStream has no effect on its contents, so
					// toByteArray() below still returns the full body.
					dout.close();
					myDataStream.close();
				} catch (IOException ioe) {
					System.out.println("deserialize.close() " + ioe.getMessage());
					throw  ioe;
				}
                debugSerCount += 10;
 
                return myDataStream.toByteArray();
	}
 
    /**
     * Picks the encoder by the value's runtime class; withType decides whether a one-byte type
     * code precedes the data. An unsupported class throws IllegalStateException, and a null value
     * fails at value.getClass().
     */
    private final void serialize(Object value, boolean withType) throws IOException
    {
        if (value instanceof String)
        {
            serializeString((String)value, withType);
        }
        else if (value instanceof String[])
        {
            serializeStringArray((String[])value, withType);
        }
		else if (value instanceof byte[]) {
			serializeByteArray((byte[])value,withType);
		}
        else if (value instanceof java.util.Hashtable)
        {
            serializeHashTable((java.util.Hashtable)value, withType);
        }
        else if (value instanceof java.util.Vector)
        {
            serializeVector((java.util.Vector)value, withType);
        }
        else if (value instanceof Boolean)
        {
            serializeBoolean((Boolean)value, withType);
        }
        else if (value instanceof Byte)
        {
            serializeByte((Byte)value, withType);
        }
        else if (value instanceof Short)
        {
            serializeShort((Short)value, withType);
        }
        else if (value instanceof Integer)
        {
            serializeInteger((Integer)value, withType);
        }
        else if (value instanceof Long)
        {
            serializeLong((Long)value, withType);
        }
        else
        {
            throw new IllegalStateException("serialize() : " + value.getClass());
        }
    }
 
    private final void serializeString(String value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'s');
 
             // writeUTF writes a 2-byte length and then modified UTF-8, so "ab" becomes 00 02 61
             // 62. A string that needs more than 65535 encoded bytes throws
             // UTFDataFormatException.
             dout.writeUTF(value);
 
    }
 
    private final void serializeStringArray(String[] value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'a');
            // The element count is a 2-byte short, and each string follows with no type code of
            // its own.
            dout.writeShort(value.length);
            for(int i = 0; i < value.length; i++)
            {
                serializeString(value[i],false);
            }
 
    }
 
    private final void serializeByteArray(byte[] value, boolean withType) throws IOException {
         if (withType) dout.writeByte((byte)'x');
         // Byte arrays use a 4-byte length, unlike the 2-byte counts used for strings, arrays,
         // tables and vectors.
         dout.writeInt(value.length);
         dout.write(value,0,value.length);
    }
 
    private final void serializeInteger(Integer value, boolean withType) throws IOException
    {
    	 if (withType) dout.writeByte((byte)'i');
         dout.writeInt(value.intValue());
 
    }
 
    private final void serializeHashTable(java.util.Hashtable value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'h');
            dout.writeShort(value.size());
            for (Enumeration e = value.keys() ; e.hasMoreElements();)
            {
                Object key = e.nextElement();
                // Keys and values both carry type codes, so a table may mix any of the supported
                // types.
                serialize(key, true);
                serialize(value.get(key), true);
            }
 
    }
 
    private final void serializeVector(java.util.Vector value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'v');
            dout.writeShort(value.size());
            // only the first element carries the type code
            boolean firstItem = true;
            for (Enumeration e = value.elements(); e.hasMoreElements(); )
            {
                // The reader decodes every element with the first element's code, so all elements
                // must be of that first kind. For example, ["a","b"] becomes 'v', 00 02, 's', UTF
                // "a", UTF "b". An empty vector writes no type code at all.
                serialize(e.nextElement(), firstItem);
                firstItem = false;
            }
 
    }
 
    private final void serializeBoolean(Boolean value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'o');
            dout.writeBoolean(value);
 
    }
 
    private final void serializeShort(Short value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'k');
            dout.writeShort(value);
 
    }
 
    private final void serializeLong(Long value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'l');
            dout.writeLong(value);
 
    }
 
    private final void serializeByte(Byte value, boolean withType) throws IOException
    {
            if (withType) dout.writeByte((byte)'b');
            dout.writeByte(value);
 
    }
 
	private void deserializeParameters(byte[] serialized, Hashtable returnValues) throws IOException 
{
		ByteArrayInputStream myDataStream = new ByteArrayInputStream(serialized);
                //        din is a new DataInputStream
                //                and it relies on myDataStream as its input stream:
                din = new DataInputStream(myDataStream);
 
                // The leading boolean flags a server error. When it is true, only the error text
                // follows and no return values are read.
                if (din.readBoolean())
                {
					_serverError = din.readUTF();
                }
                else
                {
					// A negative size read here gives zero loop passes, so the reply yields no
					// values.
					short size = din.readShort();
					byte key;
					Object value = null;
					for (int i=0;i<size;i++) {
						key = din.readByte();
						try	{
							value = deserialize();
						}
                        catch(Exception e)	{
                            e.printStackTrace();
                            // The stream position is lost, so no later entry can be read.
                            throw new IOException("undecodable value for key " + key);
                        }
						if (value != null ) {
							returnValues.put(new Byte(key),value);
						}
					}
                }
				try {
					din.close();
					myDataStream.close();
					
				} catch (Exception e) {
					System.out.println("deserialize.close() " + e.getMessage());
				}
    }
 
    private final Object deserialize() throws IOException
    {
        // The code byte is widened to char, so a negative byte becomes a char outside the switch
        // cases and lands in default.
        return deserialize((char)din.readByte());
    }
 
    private final Object deserialize(char b) throws IOException
    {
        // An unknown code throws IllegalStateException, which deserializeParameters turns into an
        // IOException for the whole reply.
        switch (b)
        {
            case 's': return deserializeString();
            case 'a': return deserializeStringArray();
            case 'x': return deserializeByteArray();
            case 'h': return deserializeHashTable();
            case 'v': return deserializeVector();
            case 'o': return deserializeBoolean();
            case 'k': return deserializeShort();
            case 'l': return deserializeLong();
            case 'b': return deserializeByte();
            case 'i': return deserializeInteger();
            default:
            System.out.println("missing type: " + b);
            throw new IllegalStateException("deserialize(): " + b);
        }
    }
 
    private final Integer deserializeInteger() throws IOException
    {
            return new Integer(din.readInt());
    }
 
    private final String deserializeString() throws IOException
    {
                    return din.readUTF();
    }
 
    private final String[] deserializeStringArray() throws IOException
    {
            short length = din.readShort();
            // Lengths are signed shorts, so values from 32768 to 65535 arrive negative and are
            // rejected here.
            if (length < 0)
            {
                    throw new IOException("invalid string array length: " + length);
            }
            String[] serializedStringArray = new String[length];
            for(int i = 0;i < length; i++)
            {
                    serializedStringArray[i] = deserializeString();
            }
            return serializedStringArray;
    }
 
    private final byte[] deserializeByteArray() throws IOException {
        int l = din.readInt();
        // On a ByteArrayInputStream, available() is the count of unread bytes, so a length larger
        // than what remains is refused before the array is allocated.
        if (l < 0 || l > din.available()) {
            throw new IOException("invalid byte array length: " + l);
        }
        byte[] barr = new byte[l];
        din.readFully(barr,0,l);
        return barr;
    }
 
    private final Hashtable deserializeHashTable() throws IOException
    {
                short length = din.readShort();
                if (length < 0)
                {
                        throw new IOException("invalid hashtable size: " + length);
                }
                Hashtable returnHashTable = new Hashtable(length);
                for(int i = 0;i < length; i++)
                {
                        // Java evaluates arguments left to right, so the key is read from the
                        // stream before its value.
                        returnHashTable.put(deserialize(), deserialize());
                }
                return returnHashTable;
    }
 
    private final Vector deserializeVector() throws IOException
    {
                short length = din.readShort();
                if (length < 0)
                {
                        throw new IOException("invalid vector size: " + length);
                }
                Vector returnVector = new Vector(length);
                // An empty vector carries no type byte, matching serializeVector(), which writes
                // none when there are no elements.
                if (length > 0)
                {
                        char firstItemType = (char)din.readByte();
                        for(int i = 0;i < length ; i++)
                        {
                                // Each element is decoded with the single code read once above;
                                // element data carries no code of its own.
                                returnVector.addElement(deserialize(firstItemType));
                        }
                }
                return returnVector;
    }
 
    private final Boolean deserializeBoolean() throws IOException
    {
                return new Boolean(din.readBoolean());
    }
 
    private final Short deserializeShort() throws IOException
    {
                return new Short(din.readShort());
    }
 
    private final Long deserializeLong() throws IOException
    {
                return new Long(din.readLong());
    }
 
    private final Byte deserializeByte() throws IOException
    {
                return new Byte(din.readByte());
    }
 
}
