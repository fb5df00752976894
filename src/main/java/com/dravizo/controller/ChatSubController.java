package com.dravizo.controller;

import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Xml;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.chat.ChatEventFireer;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.SmackProviderManagerBridge;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatSubController extends AbstractSubController{

	/**
	 * Caps the remembered outgoing ids at 300. Once the cap is passed, the oldest ids are dropped
	 * first.
	 */
	private static final int LAST_MESSAGE_IDS_LIST_MAX_SIZE = 300;
	/**
	 * A "paused" notice is sent once 1000 ms have passed since the last successful "composing" for
	 * a peer.
	 */
	private static final long COMPOSING_TEXT_COOLDOWN_TIME_MILLIS = 1000;
	/**
	 * Upper bound on the wait between failed connection attempts. A notify on chatWaitMutex cuts
	 * the wait short.
	 */
	private static final long CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS = 5000;
	
	private final ChatEventFireer eventFireer;
	
	
	/**
	 * Pending outgoing XML and its optional callback. Add and remove only while holding
	 * chatWaitMutex.
	 */
	private final List< Tuple2< String, Callback<Boolean> > > messagesSendRequests;
	private final Object chatWaitMutex;
	private final List<String> lastSentMessageIdsList;
	private final Map<String, Long> otherUserJIDToLastSentComposingTimeMillis;


	private boolean killed;
	private final RunnableQueue chatRunnableQueue;
	
	
	private AbstractXMPPConnection currentXMPPConnection;
	private String currentXMPPHostName;
	private String currentXMPPUserJID;
	
	
	
	
	
	
	public ChatSubController(OLLController controller, OLLModel model) {
		super(controller, model);
		
		this.messagesSendRequests = new ArrayList<>();
		this.chatWaitMutex = new Object();
		this.lastSentMessageIdsList = new ArrayList<>();
		this.otherUserJIDToLastSentComposingTimeMillis = new HashMap<>();
		this.killed = false;
		this.chatRunnableQueue = new RunnableQueue("ChatSubController-tasks-queue");
		
		
		// Every session and model listener below only wakes the chat thread. The loop then
		// re-checks user, connection state and app configuration itself.
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		this.modelListener = new OLLModelAdapter(){
			@Override
			public void appConfigurationChanged(){
				synchronized (ChatSubController.this.chatWaitMutex) {
					ChatSubController.this.chatWaitMutex.notifyAll();
				}
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		
		
		
		this.eventFireer = new ChatEventFireer();
		
		
		
		
		// The main loop runs on the chat queue thread. Sends, connection attempts and
		// stop-composing checks all happen there, so callbacks passed to the send methods also run
		// on that thread.
		this.chatRunnableQueue.postRunnable( new Runnable() {@Override public void run(){ChatSubController.this.runChatMainLoop();}});
	}
	
	
	
	
	
	
	
	private final OLLSessionManagerAdapter sessionManagerListener = new OLLSessionManagerAdapter(){
		@Override
		public void currentUserChanged(){
			synchronized (ChatSubController.this.chatWaitMutex) {
				ChatSubController.this.chatWaitMutex.notifyAll();
			}
		}
		
		@Override
		public void connectionStateChanged(){
			synchronized (ChatSubController.this.chatWaitMutex) {
				ChatSubController.this.chatWaitMutex.notifyAll();
			}
		}
	};
	private final OLLModelAdapter modelListener;
	
	
	
	
	public void addChatEventListener(ChatEventListener listener){
		this.eventFireer.addListener(listener);
	}
	public void removeChatEventListener(ChatEventListener listener){
		this.eventFireer.removeListener(listener);
	}
	
	
	@Override
	public void kill(boolean immediately) {
		// The flag is set before the notify so that a waiting chat thread sees it when it wakes
		// and leaves its loops.
		this.killed = true;
		synchronized (this.chatWaitMutex) {
			this.chatWaitMutex.notifyAll();//Notify chat thread
		}
		
		this.chatRunnableQueue.kill();
		
		
		
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
	}
	
	
	
	/**
	 * Sends the given XML text as a stanza on the current XMPP chat connection
	 * @param statementXML
	 */
	private void actionSendPacketRun(final String statementXML, Callback<Boolean> callback){
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Sending packet: "+statementXML);
		// Wraps already-serialized XML in a Stanza so the connection writes the text as is.
		actionSendPacketRun(new Stanza(){
			@Override
			public String toXML() {
				return statementXML;
			}
		}, callback);
	}
	/**
	 * Callback exceptions are swallowed so that a faulty callback cannot be reported as a send
	 * failure or stop the chat thread.
	 */
	private void actionSendPacketRun(Stanza stanza, Callback<Boolean> callback){
		try {
			this.currentXMPPConnection.sendStanza(stanza);
			if(callback != null){
				try{callback.result(Boolean.TRUE);}catch(Throwable t){t.printStackTrace();/*Don't crash in case of exceptions in the callbacks*/}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if(callback != null){
				try{callback.result(Boolean.FALSE);}catch(Throwable t){t.printStackTrace();/*Don't crash in case of exceptions in the callbacks*/}
			}
		}
	}
	
	
	
	
	
	
	
	
	private void addRequestToQueue(String request){
		this.addRequestToQueue(request, null);
	}
	private void addRequestToQueue(String request, Callback<Boolean> callback){
		synchronized (this.chatWaitMutex) {
			this.messagesSendRequests.add(new Tuple2<String, Callback<Boolean>>(request, callback));
			this.chatWaitMutex.notifyAll();
		}
	}
	
	
	
	
	/**
	 * Attempts to create a new Chat connection if there was no previous Chat connection
	 * If there was: do nothing, unless it was made for another user; that one is closed first
	 * Returns wether the connection was successful
	 * @return
	 */
	private boolean attemptChatConnectionIfNotConnected(){
		boolean connected = false;
		
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Checking connection status");
		
		if(this.isConnected() && this.isConnectionUserOutdated()){
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current user changed, closing connection");
			synchronized(this){
				this.setConnected(false);
			}
		}
		if(this.isConnected()){
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Already connected, nothing to do");
			connected = true;
		}
		else{
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Not connected, attempting connection...");
			// A connection is tried only when the network is available and the session connection
			// state equals 2. It also needs an xmpp_host and a current user.
			if(AndroidUtils.isNetworkAvailable(this.controller.getMainActivity()) && 2 == this.controller.getSessionManager().getConnectionState()){
				AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
				if(appConfig != null && appConfig.xmpp_host != null && !"".equals(appConfig.xmpp_host)){
					//We have all it takes for creating a new XMPP connection
					
					User user = this.controller.getSessionManager().getCurrentUser();
					//If user == null, we still can't connect to chat
					if(user == null){
						connected = false;
					}
					else{
						connected = this.attemptChatConnectionIfNotConnected(appConfig.xmpp_host, user);
					}
				}
			}
		}
		
		
		return connected;
	}
	
	private boolean attemptChatConnectionIfNotConnected(String chatHostString, User user){
		if(!this.isConnected()){
			// xmpp_host must be exactly "host:port". For example "h:5222" gives host "h" and port
			// 5222. A value with no colon, or with more than one colon, returns false without
			// connecting.
			String[] split = chatHostString.split(":");
			if(split.length != 2){
				return false;
			}
			
			this.currentXMPPHostName = split[0];
			int port = Integer.parseInt(split[1]);
			
			// Smack must know the chat extensions before it parses the first stanza
			SmackProviderManagerBridge.initProvider();
			
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setServiceName(this.currentXMPPHostName)
					.setHost(this.currentXMPPHostName)
					.setPort(port)
					.setCompressionEnabled(false)
					.build();
			
			//Create new connection
			this.currentXMPPConnection = new XMPPTCPConnection(config);
			try {
				// Holds the same lock as the close-on-error handler, so that handler cannot act
				// while this connection is still being set up.
				synchronized(this){
					
					
					// Captured so that a later close event from this connection can be told apart
					// from one on a newer connection.
					final XMPPConnection connection = this.currentXMPPConnection;
					this.currentXMPPConnection.addConnectionListener(new ConnectionListener() {
						
						@Override
						public void reconnectionSuccessful() {}
						
						@Override
						public void reconnectionFailed(Exception e) {}
						
						@Override
						public void reconnectingIn(int seconds) {}
						
						@Override
						public void connectionClosedOnError(Exception e) {
							//It may happen that we've already reconnected => check if this event is outdated
							synchronized(ChatSubController.this){
								// Errors from a replaced connection are ignored. Only the current
								// one is torn down and reported as disconnected.
								if(connection == ChatSubController.this.currentXMPPConnection){
									//The error was on the current connection, actually close it
									setConnected(false);
									synchronized (ChatSubController.this.chatWaitMutex) {
										ChatSubController.this.chatWaitMutex.notifyAll();
									}
								}
							}
						}
						
						@Override
						public void connectionClosed() {/*Nothing to do*/}
						
						@Override
						public void connected(XMPPConnection connection) {/*Nothing to do*/}
						
						@Override
						public void authenticated(XMPPConnection connection, boolean resumed) {/*Nothing to do*/}
					});
					
					
					// The stanza listener is registered before connect and login so that no
					// incoming stanza is missed. The null filter accepts every stanza.
					this.currentXMPPConnection.addAsyncStanzaListener(new StanzaListener() {
						@Override
						public void processPacket(Stanza packet){
							processReceivedXMLMessage(packet);
						}
					}, null);
					this.currentXMPPConnection.connect();
					this.currentXMPPConnection.login(user.jid, user.jid_pass);
					this.currentXMPPUserJID = user.jid;
					
					
					
					this.setConnected(true);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// On any connect or login failure the connection is dropped and the field is set
				// back to null, so isConnected returns false and the loop retries later.
				this.terminateXMPPConnection();
			}
		}
		
		return this.isConnected();
	}
	
	
	
	
	/**
	 * Returns an empty document for creating a XML chat message
	 * @return
	 * @throws ParserConfigurationException
	 */
	private Document createDocument() throws ParserConfigurationException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		return dbf.newDocumentBuilder().newDocument();
	}
	
	
	private Element createMessageElement(User user, String otherUserJID, Document doc){
		return this.createMessageElement(user, otherUserJID, doc, null);
	}
	private Element createMessageElement(User user, String otherUserJID, Document doc, @Nullable @Size(value=1) String[] messageIdHolder) {
		Element root = doc.createElement("message");
		root.setAttribute("to", otherUserJID+"@"+this.getXMPPHostName());
		root.setAttribute("from", user.jid+"@"+this.getXMPPHostName());
		root.setAttribute("type", "chat");
		String id = UUID.randomUUID().toString();
		if(messageIdHolder != null){
			messageIdHolder[0] = id;
		}
		// Every outgoing id is remembered, including composing, paused and read notices. This lets
		// echoes of our own messages be recognized on receipt.
		this.lastSentMessageIdsList.add(id);
		while(this.lastSentMessageIdsList.size() > LAST_MESSAGE_IDS_LIST_MAX_SIZE){
			this.lastSentMessageIdsList.remove(0);
		}
		root.setAttribute("id", id);
		doc.appendChild(root);
		return root;                
	}
	
	
	/**
	 * Creates a XML chat message, where the user is notifying the other user(s) that he is typing
	 * @param user
	 * @param otherUser
	 * @return
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private String createXMLComposingChatMessage(User user, User otherUser) throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		
		Element root = this.createMessageElement(user, otherUser.jid, doc);
		
		Element composingElement = doc.createElement("composing");
		// A single space keeps a start and end tag in the output. An empty string would allow a
		// self-closing tag.
		composingElement.setTextContent(" ");//Use a space instead of an empty string to make sure an empty element is not created
		root.appendChild(composingElement);
		
		
		return this.docToXMLString(doc);
	}
	
	private String createXMLNotifyMessageRead(String uniqueID, User user, User otherUser) throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		
		Element root = this.createMessageElement(user, otherUser.jid, doc);
		
		Element readElement = doc.createElement("read");
		readElement.setAttribute("unique_id", uniqueID);
		// Whole seconds, truncated. For example, 1700000000999 ms becomes "1700000000".
		readElement.setTextContent(System.currentTimeMillis() / 1000+"");//Read time in seconds
		root.appendChild(readElement);
		
		
		return this.docToXMLString(doc);
	}
	
	
	private String createXMLRegularChatMessage(String message, String imageURL, User user, User otherUser, @Nullable @Size(value=1) String[] messageIdHolder) throws ParserConfigurationException, TransformerException {
		
		String userID = user.id+"";
		String username = user.username;
		
		Document doc = this.createDocument();
		
		Element root = this.createMessageElement(user, otherUser.jid, doc, messageIdHolder);
		
		
		
		Element bodyElement = doc.createElement("body");
		bodyElement.setTextContent(message);
		root.appendChild(bodyElement);
		
		
		if(imageURL != null){
			Element imageElement = doc.createElement("image");
			imageElement.setTextContent(imageURL);
			root.appendChild(imageElement);
		}
		
		
		Element nameElement = doc.createElement("name");
		nameElement.setTextContent(username);
		root.appendChild(nameElement);
		
		Element userIDElement = doc.createElement("user_id");
		userIDElement.setTextContent(userID);
		root.appendChild(userIDElement);
		
		
		return this.docToXMLString(doc);
	}
	
	
	/**
	 * Creates a XML chat message, where the user is notifying the other user(s) that he just stopped typing
	 * @param user
	 * @param otherUserJID
	 * @return
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private String createXMLStoppedComposingChatMessage(User user, String otherUserJID) throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		
		Element root = this.createMessageElement(user, otherUserJID, doc);
		
		Element composingElement = doc.createElement("paused");
		composingElement.setTextContent(" ");//Use a space instead of an empty string to make sure an empty element is not created
		root.appendChild(composingElement);
		
		
		return this.docToXMLString(doc);
	}
	
	
	private void dispatchChatMessageReceivedEvent(AbstractChatMessage message) {
		//Check if this is the response of a message that we sent => we won't send the event to the listeners
		if(this.lastSentMessageIdsList.contains(message.id) && !(message instanceof MessageBlocked || message instanceof MessageDeliveryReceipt)){
			return;
		}
		
		
		if(message instanceof UserComposing){
			this.eventFireer.userComposingMessageReceived((UserComposing)message);
		}
		else if(message instanceof UserStoppedComposing){
			this.eventFireer.userStoppedComposingMessageReceived((UserStoppedComposing)message);
		}
		else if(message instanceof RegularChatMessage){
			this.eventFireer.regularChatMessageReceived((RegularChatMessage)message);
		}
		else if(message instanceof MessageDeliveryReceipt){
			this.eventFireer.messageDeliveryReceiptReceived((MessageDeliveryReceipt)message);
		}
		else if(message instanceof MessageReadReceipt){
			this.eventFireer.messageReadReceiptReceived((MessageReadReceipt)message);
		}
		else if(message instanceof MessageBlocked){
			this.eventFireer.messageBlockedMessageReceived((MessageBlocked)message);
		}
		
		
	}

	
	
	private String docToXMLString(Document doc) throws TransformerException{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter out = new StringWriter();
		StreamResult result = new StreamResult(out);
		
		//Hides the <?xml version="1.0" encoding="utf-8"?> prefix
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		
		
        transformer.transform(new DOMSource(doc), result);
        return out.toString();
	}
	
	
	private boolean isConnected() {
		return this.currentXMPPConnection != null;
	}
	
	private boolean isConnectionUserOutdated() {
		User user = this.controller.getSessionManager().getCurrentUser();
		return user == null || this.currentXMPPUserJID == null || !this.currentXMPPUserJID.equals(user.jid);
	}
	
	private String getXMPPHostName() {
		if(this.currentXMPPHostName == null){
			AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
			if(appConfig != null && appConfig.xmpp_host != null){
				return appConfig.xmpp_host.split(":")[0];
			}
		}
		return this.currentXMPPHostName;
	}
	
	
	private void processReceivedXMLMessage(@Nullable Stanza stanza) {
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Received stanza: "+stanza);
		if(stanza != null){
			try{
				CharSequence xmlSequence = stanza.toXML();
				if(xmlSequence == null){
					OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: null XML");
				}
				else{
					String xmlText = xmlSequence.toString();
					XmlPullParser parser = Xml.newPullParser();
					// Namespace processing is off, so element names are read exactly as written,
					// prefixes included.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(new StringReader(xmlText));
					parser.nextTag();
					this.processReceivedXMLMessage(parser);
				}
			}
			catch(Throwable e){
				OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: "+e.getMessage());
			}
		}
		
	}
	
	private void processReceivedXMLMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
		AbstractChatMessage message = SmackProviderManagerBridge.readMessage(parser);
		if(message != null){
			this.dispatchChatMessageReceivedEvent(message);
		}
	}
	
	
	/**
	 * 
	 * @return The delay (in ms) of the time that the next time we will be required to call this method, or null
	 * if we don't need to call this method in the near future
	 */
	private Long processSendStopComposingMessage(){
		Long nextUpdateDelay = null;
		
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user != null){
			try{
				// Only one peer is handled per call, whichever the map iterator returns first. The
				// remaining peers wait for later calls.
				if(!this.otherUserJIDToLastSentComposingTimeMillis.isEmpty()){
					//We only need to do checking if there is someone in the map
					String first = this.otherUserJIDToLastSentComposingTimeMillis.keySet().iterator().next();
					Long lastComposingTimeMillis = this.otherUserJIDToLastSentComposingTimeMillis.get(first);
					// Once the cooldown has passed, the entry is removed before "paused" is sent.
					// It is therefore sent only once, even if sending fails.
					if(System.currentTimeMillis() > lastComposingTimeMillis + COMPOSING_TEXT_COOLDOWN_TIME_MILLIS){
						this.otherUserJIDToLastSentComposingTimeMillis.remove(first);
						this.actionSendPacketRun(this.createXMLStoppedComposingChatMessage(user, first), null);
					}
					else{
						//We need to re-call this method in COMPOSING_TEXT_COOLDOWN_TIME_MILLIS + lastComposingTimeMillis - System.currentTimeMillis()ms
						nextUpdateDelay = Math.max(1, COMPOSING_TEXT_COOLDOWN_TIME_MILLIS + lastComposingTimeMillis - System.currentTimeMillis());
					}
				}
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
		
		
		return nextUpdateDelay;
	}
	
	
	
	
	/**
	 * Notifies the other user that we are typing; the time is remembered so that we can later notify when the user stops typing
	 * @param otherUser
	 */
	public void actionComposingText(final User otherUser){
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user != null){
			try{
				this.addRequestToQueue(this.createXMLComposingChatMessage(user, otherUser), new Callback<Boolean>(){
					@Override
					public void result(@Nullable Boolean result) {
						if(result != null && result.booleanValue()){
							// The time is recorded only after a successful send. A failed
							// "composing" therefore never triggers a later "paused".
							ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(otherUser.jid, System.currentTimeMillis());
						}
					}
				});
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a notification that we read a message
	 * @param uniqueID
	 * @param otherUser
	 */
	public void actionNotifyMessageRead(String uniqueID, User otherUser){
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user != null){
			try{
				this.addRequestToQueue(this.createXMLNotifyMessageRead(uniqueID, user, otherUser));
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 
	 * @param message
	 * @param imageURL
	 * @param otherUser
	 * @param callback will be called by the thread that runs the chat runnable queue
	 * @return
	 */
	@Nullable
	public String actionSendMessage(final String message, final String imageURL, final User otherUser, final Callback<Boolean> callback){
		User user = this.controller.getSessionManager().getCurrentUser();
		if(user != null){
			try{
				String[] messageIdHolder = new String[]{null};
				this.addRequestToQueue(this.createXMLRegularChatMessage(message, imageURL, user, otherUser, messageIdHolder), new Callback<Boolean>(){
					@Override
					public void result(Boolean result) {
						// Setting the time to 0 makes the entry already expired, since 0 + 1000 is
						// below the current time. The next check then sends "paused" at once for
						// this peer.
						ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(otherUser.jid, 0l);//Reset the value in the hashmap
						// callback is called without a null check. Any exception it throws is
						// caught and printed by actionSendPacketRun.
						callback.result(result);
					}
				});
				// The id is filled in synchronously while the XML is built, so the caller gets it
				// before the message is actually sent.
				return messageIdHolder[0];
			}
			catch(Throwable e){
				e.printStackTrace();
				return null;
			}
		}
		else{
			return null;
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	private void terminateXMPPConnection(){
		AbstractXMPPConnection c = this.currentXMPPConnection;
		// The field is cleared before disconnect so that isConnected is false even when disconnect
		// throws.
		this.currentXMPPConnection = null;
		try {
			c.disconnect();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	private void setConnected(boolean c){
		if(c){
			this.eventFireer.connectionStateChanged(true);
		}
		else{
			// The connection is dropped before listeners are told, so a listener that queries
			// state already sees it as disconnected.
			this.terminateXMPPConnection();
			this.eventFireer.connectionStateChanged(false);
		}
	}
	
	
	
	
	private void runChatMainLoop(){
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Started chat thread");
		
		Tuple2< String, Callback<Boolean> > currentRequestToSend = null;
		Long nextPotentialStopComposingMessageDelay = null;
		
		mainLoop : while(!this.killed){
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Start of chat thread main loop");
			
			
			//Infinite loop if trying to connect to chat will always fail
			while(!this.attemptChatConnectionIfNotConnected() && !this.killed){
				//Failed to connect: attempt connection later
				synchronized (this.chatWaitMutex) {
					Utils.waitOnObject(this.chatWaitMutex, CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS);//Wait for at most this timeout, before retrying the connection
				}
			}
			if(this.killed){
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat thread killed, breaking main loop");
				continue mainLoop;
			}
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Connected!");
			
			
			
			
			
			
			
			
			if(currentRequestToSend == null){
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is null, waiting for a new one...");
				synchronized (this.chatWaitMutex) {
					// The thread sleeps until there is a request, a composing entry to expire, a
					// kill, a lost connection or a change of user. A timed wait is used only when
					// a stop-composing check is due.
					while(this.messagesSendRequests.isEmpty() && this.otherUserJIDToLastSentComposingTimeMillis.isEmpty() && !this.killed && this.isConnected() && !this.isConnectionUserOutdated()){
						if(nextPotentialStopComposingMessageDelay == null){
							Utils.waitOnObject(this.chatWaitMutex);
						}
						else{//We may need to send a stopComposingMessage at the ending time of this time
							Utils.waitOnObject(this.chatWaitMutex, nextPotentialStopComposingMessageDelay);
							nextPotentialStopComposingMessageDelay = this.processSendStopComposingMessage();
						}
					}
					if(!this.messagesSendRequests.isEmpty()){
						// Requests are taken in the order they were queued.
						currentRequestToSend = this.messagesSendRequests.remove(0);//FIFO list
					}
				}
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is no longer null, proceeding");
			}
			
			
			
			
			//At this point, we have stuff to do
			
			if(this.killed){
				continue mainLoop;
			}
			if(this.isConnected()){
				//At this point, we know that we are connected
				
				nextPotentialStopComposingMessageDelay = this.processSendStopComposingMessage();
				
				if(this.killed){
					continue mainLoop;
				}
				// Each request gets one send attempt only. Whether it succeeds or fails, or the
				// thread is killed or disconnected, it is cleared afterwards. Failure is reported
				// only through its callback with FALSE.
				if(currentRequestToSend != null && this.isConnected()){
					//Send pending request
					this.actionSendPacketRun(currentRequestToSend.get1(), currentRequestToSend.get2());
					
					if(!this.killed){
						if(this.isConnected()){
							nextPotentialStopComposingMessageDelay = this.processSendStopComposingMessage();
							currentRequestToSend = null;
						}
						else{
							currentRequestToSend = null;
						}
					}
					else{
						currentRequestToSend = null;
					}
				}
			}
		}
		
		
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Terminating chat thread, closing connection...");
		
		try {
			// Final cleanup when the thread exits. currentXMPPConnection may already be null if
			// the connection was terminated earlier.
			if(this.currentXMPPConnection != null){
				this.currentXMPPConnection.disconnect();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat server thread terminated!");
	}

	

}
