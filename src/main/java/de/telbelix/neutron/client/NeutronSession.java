package de.telbelix.neutron.client;

import javax.microedition.midlet.MIDlet;

public class NeutronSession {
	private final String footprint = "{Footprint.Client.Session}";  
	
	// Authentification properties 
	static String vfUser = null; // ID set via the Vf-User application property 
	String serial = "ser"; // dev enviorment serial string 
	public String username; 
	public String password;
	public NeutronGame activeGame; 
	public String scoreTableId = ""; 
	byte[] sid; 
	String subscriptionId = null; // identifies user, if not null apps wont need to login via username/ password when resubbing-billing.
	boolean firstConnect;
	
	/* connects to the test server by default. Can be changed with setServerUrl(). */
	String serverUrl = "http://test.gameserver.example/router/"; 
	
	/**
	 * credentials the session was created with. They are used for the app user login
	 * and for package requests, while username/ password may change on login() or register().
	 */
	private String appUsername;
	private String appPassword;
	
	String billingUrl = "http://test.gameserver.example/router/"; 
	String appSubscriptionId;

	static final int S_BYTES = 1850 ; 
    
	/**
	 * @param appMidlet application mainclass
	 * @param subsId subscription id of the application
	 * @param username authentification username
	 * @param password authentification password
	 * @param basketCallbackListener recieves all protocol callbacks 
	 */
	public NeutronSession( MIDlet appMidlet, String subsId, String username, String password, NeutronListener basketCallbackListener ){
		if(appMidlet.getAppProperty("Serial") != null){
			serial = appMidlet.getAppProperty("Serial");
			System.out.println("Serial: " + serial );
		}
		if(appMidlet.getAppProperty("Vf-User") != null){
			vfUser = appMidlet.getAppProperty("Vf-User");
			String urlBuf = appMidlet.getAppProperty("Vf-DL-URL");
		    urlBuf = urlBuf + appMidlet.getAppProperty("Vf-DL-PATH");
		    billingUrl = urlBuf;
		    serverUrl = billingUrl + "/egnt-init/";
		}
		this.username = username;
		this.password = password;
		
		// Save platform user id from loaded rms. 
		subscriptionId = Neutron.getSubscriptionId();
		firstConnect = subscriptionId == null;
		
		Neutron.activeSession = this;
		Neutron.callbackListener = basketCallbackListener;
		
		
		
		appUsername = username;		
		appPassword = password;
		appSubscriptionId = subsId;
	}

	public byte[] getSid() {
		return sid;
	}
	
	/** get protocoll url, the session will connect to. */
	public String getServerUrl() {
		return serverUrl;
	}
	
	/** set protocoll url, the session will connect to. */
	public void setServerUrl( String url ) {
		serverUrl = url;
	}
	
	/** true if a subscription id is known */
	public boolean isSubscribed() {
		return subscriptionId != null;
	}

	/** clear all connection errors */
	public void resumeCommunication() {
		resumeCommunication( false );
	}
	
	/** clear all connection errors, optionaly clears sendQueue. */
	public void resumeCommunication( boolean removeSendQueue ) {
		if ( removeSendQueue ) {
			Neutron.sendQueue.removeAllElements();
		}
		Neutron.networkLoss = false;
	}
	
	/**
	 * send a ping command, to see if server is still alive.
	 */
	public void ping(){
		// Ping.
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_PING );
		Neutron.sendQueue.addElement(gpo);
	}
	
	public final void loginAppUser(){
		login(appUsername, appPassword);
	}
	
	public final boolean userIsAppUser(){
		return appUsername.equals(username);
	}
	
	
	/**
	 * Name+Password.
	 * @param username user name to be able to login.
	 * @param password password to the specified user
	 * @see #register( String, String )
	 */
	public final void login( String username, String password ){
		System.out.println("* login() -> "+ username);
		this.username = username;
		this.password = password;
		
		loginAndRegister( Neutron.OPC_LOGIN );
	}
	
	/**
	 * Register a new user.
	 * @param username user name to be able to login.
	 * @param password password to the specified user
	 * @see #login( String, String )
	 */
	public void register( String username, String password ) {
		this.username = username;
		this.password = password;
		loginAndRegister( Neutron.OPC_REGISTER );
	}

	/**
	 * Login/ register helper function
	 * @param operationCode
	 */
	void loginAndRegister( byte operationCode ) {
		if ( appUsername.equals(username) || firstConnect ) {
			subscriptionId = appSubscriptionId; 
		}
		
		// Create new operation and add data to send:
		GpOperation gpo = new GpOperation(serverUrl, null, operationCode);
		gpo.addParameter(Neutron.P_APPUSER , appUsername);
		gpo.addParameter(Neutron.P_APPPW , appPassword);
		gpo.addParameter(Neutron.P_SUBSID , subscriptionId);
		gpo.addParameter(Neutron.P_USERNAME , username);
		gpo.addParameter(Neutron.P_PASSWORD , password);
		gpo.addParameter(Neutron.P_SERIALNO , serial);
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);
		
		if ( firstConnect ) {
			subscriptionId = null; // fall back, will be filled on return
		}
	}
	
	/**
	 * The result of the login operation, called by the received OperationReturn Event.
	 * @param gpo
	 */
	void loginReturn( GpOperation gpo ) {
		Integer errCode = (Integer) gpo.getRetVal(Neutron.P_ERR);
		if ( errCode != null && errCode.intValue() == 0 ) {
			if ( firstConnect ) {
				if ( !userIsAppUser() ) {
					System.out.println("* first connection -> save subsID.");
					subscriptionId = (String) gpo.getRetVal(Neutron.P_SUBSID);
					Neutron.setSubscriptionId( subscriptionId );
					firstConnect = false;
				}
			}
		}
	}
	
	/**
	 * Logs out; a new login is needed afterwards.
	 */
	public void logout(){
		if ( activeGame != null ) {
			activeGame.setEventExecution( false );
		}
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_LOGOUT );
		sid = null; // destroy sid => login needed.
		Neutron.sendQueue.addElement(gpo);
	}
	
	/** get all your stored buddies and their status */
	public void buddyGetList(){
		System.out.println("RPC: buddyGetList()");
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_BUDDY_GETLIST );
		Neutron.sendQueue.addElement(gpo);
	}
	
	/**
	 * set the status of a buddy
	 * @param username the buddy's user name
	 * @param status the buddy status
	 */
	public void buddySet( String username, Byte status ){
		System.out.println("RPC: buddySet()");
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		// create and add data
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_BUDDY_OP );
		gpo.addParameter( Neutron.P_USERNAME , username );
		gpo.addParameter( Neutron.P_STATUS , status );
		Neutron.sendQueue.addElement(gpo);
	}

	/**
	 * Get all your invitations.
	 * @param r request structure; null or empty uses the default
	 */
	public void getInvitations( String r) {
		getAsOrInv( Neutron.OPC_GETINV, r );	
	}
	
	/**
	 * Get all your open games.
	 * @param r request structure; null or empty uses the default
	 */
	public void getOpenGames( String r) {
		getAsOrInv( Neutron.OPC_GETAS, r );	
	}
	
	/**
	 * Combined internal helper function for invitations and open games.
	 * @param call operation code
	 * @param r request structure; null or empty uses the default
	 */
	private void getAsOrInv( byte call, String r ) {
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
        // fall back to the default request structure
        if ( r == null || r.length() == 0 ){
             r = "{a}$${n}$${d}$${p}";
		}
		// Create Operation and add data to send 
		GpOperation gpo = new GpOperation( serverUrl, sid, call );
		gpo.addParameter( Neutron.P_VALUES , r );
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	
	/**
	 * Quit or cancel an invitation.
	 * @param asid the asid of the invitation to cancel out.
	 */
	public void cancelInvitation( String asid ) {
		System.out.println("RPC: quit()");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_QUIT );
		gpo.addParameter( Neutron.P_ASID , asid );
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);		
}
	
	/**
	 * Accept an invitation.
	 * @param asid the asid of the invitaion to open for game.
	 */
	public void openGame( String asid ) {
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_ACTIVATE );
		gpo.addParameter( Neutron.P_ASID , asid );
		gpo.addParameter( Neutron.P_VALUES , "{n}$${u}$${s}" );
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);
	}
	
	/**
	 * Creates a new private game.
	 * @param mas applicant names
	 * @param maxas maximum applicamt
	 * @param minas minimum applicant
	 * @param n the name of the game. 
	 */
	public void createGamePrivate( String[] mas, int maxas, int minas, String n ) {
		System.out.println("=> createGamePrivate(): Create new private game.");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_CREATEAIPRIVATE );
		gpo.addParameter(Neutron.P_NAME , n);
		gpo.addParameter(Neutron.P_MAXAS , new Integer(maxas));
		gpo.addParameter(Neutron.P_MINAS , new Integer(minas));
		gpo.addParameter(Neutron.P_VALUES , "{n}$${u}$${s}");
		gpo.addParameter(Neutron.P_ACTORS, mas);
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);
	}
	
	/**
	 *  Request a random game.
	 *	@param maxas Maximum applicants.
	 *	@param minas Minimum applicants.
	 *	@param n name of the game.
	 */
	public final void forceGameRandom( int maxas, int minas, String n ){	
		System.out.println("RPC: forceGameRandom()");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_FORCEAIRND );
		gpo.addParameter( Neutron.P_NAME , n);
		gpo.addParameter( Neutron.P_MAXAS , new Integer(maxas));
		gpo.addParameter( Neutron.P_MINAS , new Integer(minas));
		gpo.addParameter( Neutron.P_VALUES , "{n}$${u}$${s}");
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	
	/**
	 * Request a game matched by skill.
	 * @param maxas Maximum applicants.
	 * @param minas Minimum applicants.
	 * @param n name of the game.
	 */
	public final void forceGameSkilled( int maxas, int minas, String n ) {
		System.out.println("RPC: forceGameSkilled()");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_FORCEAISKILL );
		gpo.addParameter(Neutron.P_NAME , n);
		gpo.addParameter(Neutron.P_MAXAS , new Integer(maxas));
		gpo.addParameter(Neutron.P_MINAS , new Integer(minas));
		gpo.addParameter(Neutron.P_VALUES , "{n}$${u}$${s}");
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
		
	/** 
	 * get currently attached game
	 * @return NeutronGame - or null, if no game attached
	 */
	public NeutronGame getActiveGame() {
		return activeGame;
	}
	
	
	public void setScoreTableId( String id ) {
		scoreTableId = id;
	}
	
	/** get position of Score Id */
	public void getScorePosition( String scoreid) {
		System.out.println("RPC: getScorePosition()");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETSCOREPOS );
		gpo.addParameter( Neutron.P_SCOREID, scoreid ) ;
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	/**
	 * Set a high score.
	 * @param score the score to register to the server, sent as int.
	 */
	public void setScore( long score ){
		System.out.println("RPC: setHighscore()");
		
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_SETSCORE );
		gpo.addParameter( Neutron.P_SCORE , new Integer((int)score) );
		gpo.addParameter( Neutron.P_SCORETABLE , scoreTableId);
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	
	/**
	 * DRY principle for score getters 
	 * @param gpo
	 * @param count
	 * @param values
	 */
	private void getScoresAddParam( GpOperation gpo, int count, String values, String timeFrame, int filter){
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		// fall back to the default request structure
        if( values == null || values.length() == 0 ){
              values = "{i}$${p,2}. {u} ({s})$${u}";
		}
		// Create Operation and add data to send: 
		gpo.addParameter( Neutron.P_COUNT , new Integer(count));
		gpo.addParameter( Neutron.P_VALUES , values);
		gpo.addParameter( Neutron.P_TIMEFRAME , timeFrame );
		gpo.addParameter( Neutron.P_FILTER , new Integer(filter) );
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	public void getScoresByPos( int pos, int count, String values, String timeFrame, int filter){
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETSCORESPOS );
		gpo.addParameter( Neutron.P_POS , new Integer(pos));
		gpo.addParameter( Neutron.P_SCORETABLE , scoreTableId);
		getScoresAddParam(gpo, count, values, timeFrame, filter);
	}
	
	/** request a specific high score list by scoreid. */
	public void getScoresById( String scoreid, int off, int count, String values, String timeFrame, int filter){
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETSCORESID );
		gpo.addParameter( Neutron.P_SCOREID, scoreid );
		gpo.addParameter( Neutron.P_OFFSET , new Integer(off));
		getScoresAddParam(gpo, count, values, timeFrame, filter);
	}
	
	/**
	 * Get the highscores by user.
	 * @param username get scores of this user.
	 * @param off offset value.
	 * @param count the number of entries.
	 * @param values Structure of the response.
	 */
	public void getScoresByUser( String username, int off, int count, String values, String timeFrame, int filter) {
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETSCORESUSER );	
		gpo.addParameter( Neutron.P_USERNAME , username );
		gpo.addParameter( Neutron.P_SCORETABLE, scoreTableId);
		gpo.addParameter( Neutron.P_OFFSET , new Integer( off ) );
		getScoresAddParam(gpo, count, values, timeFrame, filter);
	}
	
	/**
	 * Set the most recent shadow data.
	 * @param score the score to register to the server.
	 * @param shd the encrypted shadow.
	 */
	public void setShadow( long score, byte[] shd )	 {
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_SETSHADOW );	
		gpo.addParameter(Neutron.P_SCORE, new Integer( (int) score ));
		gpo.addParameter(Neutron.P_SCORETABLE, scoreTableId );
		gpo.addParameter(Neutron.P_SHADOW , shd );
		gpo.addParameter(Neutron.P_TOTALBYTES, new Integer(shd.length));
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);		
	}
	
	/**
	 * Get the most recent shadow data for a score id
	 * @param scoreid the score id to load the shadow from
	 */
	public void getShadow( String scoreid ) {
		// You must first log in, before you can send Operations to the server.
		if ( sid == null ) {
			throw (new IllegalStateException( "LOGIN FIRST" ));
		}
		
		// Create Operation and add data to send: 
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETSHADOW );
		gpo.addParameter(Neutron.P_SCOREID, scoreid );
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);		
	}
	
	
	/** 
	 * resend a BILLING subscription 
	 * @param packageId the package to subscribe
	 * @param bannedReason path segment appended to the billing url
	 */
	public void reSubscribe( String packageId, String bannedReason ) {
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_RESUBSCRIBE );
		gpo.addParameter(Neutron.P_SERIALNO , serial );
		gpo.addParameter(Neutron.P_SUBSID , subscriptionId != null ? subscriptionId :"");
		gpo.addParameter(Neutron.P_PACKAGEID , packageId );
		gpo.setUrl( billingUrl +"/"+ bannedReason + "/" ); 
		
		// Add operation to the send queue.
		Neutron.sendQueue.addElement(gpo);	
	}
	
	/**
	 * get return from resubscribe
	 * @param gpo operation return from resubscribe
	 * @return the operation's return code, 300 if no confirm url was returned, else 0
	 */
	protected int confirmBilling( GpOperation gpo ) {
		if ( gpo.returnCode != 0 ) {
			return gpo.returnCode;
		}
		// save new subscription id 
		String subsId = (String) gpo.getRetVal( Neutron.P_SUBSID );
		Neutron.setSubscriptionId(subsId);
		subscriptionId = subsId;
		String confirmUrl = (String) gpo.getRetVal( Neutron.P_CONFIRMURL );
		if ( confirmUrl == null ) {
			return NeutronListener.CONFIRM_URL_MISSING;
		} else {
			// confirm url not null: fire other op
			GpOperation newGpo = new GpOperation( confirmUrl, null, Neutron.OPC_CONFIRM );
			newGpo.setDoConfirm();
			Neutron.sendQueue.addElement(newGpo);
			return 0;
		}
	}
	
	/**
	 * request the available packages.
	 * @param r values, e.g. {i}$${b}$${t} {p:0.00} {d}; null or empty uses this default.
	 */
	public void getPackages( String r ) {
		if( "".equals(r) || r == null ){
			r = "{i}$${b}$${t} {p:0.00} {d}";  // default
		}
		GpOperation gpo = new GpOperation( serverUrl, sid, Neutron.OPC_GETPACKAGES );
		gpo.addParameter(Neutron.P_APPUSER , appUsername );
		gpo.addParameter(Neutron.P_APPPW , appPassword );
		gpo.addParameter(Neutron.P_SUBSID , appSubscriptionId );
		gpo.addParameter(Neutron.P_VALUES , r );
		gpo.addParameter(Neutron.P_SERIALNO , serial );
		Neutron.sendQueue.addElement(gpo);	
	}
	
}
