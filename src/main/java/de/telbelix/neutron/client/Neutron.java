/*
 * Drives a one-request-at-a-time exchange with a remote server through a shared queue of
 * GpOperation objects. Each call to tick hands the head of sendQueue to an HttpSender built with
 * the singleton instance, or adds a polling operation when the queue is empty. While an answer is
 * pending, tick also counts timeouts, resends and finally declares network loss. receiveResponse
 * takes the answered operation, stores any session id or server URL in activeSession, routes the
 * result to callbackListener by operation code, feeds returned events to the active game, then
 * drops the head and clears working so the next tick can send. The subscription id is kept in a
 * device record store.
 */
package de.telbelix.neutron.client;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class contains most of the protocol details
 */
public class Neutron {
	private final String footprint = "{Footprint.Client.Neutron}";

	// Threading
	/**
	 * Timespan since the last packet has been sent
	 */
	public static long timeWaiting;
	/**
	 * Indicating if the WorkerThread is waiting for an Response
	 */
	static boolean working;
	/**
	 * When <code>working</code>, counts the <code>Retries</code> to stop it from Flooding the Server
	 */
	public static int retries;
	/**
	 * Counter used to assign invocation ids to requeued operations
	 */
	public static short processedOperations;
	/**
	 * The time when the last Packet was send.
	 */
	private static long startTime;

	/**
	 * Indicates if the Network is dead (Lost after retries)
	 */
	static boolean networkLoss = false;

	// ---------------------------------------------------------------------------------------
	// Member

	static NeutronSession activeSession = null;

	protected final static String URL_NEUTRON = "http://test.neutron.exit-games.com/router/";

	// -----------------------------------------------------------------------
	// NeutronSession variables

	protected final static String VF_BILLINGCODE = "egnt-init";

	// -----------------------------------------------------------------------
	// Operation Code
	static final byte OPC_NULL = 100;
	/**
	 * OPC_NULL and OPC_CONFIRM lie well above the server codes 0 to 45 below; receiveResponse
	 * routes OPC_CONFIRM to resubscribeReturn and has no case for OPC_NULL, so such an answer only
	 * reaches the default log line.
	 */
	static final byte OPC_CONFIRM = 101;

	/**
	 * These bytes are the values receiveResponse switches on; several share one callback (SETSCORE
	 * and SETSHADOW both end in setScoreReturn), and codes with no case there, such as DATETIME,
	 * CREATEAI or SUBSCRIBE, are only logged when answered.
	 */
	static final byte OPC_PING = 0;
	static final byte OPC_DATETIME = 1;
	static final byte OPC_SETSCORE = 2;
	static final byte OPC_GETSHADOW = 5;
	static final byte OPC_SETSHADOW = 6;
	static final byte OPC_SETSHADOWSEQ = 7;
	static final byte OPC_GETSCORESPOS = 8;
	static final byte OPC_GETSCORESID = 9;
	static final byte OPC_GETSCORESUSER = 10;
	static final byte OPC_GETSCOREPOS = 11;
	static final byte OPC_SENDTXTMSG = 12;
	static final byte OPC_REGISTER = 13;
	static final byte OPC_NAME = 14;
	static final byte OPC_GETAS = 15;
	static final byte OPC_GETINV = 16;
	static final byte OPC_DEACTIVATE = 17;
	static final byte OPC_ACTIVATE = 18;
	static final byte OPC_LOGIN = 19;
	static final byte OPC_LOGOUT = 20;
	static final byte OPC_RAISERVENT = 21;
	static final byte OPC_GETEVENTS = 22;
	static final byte OPC_CREATEAI = 23;
	static final byte OPC_CREATEAIPRIVATE = 24;
	static final byte OPC_JOINAIRND = 25;
	static final byte OPC_FORCEAIRND = 26;
	static final byte OPC_END = 27;
	static final byte OPC_HANDOVERTURN = 28;
	static final byte OPC_SENDDATA = 29;
	static final byte OPC_START = 30;
	static final byte OPC_QUIT = 31;
	static final byte OPC_SUBSCRIBE = 32;
	static final byte OPC_RESUBSCRIBE = 33;
	static final byte OPC_GETPACKAGES = 34;
	static final byte OPC_STATISTICS = 35;
	static final byte OPC_RAISEEVENT = 39;
	static final byte OPC_GETSCORES = 40;
	static final byte OPC_GETEVENTHISTORY = 42;

	static final byte OPC_FORCEAISKILL = 43;

	static final byte OPC_BUDDY_GETLIST = 44;
	static final byte OPC_BUDDY_OP = 45;

	// Parameter key
	static final Byte P_ERR = new Byte((byte) 0);
	/**
	 * Keys are Byte objects, the form getRetVal takes in receiveResponse; P_DBG's value is only
	 * printed in that method's log line.
	 */
	static final Byte P_DBG = new Byte((byte) 1);

	static final Byte P_URL = new Byte((byte) 2);
	static final Byte P_SID = new Byte((byte) 3);
	static final Byte P_ASID = new Byte((byte) 4);
	static final Byte P_MAXAS = new Byte((byte) 5);
	static final Byte P_MINAS = new Byte((byte) 6);

	static final Byte P_NAME = new Byte((byte) 8);
	static final Byte P_ACTORNR = new Byte((byte) 9);
	static final Byte P_VALUES = new Byte((byte) 10);
	static final Byte P_ACTORS = new Byte((byte) 11);
	static final Byte P_SCORE = new Byte((byte) 12);
	static final Byte P_SCOREID = new Byte((byte) 13);

	static final Byte P_SERIALNO = new Byte((byte) 16);
	static final Byte P_SUBSID = new Byte((byte) 17);

	static final Byte P_NUMINV = new Byte((byte) 18);
	static final Byte P_NUMAS = new Byte((byte) 19);
	static final Byte P_NUMRUNAI = new Byte((byte) 20);
	static final Byte P_NUMOPENAI = new Byte((byte) 21);
	static final Byte P_NUMFULLAI = new Byte((byte) 22);
	static final Byte P_NUMENDAI = new Byte((byte) 23);
	static final Byte P_SHADOW = new Byte((byte) 24);
	static final Byte P_OFFSET = new Byte((byte) 25);
	static final Byte P_COMPLETED = new Byte((byte) 26);
	static final Byte P_SCORETABLE = new Byte((byte) 27);

	static final Byte P_TOTALBYTES = new Byte((byte) 28);
	static final Byte P_COUNT = new Byte((byte) 29);

	static final Byte P_EVENTS = new Byte((byte) 30);
	static final Byte P_NUMINQUEUE = new Byte((byte) 31);
	static final Byte P_EVENTID = new Byte((byte) 32);

	static final Byte P_ACTORSESSIONS = new Byte((byte) 33);

	static final Byte P_PACKAGEID = new Byte((byte) 34);
	static final Byte P_POS = new Byte((byte) 35);

	static final Byte P_TIMEFRAME = new Byte((byte) 39);
	static final Byte P_FILTER = new Byte((byte) 40);
	static final Byte P_SCORES = new Byte((byte) 41);
	static final Byte P_DATA = new Byte((byte) 42);
	static final Byte P_VERSION = new Byte((byte) 43);
	static final Byte P_USERNAME = new Byte((byte) 44);
	static final Byte P_PASSWORD = new Byte((byte) 45);
	static final Byte P_PACKAGES = new Byte((byte) 46);
	static final Byte P_APPUSER = new Byte((byte) 47);
	static final Byte P_APPPW = new Byte((byte) 48);
	static final Byte P_PARAMS = new Byte((byte) 49);
	static final Byte P_MSG = new Byte((byte) 51);
	static final Byte P_UNUSED = new Byte((byte) 52);
	static final Byte P_ACTION = new Byte((byte) 53);

	static final Byte P_NUMBUD = new Byte((byte) 54);
	static final Byte P_NUMBUDON = new Byte((byte) 55);
	static final Byte P_STATUS = new Byte((byte) 56);

	// Internal parameterkeys
	static final Byte P_CONFIRMURL = new Byte((byte) 100);
	static final Byte P_HTTPHEADERS = new Byte((byte) 101);
	/**
	 * Unlike the other keys this one is a String, so it cannot be confused with a Byte key of any
	 * value.
	 */
	static final String P_HOST = "host";

	// Buddy Options
	static final Byte BUDDY_ADD = new Byte((byte) 0);
	static final Byte BUDDY_REMOVE = new Byte((byte) 1);

	// private constructor
	private Neutron() {
	}

	/**
	 * Singleton
	 */
	protected static Neutron instance = new Neutron();

	/**
	 * List of Operations, to send
	 */
	static Vector sendQueue = new Vector();

	/**
	 * The Thread which executes all the HTTP-Send-/Receive-Methods
	 */
	static HttpSender httpSender = null;

	/**
	 * Tuning Of the Neutron Client Needs to be large enough to receive the Callback information of
	 * a sent Operation
	 */
	private static final int MS_TO_KILL = 25000;

	/**
	 * Maximum number of retries
	 */
	private static final int MAX_RETRIES = 3;

	/**
	 * Receives the callbacks of the processed operations
	 */
	static NeutronListener callbackListener;

	/**
	 * Call this frequently, to get the Callbacks
	 */
	public static void tick() {
		// Checked on every call, so tick keeps throwing until both static fields are assigned.
		if ((activeSession == null) || (callbackListener == null)) {
			throw new IllegalStateException("Set Neutron.activeSession and Neutron.callbackListener first!");
		} else {
			// Once set, tick returns at once on every call; nothing in this class clears the flag.
			if (networkLoss)
				return;
			// Idle path: only the head of the queue is sent, and it stays queued until
			// receiveResponse removes it. An empty queue gets a polling operation from the active
			// game, which the following tick sends.
			if (!working) {
				synchronized (sendQueue) {
					if (sendQueue.size() > 0) {
						processQueue();

						// reset to 0 after the beginning of an operation, not a poll!
						retries = 0;
					} else {
						// add simulated polling operation
						if (activeSession.activeGame != null)
							activeSession.activeGame.addPollingToQueue();
					}
				}
			} else if (working && (httpSender.result == -1)) {
				// httpSender result has not been changed when receiving a response

				timeWaiting = System.currentTimeMillis() - startTime;
				// Example: with startTime at 10000 ms and the clock at 36000 ms, timeWaiting is
				// 26000, above 25000, so this tick counts a retry.
				if (timeWaiting > MS_TO_KILL) {

					retries++;
					// Retries reach 3 on the third timeout: the first two resend the head, the
					// third gives up, so loss is reported after roughly three 25-second waits.
					if (retries >= MAX_RETRIES) {
						System.out.println("-> Network loss!");
						working = false;
						networkLoss = true;
						// Marking the sender obsolete makes processQueue build a fresh HttpSender
						// if sending is ever started again.
						if (httpSender.running) {
							httpSender.setObsolete();
						}
						// A null sid means no login answer has supplied one yet, so the listener
						// gets NETWORK_SETUP_ERROR instead of NETWORK_LOSS.
						if (activeSession.sid == null) {
							// in der Anmeldung
							callbackListener.networkStatusReturn(NeutronListener.NETWORK_SETUP_ERROR, retries);

						} else {
							// bereits angemeldet
							callbackListener.networkStatusReturn(NeutronListener.NETWORK_LOSS, retries);
						}
						return;
					}

					// reconnect using a new thread

					System.out.println("-> Reconnecting! Number of retries: " + retries);
					// The stalled sender is retired so processQueue below creates a new thread for
					// the resend.
					if (httpSender.running) {
						httpSender.setObsolete();
					}

					// Resends the same head operation; nothing was removed from the queue, so the
					// retry carries the identical request.
					processQueue();
					// Status 0 together with the retry count tells the listener a reconnect is
					// under way, not a failure.
					callbackListener.networkStatusReturn(0, retries);
					startTime = System.currentTimeMillis(); // refresh timer
				}
			}
		}

	}

	/*----------------------------------------------------------------------------------------*
	 *
	 * 				Private Methods
	 *
	 *----------------------------------------------------------------------------------------*/

	/**
	 * Executes the first Operation of the queue, send it to the Server
	 */
	private static void processQueue() {
		// Setting working first keeps tick out of its idle branch until receiveResponse clears it,
		// so only one request is ever in flight.
		working = true;
		startTime = System.currentTimeMillis();

		// A sender is reused until it has been marked obsolete after a timeout, then replaced with
		// one bound to the singleton.
		if (httpSender == null || httpSender.obsolete) {
			httpSender = new HttpSender(instance);
		}
		// Requires a non-empty queue; tick only calls this when sendQueue has elements.
		httpSender.send((GpOperation) sendQueue.elementAt(0));
	}

	/**
	 * Scratch slot reused for every return-value lookup in receiveResponse; its content from one
	 * answer remains until the next lookup overwrites it.
	 */
	Object optionalParam;

	// ---------------------------------------GPOperation-------------------------------------------
	void receiveResponse(GpOperation request) {

		// The printed size subtracts one because the answered operation is still at the head at
		// this point.
		System.out.println("*** receiveResponse(" + request.opCode + ") returnCode: " + request.returnCode
				+ " queue-size: " + (sendQueue.size() - 1) + " " + request.getRetVal(P_DBG));

		// Session id and server URL are applied for every operation code, before any callback, so
		// callbacks already see the updated session.
		optionalParam = request.getRetVal(P_SID);
		if (optionalParam != null) {
			activeSession.sid = (byte[]) optionalParam;
		}

		optionalParam = request.getRetVal(P_URL);
		if (optionalParam != null) {
			activeSession.setServerUrl((String) optionalParam);
		}

		// Any exception in the callbacks, such as a failed cast or a missing active game, is only
		// logged; the head is still removed and working cleared, so one bad answer does not stall
		// the queue.
		try {
			switch (request.opCode) {
			case OPC_PING:
				callbackListener.pingReturn(request.returnCode);
				break;
			case OPC_SETSCORE:
			case OPC_SETSHADOW:
				callbackListener.setScoreReturn(request.returnCode, (String) request.getRetVal(P_SCOREID));
				break;
			case OPC_GETSHADOW:
				callbackListener.getShadowReturn(request.returnCode, (byte[]) request.getRetVal(P_SHADOW));
				break;
			case OPC_GETSCORESPOS:
			case OPC_GETSCORESID:
			case OPC_GETSCORESUSER:
				callbackListener.getScoresByReturn(request.returnCode, (String[]) request.getRetVal(P_SCORES));
				break;
			case OPC_GETSCOREPOS:
				callbackListener.getScorePositionReturn(request.returnCode, (Integer) request.getRetVal(P_POS));
				break;
			case OPC_HANDOVERTURN:
			case OPC_SENDDATA:
			case OPC_SENDTXTMSG:
				callbackListener.sendGameDataReturn(request.returnCode);
				break;
			case OPC_REGISTER:
			case OPC_LOGIN:
				activeSession.loginReturn(request);
				callbackListener.loginReturn(request.returnCode);
				break;
			case OPC_NAME:
				// Needs an active game; without one the resulting exception is caught below and no
				// callback is made.
				activeSession.activeGame.name = (String) request.getRetVal(P_NAME);
				callbackListener.sendGameDataReturn(request.returnCode);
				break;

			case OPC_GETAS:
			case OPC_GETINV:
				callbackListener.gamesListReturn(request.returnCode, (String[]) request
						.getRetVal(P_ACTORSESSIONS));
				break;
			case OPC_QUIT:
			case OPC_DEACTIVATE:
				// The game is dropped only on success; a failed quit or deactivate keeps it.
				if (request.returnCode == 0)
					activeSession.activeGame = null;
				callbackListener.deactivateQuitReturn(request.returnCode);
				break;

			case OPC_CREATEAIPRIVATE:
			case OPC_FORCEAIRND:
			case OPC_ACTIVATE:
				// Only a successful answer replaces the active game, built from this response and
				// the session.
				if (request.returnCode == 0) {
					activeSession.activeGame = new NeutronGame(request, activeSession);
				}
				callbackListener.newActiveGameReturn(request.returnCode);
				break;

			case OPC_LOGOUT:
				// Unlike quit and deactivate, logout drops the game whatever the return code.
				activeSession.activeGame = null;
				callbackListener.logoutReturn(request.returnCode);
				break;

			// No callback; any events in this answer are still handed to the game after the
			// switch.
			case OPC_GETEVENTS:
				break;

			case OPC_START:
				if (request.returnCode == 0) {
					// running
					activeSession.activeGame.state = NeutronGame.STATE_RUNNING;
				}
				callbackListener.startEndReturn(request.returnCode);
				break;

			case OPC_END:
				if (request.returnCode == 0) {
					// completed
					activeSession.activeGame.state = NeutronGame.STATE_ENDED;
				}
				callbackListener.startEndReturn(request.returnCode);
				break;

			case OPC_RESUBSCRIBE:

				// confirmBilling's result is reported only when non-zero; a zero result produces
				// no callback here.
				int resubscribeResult = activeSession.confirmBilling(request);
				if (resubscribeResult != 0) {
					callbackListener.resubscribeReturn(resubscribeResult);
				}
				break;

			case OPC_GETPACKAGES:
				callbackListener.getPackagesReturn(request.returnCode, (String[]) request.getRetVal(P_PACKAGES));
				break;

			case OPC_GETEVENTHISTORY:
				optionalParam = request.getRetVal(P_EVENTS);
				// History is paged: a batch of at least REPLAY_COUNT events means more may follow,
				// so the same request gets a new invocation id and is appended to the tail, to be
				// sent after the head is removed. Example: if REPLAY_COUNT were 10, a batch of 10
				// is requeued while a batch of 7 ends in getEventHistoryReturn.
				if ((request.returnCode == 0)
						&& (((Vector) optionalParam).size() >= NeutronGame.REPLAY_COUNT.intValue())) {
					// a full batch was received, request the next one
					request.invocID = processedOperations++;
					sendQueue.addElement(request);
				} else {
					callbackListener.getEventHistoryReturn(request.returnCode);
				}
				break;

			case OPC_FORCEAISKILL:
				callbackListener.forceGameSkilledReturn(request.returnCode);
				break;

			case OPC_BUDDY_GETLIST: {
				// Both counts are unboxed, so an answer without them throws and is caught,
				// skipping buddyGetListReturn.
				byte numberOfBuddies = ((Byte) request.getRetVal(P_NUMBUD)).byteValue();
				byte numberOfBuddiesOnline = ((Byte) request.getRetVal(P_NUMBUDON)).byteValue();
				callbackListener.buddyGetListReturn(request.returnCode, numberOfBuddies, numberOfBuddiesOnline,
						(String[]) request.getRetVal(P_ACTORS),
						(byte[]) request.getRetVal(P_STATUS));
				break;
			}

			case OPC_BUDDY_OP: {
				callbackListener.buddySetReturn(request.returnCode, (String) request.getRetVal(P_USERNAME),
						(Byte) request.getRetVal(P_STATUS));
				break;
			}

			case OPC_CONFIRM:
				callbackListener.resubscribeReturn(request.returnCode);
				break;

			default:
				// Unmatched codes get no callback; the operation is still removed below.
				System.out.println("* unknown opCode: " + request.opCode);
				break;
			}

			// Push the events to the GameImpl
			optionalParam = request.getRetVal(P_EVENTS);
			// Events from any operation, including each history batch, go to the active game,
			// which must exist when events arrive.
			if (optionalParam != null) {
				activeSession.activeGame.processEvents((Vector) optionalParam);
			}

		} catch (Exception e) {
			System.out.println("* receiveResponse()/eventAction() Error: " + e.toString());
			e.printStackTrace();

		}

		// Remove the answered operation from the queue
		sendQueue.removeElementAt(0);

		// Cleared last, after the head is removed, so the next tick sees the shortened queue
		// before sending again.
		working = false;

	}

	/**
	 * @param subscriptionId
	 */
	protected static void setSubscriptionId(String subscriptionId) {
		// The store is created if absent and holds one record: record 1 is overwritten when any
		// record exists, otherwise the first record is added. The bytes use the platform default
		// encoding, the same one getSubscriptionId decodes with.
		System.out.println("* setSubsciptionId() -> " + subscriptionId);
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("Neutron.Client.Lib", true);
			int numRecords = recordStore.getNumRecords();
			byte[] raw = subscriptionId.getBytes();
			if (numRecords > 0) {
				recordStore.setRecord(1, raw, 0, raw.length);
			} else {
				recordStore.addRecord(raw, 0, raw.length);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("Error setting subscription id: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * @return subscriptionId
	 */
	protected static String getSubscriptionId() {
		// Returns null when the store has no records or when opening or reading it fails.
		System.out.println("* getSubscriptionId()");
		String ret = null;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("Neutron.Client.Lib", true);
			if (recordStore.getNumRecords() > 0) {
				ret = new String(recordStore.getRecord(1));
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("Error retrieving subscription id: " + e.getMessage());
		}
		return ret;
	}
}
