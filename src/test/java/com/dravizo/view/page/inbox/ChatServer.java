/*
 * Runs a prosody XMPP server as a child process and gives tests their own Smack clients on it. The
 * constructor finds a free port by binding a ServerSocket to port 0 and closing it, then writes
 * the Lua config under a directory named after that port. Users must be registered before anyone
 * signs in, start blocks until the port accepts connections, and stop disconnects every client
 * opened through connect before ending the process. Each client's received stanzas go from Smack's
 * listener into a queue that waitFor drains.
 */
package com.dravizo.view.page.inbox;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The chat server of the inbox tests: Debian's prosody on loopback, with a config file and a data
 * dir of its own under the build folder, on a free port, for the domain "localhost" (the host of
 * the app's xmpp_host setting "localhost:port"). Users are registered with prosodyctl; a test plays
 * the other user through its own Smack connection.
 */
final class ChatServer {

	static final String DOMAIN = "localhost";

	private final File dir;
	private final File config;
	/**
	 * Package-visible so tests can read the port chosen in the constructor.
	 */
	final int port;
	private Process prosody;
	/**
	 * Every connection opened through connect is kept here so stop can disconnect them all.
	 */
	private final List<XMPPTCPConnection> clients = new ArrayList<>();

	ChatServer() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			this.port = socket.getLocalPort();
		}
		// The build.dir system property selects the parent folder, defaulting to "target". The
		// path is made absolute because it is written into the config.
		this.dir = new File(System.getProperty("build.dir", "target"), "inbox-prosody-" + this.port).getAbsoluteFile();
		new File(this.dir, "data").mkdirs();
		this.config = new File(this.dir, "prosody.cfg.lua");
		// Only the client port is opened, on 127.0.0.1. Server-to-server, TLS and offline storage
		// are disabled, and plain authentication is allowed without encryption, so Smack can log
		// in over plain TCP with no certificates.
		String lua = "run_as_root = true\nprosody_user = \"root\"\nprosody_group = \"root\"\n"
				+ "pidfile = \"" + this.dir + "/prosody.pid\"\ndata_path = \"" + this.dir + "/data\"\ncertificates = \"" + this.dir + "\"\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\" }\nmodules_disabled = { \"s2s\"; \"tls\"; \"offline\" }\n"
				+ "c2s_ports = { " + this.port + " }\nc2s_interfaces = { \"127.0.0.1\" }\ns2s_ports = {}\ncomponent_ports = {}\nhttp_ports = {}\nhttps_ports = {}\n"
				+ "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\nauthentication = \"internal_plain\"\n"
				+ "log = { info = \"" + this.dir + "/prosody.log\" }\nVirtualHost \"" + DOMAIN + "\"\n";
		Files.write(this.config.toPath(), lua.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the app's xmpp_host setting for this server
	 */
	String xmppHost() {
		// For example, port 40123 gives "localhost:40123".
		return DOMAIN + ":" + this.port;
	}

	void register(String _user, String _password) throws Exception {
		File out = new File(this.dir, "prosodyctl.out");
		// prosodyctl runs against this server's own config. Its stderr is merged into stdout and
		// both go to prosodyctl.out, which feeds the error message below.
		Process p = new ProcessBuilder("prosodyctl", "--config", this.config.getPath(), "register", _user, DOMAIN, _password).redirectErrorStream(true)
				.redirectOutput(out).start();
		// A timeout throws without calling exitValue, because the || short-circuits; a non-zero
		// exit also throws, with the tool's output attached.
		if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
			throw new IllegalStateException("prosodyctl register " + _user + ": " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		}
	}

	void start() throws Exception {
		// -F keeps prosody in the foreground, so this Process is the server itself and destroy in
		// stop reaches it.
		this.prosody = new ProcessBuilder("prosody", "--config", this.config.getPath(), "-F").redirectErrorStream(true)
				.redirectOutput(new File(this.dir, "prosody.out")).start();
		// The port is polled every 100 ms for up to 15 s. The first connection that succeeds means
		// prosody is listening, and start returns.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", this.port)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("prosody did not listen on " + this.port);
	}

	/**
	 * Signs a user in with a connection of the test's own
	 * @return the stanzas it receives
	 */
	BlockingQueue<String> connect(String _user, String _password, XMPPTCPConnection[] _connection) throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// The service name and host are both "localhost", matching the VirtualHost in the config.
		// Compression is turned off.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(DOMAIN).setHost(DOMAIN)
				.setPort(this.port).setCompressionEnabled(false).build());
		// A null filter lets the listener receive every stanza, which is stored as its XML string.
		c.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza _stanza) {
				received.add(String.valueOf(_stanza.toXML()));
			}
		}, null);
		c.connect();
		c.login(_user, _password);
		this.clients.add(c);
		// The caller passes a one-element array that receives the connection, since the return
		// value is already the queue.
		_connection[0] = c;
		return received;
	}

	/**
	 * Sends a raw stanza on a connection
	 */
	static void send(XMPPTCPConnection _connection, final String _xml) throws Exception {
		// The anonymous Stanza returns the given XML unchanged, so the exact text is sent as is.
		_connection.sendStanza(new Stanza() {
			@Override
			public String toXML() {
				return _xml;
			}
		});
	}

	/**
	 * Takes the received stanzas up to the first one containing the text, within the time
	 * @return that stanza, or null
	 */
	static String waitFor(BlockingQueue<String> _received, String _text, long _millis) throws InterruptedException {
		long end = System.currentTimeMillis() + _millis;
		List<String> skipped = new ArrayList<>();
		while (System.currentTimeMillis() < end) {
			// Polling in 100 ms slices lets the loop recheck the deadline even when nothing
			// arrives.
			String s = _received.poll(100, TimeUnit.MILLISECONDS);
			if (s != null && s.contains(_text)) {
				return s;
			}
			if (s != null) {
				// Stanzas that do not match are removed from the queue for good and kept here only
				// for the message, so a later waitFor on the same queue cannot find them.
				skipped.add(s);
			}
		}
		// The skipped stanzas are printed to show what did arrive when the wait fails.
		System.out.println("No stanza with " + _text + " among " + skipped);
		return null;
	}

	void stop() throws InterruptedException {
		for (XMPPTCPConnection c : this.clients) {
			c.disconnect();
		}
		if (this.prosody != null) {
			// prosody gets 10 s to exit after destroy, and only then is it killed forcibly.
			this.prosody.destroy();
			if (!this.prosody.waitFor(10, TimeUnit.SECONDS)) {
				this.prosody.destroyForcibly();
			}
		}
	}
}
