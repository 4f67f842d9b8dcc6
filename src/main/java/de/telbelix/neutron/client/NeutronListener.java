package de.telbelix.neutron.client;

import java.util.Hashtable;

/**
 * NeutronListener must be implemented by Neutron applications.
 * It receives the events of the server and the results of the RPC calls.
 * Result codes other than OK indicate an error.
 */
public interface NeutronListener
{

		String footprint = "{Footprint.Client.Listener}";

		/** Called for each game event received from the server. */
		void eventAction(int type, Hashtable info);

		/** networkStatusReturn
		* Result of a network status request.
		*/
		void networkStatusReturn(int errorCode,
														 int status);

		/**
		* Result of a login.
		*
		* @param  errorCode  int  The return code of the processing of the GpOperation on the server. 0 is OK.
		*/
		void loginReturn(int errorCode);

		/**
		* Result of a logout.
		*
		* @param  errorCode  int  The return code of the processing of the GpOperation on the server. 0 is OK.
		*/
		void logoutReturn(int errorCode);

		/** OK  0 */
		final static int OK = 0;

		/** OP_ERROR  40 */
		final static int OP_ERROR = 40;

		/** OP_SERVER  41 */
		final static int OP_SERVER = 41;

		/** OP_NETWORK_ERROR 42 */
		final static int OP_NETWORK_ERROR = 42;

		/** HIGHSCORE_MAXPOS_EXCEEDED  60 */
		final static int HIGHSCORE_MAXPOS_EXCEEDED = 60;

		/** SCORE_TABLE_NOT_FOUND  118 */
		final static int SCORE_TABLE_NOT_FOUND = 118;

		/** HIGHSCORE_NOT_FOUND 114 */
		final static int HIGHSCORE_NOT_FOUND = 114;

		/** INVALID_TIMEFRAME 68 */
		final static int INVALID_TIMEFRAME = 68;

		/** COMMAND_ACCESS_DENIED  55 */
		final static int COMMAND_ACCESS_DENIED = 55;

		/** NOT_REGISTERED  101 */
		final static int NOT_REGISTERED = 101;

		/** ALREADY_REGISTERED  102 */
		final static int ALREADY_REGISTERED = 102;

		/** WRONG_PASSWORD  103 */
		final static int WRONG_PASSWORD = 103;

		/** USERNAME_INCORRECT 119 */
		final static int USERNAME_INCORRECT = 119;
		/** PASSWORD_INCORRECT 120 */
		final static int PASSWORD_INCORRECT = 120;

		/** OPEN_AI_NOT_FOUND  104 */
		final static int OPEN_AI_NOT_FOUND = 104;

		/** APP_NOT_FOUND   105 */
		final static int APP_NOT_FOUND = 105;

		/** SESSION_NOT_FOUND  106 */
		final static int SESSION_NOT_FOUND = 106;

		/** SESSION_EXPIRED  107 */
		final static int SESSION_EXPIRED = 107;

		/** ACTORSESSION_NOT_FOUND  108 */
		final static int ACTORSESSION_NOT_FOUND = 108;

		/** APPLICATION_NOT_CONTINUABLE  109 */
		final static int APPLICATION_NOT_CONTINUABLE = 109;

		/** ACTORSESSION_NOT_EMCEE  110 */
		final static int ACTORSESSION_NOT_EMCEE = 110;

		/** ACTOR_NOT_FOUND 111 */
		final static int ACTOR_NOT_FOUND = 111;

		/** TOO_FEW_ACTORSESSIONS 112 */
		final static int TOO_FEW_ACTORSESSIONS = 112;

		/** ACTORSESSION_EXPIRED 113 */
		final static int ACTORSESSION_EXPIRED = 113;

		/** EVENT_NOT_FOUND  115 */
		final static int EVENT_NOT_FOUND = 115;

		/** SUBSCRIPTION_NOT_FOUND  116 */
		final static int SUBSCRIPTION_NOT_FOUND = 116;

		/** SUBSCRIPTION_EXPIRED  117 */
		final static int SUBSCRIPTION_EXPIRED = 117;

		/** SUBSCRIPTION_NOT_ALLOWED  67 */
		final static int SUBSCRIPTION_NOT_ALLOWED = 67;

		/** NETWORK_LOSS  200 */
		final static int NETWORK_LOSS = 200;

		/** NETWORK_SETUP_ERROR  202 */
		final static int NETWORK_SETUP_ERROR = 202;

		/** APPLICATION_NOT_UNIQUE  201 */
		final static int APPLICATION_NOT_UNIQUE = 201;

		/** CONFIRM_URL_MISSING   300 */
		final static int CONFIRM_URL_MISSING = 300;

		/** CONFIRM_FAILED  301 */
		final static int CONFIRM_FAILED = 301;

		// ----- Billing errors: ----------------------------------------------------------------/

		/** BILLING_UNAUTHORIZED  401 */
		final static int BILLING_UNAUTHORIZED = 401;

		/** BILLING_THRESHOLD_LOCK   409 */
		final static int BILLING_THRESHOLD_LOCK = 409;

		/** BILLING_DEBIT_LOCK   412 */
		final static int BILLING_DEBIT_LOCK = 412;

		/** BILLING_OUT_OF_CHARGE   413 */
		final static int BILLING_OUT_OF_CHARGE = 413;

		/** Key of the event code. */
		final static String EV_CODE = "Code";

		/** Key of the event data. */
		final static String EV_INFO = "Data";

		/** Key of the actor number. */
		final static String EV_ACTORNR = "ActorNr";

		/** Key of the user name. */
		final static String EV_USERNAME = "Username";

		/** Key of the player who is next. */
		final static String EV_NEXTUSER = "Who";

		/** Key of the milliseconds between polls; negative values keep the current setting. */
		final static String EV_POLLFREQ = "PollFreq";

		/** Key of the number of empty polls per step of the wait multiplier; negative values keep the current setting. */
		final static String EV_POLLIDLE = "PollIdle";

		/** Key of the maximum wait multiplier; negative values keep the current setting. */
		final static String EV_POLLMULT = "PollMult";

		/** Key of the count. */
		final static String EV_COUNT = "Count";

		/** Key of the ActorSession. */
		final static String EV_ACTORSESSION = "ASID";

		/** Keys of the buddy counts. */
		final static String EV_NUMBUD = "NumBud";
		final static String EV_NUMBUDON = "NumBudOn";
		final static String EV_NUMINV = "NumInv";

		// Event codes:

	byte EV_ACTIVATE 	= 0; // Player reactivating
	byte EV_DEACTIVATE 	= 1; // Player deactivated
	byte EV_QUIT 		= 2; // Player has left the skilled game
	byte EV_END 		= 3;  // Game end
	byte EV_START 		= 4; // Game start
	byte EV_MATCH 		= 52;
	byte EV_JOIN 		= 5; // Join the game
	byte EV_TURN 		= 6; // Next player's turn
	byte EV_TXTMSG 		= 7; // Text message

	byte EV_DATA 		= 8;
	byte EV_STATUS		= 50;
	byte EV_INV 		= 51;
	byte EV_POLL 		= 53; // Keys are "PollFreq", "PollIdle" and "PollMult"
	byte EV_CUSTOM 		= 100;

		// ----- RPC replies: ----------------------------------------------------//

		/**
		* Result of a request for a new game.
		*
		* @param errorCode The return code of the processing of the GpOperation on the server. 0 is OK.
		*/
		void newActiveGameReturn(int errorCode);

		/** Result of a request for the list of games.
		* @param errorCode The return code of the processing of the GpOperation on the server. 0 is OK.
		* @param openGamesList the games
		*/
		void gamesListReturn(int errorCode,
												 String[] openGamesList);

		/**
		* Result of sending game data.
		*
		* @param errorCode The return code of the processing of the GpOperation on the server. 0 is OK.
		*/
		void sendGameDataReturn(int errorCode);

		/** Result of a shadow request.
		*
		* @param errorCode The return code of the processing of the GpOperation on the server. 0 is OK.
		* @param data byte[] the shadow as byte-array
		*/
		void getShadowReturn(int errorCode,
												 byte[] data);

		/** Result of a resubscribe. */
		void resubscribeReturn(int errorCode);

		/** Result of setting a score.
		*
		* @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		*/
		void setScoreReturn(int errorCode,
												String appName);

		/** Result of a score request.
		*
		* @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		* @param scores String[] the scores
		*/
		void getScoresByReturn(int errorCode, String[] scores);

		/** getPackagesReturn
		 * errorCode
		 * packages
		*/
		void getPackagesReturn(int errorCode, String[] packages);

		/**
		* Result of a score position request.
		*
		* @param position the position
		*/
		void getScorePositionReturn(int errorCode,
																int position);

		/**
		 * Deactivate and Quit of a SkilledGame via RPC.
		 * Parameter is the errorCode of the server.
		 *
		 * @param errorCode
		 */
		void deactivateQuitReturn(int errorCode);

		/**
		 * Start and End of a SkilledGame via RPC.
		 * Parameter is the errorCode of the server.
		 *
		 * @param errorCode int The return code of the processing of the GpOperation on the server. 0 is OK.
		 */
		void startEndReturn(int errorCode);


		/**
		 * Result of an event history request.
		 * Parameter is the errorCode of the server.
		 *
		 * @param errorCode
		 */
		void getEventHistoryReturn(int errorCode);

		/** Result of a ping. */
		void pingReturn(int timeout);

		// Buddy-Handling:
		void buddyGetListReturn(int errorCode, byte numBuddies, byte numBuddiesOnline, String[] buddyList, byte[] statesArray);

		// Buddy-Handling:
		void buddySetReturn(int errorCode, String buddyName, byte status);

		/** Result of forcing the game to be skilled. */
		void forceGameSkilledReturn(int errorCode);
}
