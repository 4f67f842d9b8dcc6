package de.telbelix.neutron.client;

import java.util.Hashtable;
import java.util.Vector;

/**
 * NeutronGame represents a game the client takes part in.
 * An instance mirrors one game instance on the server: it keeps the
 * state of the game and the list of players, polls the server for
 * game events and sends the game's RPC calls.
 */
public class NeutronGame implements NeutronListener
{

		private final String footprint = "{Footprint.Client.Game}";

		public int minPlayers, /* Minimum and */ maxPlayers; /* maximum Player-Count of this game. */
		/** The current state of the game running on the server. */ public int state = STATE_SETUP;
		/** Timestamp with creation-date and -time of the game. */ public String dateTimeCreated;
		/** App-dependent name and thus description of the game. */ public String name;
		String[] playersNames; /* Display names of the connected players, array-position => actorNr */
		int[] playersStats; /* status of the players in this game. */

		/* This is the ActorNumber of my local player. */ public int playerLocalActorNr;

		public int millisecondsToWait = 4000; /* ms to wait between polls */
		public int emptyPollsBeforeIdling = 0; /* Empty polls per step of the wait multiplier, 0 disables idling. */
		public int maxWaitMultiplier = 3; /* Wait never more than (step*maxWaitMultiplier). */
		private boolean polling = true;     /* Are received events executed immediately? */
		private boolean duringPolling = false;

		/**
		 * States of the game:<br>
		 * STATE_SETUP (1): the game is being set up.<br>
		 * STATE_RUNNING (2): the game is running.<br>
		 * STATE_ENDED (3): the game has ended.
		 */
		public static final int STATE_SETUP = 1, STATE_RUNNING = 2, STATE_ENDED = 3;

		/** Status returned by playerGetStatus(). */
		public static final int PLAYER_ACTIVE = 1, PLAYER_INACTIVE = 2, PLAYER_LEFT = 3; // Deactivated players may reactivate.

		private int waitMultiplier = 1;
		private int emptyPolls = 0;
		private NeutronSession _session;
		private String _actorSessionId;

		/** Events received while event execution is disabled. */
		Vector eventQueue = new Vector();
		GpOperation evop; // So we do not always have to create the OP anew.
		long timeOfNextPoll; // The System-Time in ms when the next poll is due.

		final static String ACTORS_VALUES = "{n}$${u}$${s}";

		final static Integer REPLAY_COUNT  = new Integer(15);

		/**
		 * Creates an instance of the NeutronGame class from the data the
		 * server returned in the given operation.
		 */
		protected NeutronGame(GpOperation op, NeutronSession nsession) {
				_actorSessionId = (String)op.getRetVal(Neutron.P_ASID);
				_session = nsession;

				maxPlayers = ((Integer)op.getRetVal(Neutron.P_MAXAS)).intValue();
				minPlayers = ((Integer)op.getRetVal(Neutron.P_MINAS)).intValue();
				playersNames = new String[minPlayers+1]; // Actors start one-based!
				playersStats = new int[minPlayers+1];
				playerLocalActorNr = ((Integer)op.getRetVal(Neutron.P_ACTORNR)).intValue();

				// Now fill the received actor-data (actorNr, name, status) into the arrays:
				String[] actorValues = (String[])op.getRetVal(Neutron.P_ACTORS);
				for(int i = 0; i < actorValues.length; i += 3) {
						addPlayer(new Integer(actorValues[i]).intValue(),
										  actorValues[i+1], new Integer(actorValues[i+2]).intValue());
				}

				// Poll operation:
				evop = new GpOperation(_session.serverUrl, _session.sid,
														   Neutron.OPC_GETEVENTS);
		}

	/** Sets name and status of a player, growing the player-arrays if needed. */
		void addPlayer(int actorNr, String username, int status)
		{
				if(actorNr < 0)
				{
						System.out.println("* addPlayer() ignores actor-number "+actorNr);
						return;
				}
				if(actorNr >= playersNames.length)
				{
						System.out.println("* addPlayer() resizes player-arrays to "+(actorNr+1));
						String[] newNames = new String[actorNr + 1];
						System.arraycopy(playersNames, 0, newNames, 0, playersNames.length);
						playersNames = newNames;
						newNames = null;

						int[] newStats = new int[actorNr + 1];
						System.arraycopy(playersStats, 0, newStats, 0, playersStats.length);
						playersStats = newStats;
						newStats = null;
				}
				playersNames[actorNr] = username;
				playersStats[actorNr] = status;
		}

		/** Checks that the actor-number lies within the player-arrays. */
		private boolean isKnownActor(int actorNr)
		{
				return actorNr >= 0 && actorNr < playersStats.length;
		}

		/** Returns the name of the player. */
		public String playerGetName(int actorNr) {
				return playersNames[actorNr];
		}

		/**
		 * Returns the unique identifier of the player in a game(actor number).
		 * All users of a game have an actor number (starts at 1),
		 * which can be used to identify players of the game.
		 * The name is compared ignoring case.
		 * Returns -1 if not found.
		 */
		public int playerGetActorNumber(String username) {
				String lowUsr = username.toLowerCase();
				for(int i = 1 ; i < playersNames.length; i++)
				{
						if( playersNames[i] != null )
						{
								if(  lowUsr.equals(playersNames[i].toLowerCase()) ) {
										return i;
								}
						}
				}
				System.out.println("playerGetActorNumber returns -1");
				return -1;
		}

		/** Returns the status of the player with the given actor-number. */
		public int playerGetStatus(int actorNr) {
				return playersStats[actorNr];
		}

		/** Returns the status of the player with the given user-name, 0 if there is no such player. */
		public int playerGetStatus(String username) {
				int actorNr = playerGetActorNumber(username);
				return isKnownActor(actorNr) ? playersStats[actorNr] : 0;
		}

		/** playerGetLocal
		* @return int the actorNumber of the local player
		*/
		public int playerGetLocal() {
				return playerLocalActorNr;
		}

		/**
		 * Returns the actorNumber of the next player following the local player.
		 * Skips empty slots and players which have left.
		 * Start with this to cycle around all players of a skilled game.
		 */
		public int playerGetNext() {
				return playerGetNext(playerLocalActorNr);
		}

		/**
		 * Returns the actorNumber of the next player after the player
		 * with the given actor-number, wrapping around to 1.
		 * Skips empty slots and players which have left.
		 * Returns -1 if there is no other such player.
		 */
		public int playerGetNext(int actorNr) {
			int opponent = actorNr;

			do {
				opponent++;
				if (opponent >= playersStats.length)
					opponent = 1;
				if (opponent == actorNr) {
						// Back at starting position and nothing found:
						System.out.println("playerGetNextOpponent returns -1 ");
						return -1;
				}
			} while (playersStats[opponent] == 0 || playersStats[opponent] == PLAYER_LEFT );
			return opponent;
		}

		/** Return the actor-number of the first active player, or -1 if there is none. */
		public int playerGetFirstActive() {
			for (int playerNr = 1; playerNr < playersStats.length; playerNr++)
			{
				if (playersStats[playerNr] == PLAYER_ACTIVE)
				{
					return playerNr;
				}
			}
			System.out.println("playerGetFirstActive returns -1");
			return -1;
		}

		/**
		 * returns number of players in the game which have not left
		 */
		public int playerGetCount() {
				int count = 0;
				for(int i = 1; i < playersNames.length; i++)
				{
						if((playersStats[i] != 0) && (playersStats[i] != PLAYER_LEFT))
						{
								count++;
						}
				}
				return count;
		}

		/**
		 * Checks whether received game events are executed immediately.
		 * If so, each incoming game event is passed to eventAction of this
		 * game and of the NeutronListener; otherwise the events are queued
		 * (see setEventExecution). The default value is true.
		 *
		 * @return boolean true if events are executed immediately
		 */
		public boolean isPolling()
		{
				return polling;
		}

		/**
		 * Enables / Disables the execution of events returned from the server.
		 * While disabled, all incoming game events are queued in this instance.
		 * Enabling it executes the queued events and resets the poll idling.
		 *
		 * @param yesNo Boolean for the state. True for immediate execution.
		 */
		public void setEventExecution(boolean yesNo)
		{
				System.out.println("setEventExecution()");
				polling = yesNo;
				if(polling == true)
				{
						waitMultiplier = 1;
						emptyPolls = 0;
						// A poll still on its way stays pending: processEvents would clear the flag.
						boolean pollPending = duringPolling;
						processEvents(eventQueue);
						duringPolling = pollPending;
						eventQueue.removeAllElements();
				}
		}

		/**
		 * getASID
		 *
		 * Returns the ActorSessionID of this game.
		 *
		 * @return String the ActorSessionID
		 */
		public String getASID() {
				return _actorSessionId;
		}

		/** eventAction
		 * Updates the game and player state for an incoming event.
		 *
		 * @param code int the event-code
		 * @param ev Hashtable the event
		 */
		public void eventAction(int code, Hashtable ev) {

				System.out.println("* event-code: "+code);
				switch(code)
				{
						case NeutronListener.EV_ACTIVATE:
						{
								// (Re)activate a player in the skilled games:
								int actorNr = ((Integer)ev.get(NeutronListener.EV_ACTORNR)).intValue();
								if(isKnownActor(actorNr)) {
										playersStats[actorNr] = PLAYER_ACTIVE;
								}
								break;
						}
						case NeutronListener.EV_DEACTIVATE:
						{
								/* Set a player to be inactive in the skilled game. */
								int actorNr = ((Integer)ev.get(NeutronListener.EV_ACTORNR)).intValue();
								if(isKnownActor(actorNr)) {
										playersStats[actorNr] = PLAYER_INACTIVE;
								}
								break;
						}
						case NeutronListener.EV_QUIT:
						{
								/* A player has left the game. */
								int actorNr = ((Integer)ev.get(NeutronListener.EV_ACTORNR)).intValue();
								if(isKnownActor(actorNr)) {
										playersStats[actorNr] = PLAYER_LEFT;
								}
								break;
						}
						case NeutronListener.EV_END:
						{
								/* This game is terminated. */
								state = STATE_ENDED;
								break;
						}
						case NeutronListener.EV_START:
						{
								/* Game was started: */
								state = STATE_RUNNING;
								break;
						}
						case NeutronListener.EV_JOIN:
						{
								/* Another player joined: */
								addPlayer(((Integer)ev.get(NeutronListener.EV_ACTORNR)).intValue(),
												  (String)ev.get(NeutronListener.EV_USERNAME),
												  NeutronGame.PLAYER_ACTIVE);
								break;
						}
						case NeutronListener.EV_POLL:
						{
								// Negative values keep the current setting:
								int freq = ((Integer)ev.get(NeutronListener.EV_POLLFREQ)).intValue(); // ms between polls
								if(freq >= 0) {
										millisecondsToWait = freq;
								}
								freq = ((Integer)ev.get(NeutronListener.EV_POLLIDLE)).intValue();
								if(freq >= 0) {
										emptyPollsBeforeIdling = freq;
								}
								freq = ((Integer)ev.get(NeutronListener.EV_POLLMULT)).intValue();
								if(freq >= 0) {
										maxWaitMultiplier = freq;
								}
								break;
						}
				}
		}

		/**
		 * Deactivates the user in a game and stops the execution of
		 * received events.
		 */
		public void deactivate() {
				System.out.println("RPC: deactivate()");
				setEventExecution(false);

				GpOperation op
								= new GpOperation(_session.serverUrl, _session.sid,
																									Neutron.OPC_DEACTIVATE);
				op.addParameter(Neutron.P_ASID, _actorSessionId);
				Neutron.sendQueue.addElement(op);
		}

		/**
		 * Asks the server to start the game.
		 */
		public void start() {
			System.out.println("RPC: start()");

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																									Neutron.OPC_START);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Asks the server to end the game.
		 */
		public void end() {
			System.out.println("RPC: end()");

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																									Neutron.OPC_END);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Leaves the game and stops the execution of received events.
		 */
		public void quit() {
			System.out.println("RPC: quit()");
			setEventExecution(false);

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																									Neutron.OPC_QUIT);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Sends game data to the server.
		 *
		 * @param info Object the data to send
		 */
		public final void sendData(Object info) {
			System.out.println("RPC: sendData()");

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																					Neutron.OPC_SENDDATA);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			op.addParameter(Neutron.P_DATA, info);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Sends a text message to the game.
		 * @param info String containing the text message to send.
		 */
		public void sendTextMsg(String info) {
			System.out.println("RPC: sendTextMsg()");

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																					Neutron.OPC_SENDTXTMSG);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			op.addParameter(Neutron.P_MSG, info);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * handoverTurn
		 *
		 * Passes the turn to the specified player.<br>
		 * If data is null, an empty string is sent instead.
		 *
		 * @param data Object null or an object with data.
		 * @param actorNr int the actor number of the player who gets the turn.
		 */
		public void handoverTurn(Object data, int actorNr) {
				System.out.println("RPC: handoverTurn()");

				if (data == null)
					data = "";

				GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																						 Neutron.OPC_HANDOVERTURN);
				op.addParameter(Neutron.P_ASID, _actorSessionId);
				op.addParameter(Neutron.P_ACTORNR, new Integer(actorNr));
				op.addParameter(Neutron.P_DATA, data);
				Neutron.sendQueue.addElement(op);
		}

		/**
		 * rename
		 *
		 * Renames the player.
		 *
		 * @param toUser the new user name
		 */
		public void rename(String toUser)
		{
			System.out.println("RPC: rename()");

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																					Neutron.OPC_NAME);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			op.addParameter(Neutron.P_NAME, toUser);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Requests the last REPLAY_COUNT events of the game.
		 * The given filter is not used; an empty filter is always sent.
		 *
		 * @param filter unused
		 */
		public void getEventHistory(String filter)
		{
			System.out.println("RPC: getEventHistory()");
			String noFilter = "";

			GpOperation op = new GpOperation(_session.serverUrl, _session.sid,
																					Neutron.OPC_GETEVENTHISTORY);
			op.addParameter(Neutron.P_ASID, _actorSessionId);
			op.addParameter(Neutron.P_COUNT, REPLAY_COUNT);
			op.addParameter(Neutron.P_FILTER, noFilter);
			Neutron.sendQueue.addElement(op);
		}

		/**
		 * Response of the server after processing a player login.
		 *
		 * @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		 */
		public void loginReturn(int errorCode) {
				System.out.println("loginReturn() "+errorCode);
		}

		/**
		 * Response of the server after processing a logout.
		 *
		 * @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		 */
		public void logoutReturn(int errorCode) {
				System.out.println("logoutReturn() "+errorCode);
		}

		/**
		 * Response of the server to a score request.
		 *
		 * @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		 * @param scores String[] the scores
		 */
		public void getScoresByReturn(int errorCode, String[] scores) {
				System.out.println("getScoresByReturn() "+errorCode);
		}

		// Handlers which only log the call: ///////////////////////////////////////
		public void networkStatusReturn(int errorCode, int status) {
				System.out.println("networkStatusReturn()");
		}
		public void sendGameDataReturn(int errorCode) {
				System.out.println("sendGameDataReturn()");
		}
		public void newActiveGameReturn(int errorCode) {
				System.out.println("newActiveGameReturn()");
		}
		public void gamesListReturn(int errorCode, String[] gamesList) {
				System.out.println("gamesListReturn()");
		}
	  public void getShadowReturn(int errorCode, byte[] shadow) {
				System.out.println("getShadowReturn()");
		}
		public void resubscribeReturn(int errorCode) {
				System.out.println("resubscribeReturn()");
		}
		public void setScoreReturn(int errorCode,
															 String name) {
				System.out.println("setScoreReturn()");
		}
		public void getPackagesReturn(int packageCount, String[] packages) {
				System.out.println("getPackagesReturn()");
		}
		public void getScorePositionReturn(int errorCode, int position) {
				System.out.println("getScorePositionReturn()");
		}
		public void deactivateQuitReturn(int errorCode) {
				System.out.println("deactivateQuitReturn()");
		}
		public void startEndReturn(int errorCode) {
				System.out.println("startEndReturn()");
		}
		public void getEventHistoryReturn(int errorCode) {
				System.out.println("getEventHistoryReturn()");
		}
		public void pingReturn(int timeout) {
				System.out.println("pingReturn()");
		}
		public void buddyGetListReturn(int errorCode, byte numBud, byte numBudOn, String[] buddies, byte[] buddiesOn) {
				System.out.println("buddyGetListReturn()");
		}
		public void buddySetReturn(int errorCode, String buddyName, byte state) {
				System.out.println("buddySetReturn()");
		}

		public void forceGameSkilledReturn(int errorCode) {
				System.out.println("forceGameSkilledReturn()");
		}


		// Neutron internal methods: /////////////////////////////////////////////
		/**
		 * If the polling interval has expired, events are executed and no poll
		 * is pending, this adds the polling RPC call to the sendQueue.
		 */
		protected void addPollingToQueue()
		{
				if((timeOfNextPoll <= System.currentTimeMillis()) && (polling == true) && (duringPolling == false))
				{
						System.out.println("* Adding poll to queue.");
						duringPolling = true;

						evop.addParameter(Neutron.P_ASID, _actorSessionId);
						evop.addParameter(Neutron.P_SID, _session.sid);
						evop.invocID = Neutron.processedOperations++;
						Neutron.sendQueue.addElement(evop);
				}
		}

		protected void processEvents(Vector events)
		{
				System.out.println("* processEvents() count: "+events.size());
				Hashtable item;

				timeOfNextPoll = System.currentTimeMillis() + (millisecondsToWait * waitMultiplier);

				// When using smart polling:
				if (emptyPollsBeforeIdling > 0 && polling == true)
				{
						if ((events == null) || (events.size() == 0))
						{
								emptyPolls++;
								waitMultiplier = (emptyPolls / emptyPollsBeforeIdling) + 1;
								waitMultiplier = Math.min(waitMultiplier, maxWaitMultiplier);
						}
						else
						{
								// Reset both:
								emptyPolls = 0;
								waitMultiplier = 1;
						}
						System.out.println( "* NeutronGame waitMultiplier: "
																 + waitMultiplier
																 + " e"+emptyPolls
																 + " b"+emptyPollsBeforeIdling
																 +" m"+maxWaitMultiplier);
				}

				if ((events != null) && (events.size() != 0))
				{
					item = null;

					for(int i = 0; i < events.size(); i++)
					{
							item = (Hashtable)events.elementAt(i);

						// for eventtypes see NeutronListener.EV_...

							if(polling == true)
							{
									// Execute the event here and in the listener:
									byte evCode = ((Byte)item.get(NeutronListener.EV_CODE)).byteValue();
									eventAction(evCode, item);
									Neutron.callbackListener.eventAction(evCode, item);
							} else
							{
									// Enqueue the event in the default event-queue:
									eventQueue.addElement(item);
							}
					}
					item = null;
					duringPolling = false; // This polling-process is complete!
				} else
				{
						duringPolling = false;
				}
		}
}
