/*
 * Builds and holds one shared XMPP TCP connection, configured from the current IM settings held by
 * AppSession. getInstance lazily creates the single holder, and initXmpp builds the connection
 * only on its first call. Later calls keep the existing connection unless setConnection replaces
 * it. The connection is only created here; nothing in this class connects or logs in.
 */
package com.evvirio.bpm.smack;

import com.evvirio.bpm.helper.AppSession;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XmppConnect {
	private static XmppConnect instance;
	private XMPPTCPConnection connection;

	public static XmppConnect getInstance() {
		if (instance == null) {
			instance = new XmppConnect();
		}
		return instance;
	}

	public void initXmpp() {
		initConnection();
	}

	private XMPPTCPConnection initConnection() {
		// Because of this null check, AppSession's current IM values must be set before the first
		// call, and later changes to them have no effect until setConnection(null) clears the held
		// connection.
		if (null == connection) {
			String server = AppSession.getInstance().getCurrentIm().getIM_SEVERURL();
			String serviceName = AppSession.getInstance().getCurrentIm().getIM_APPKEY();
			long port = AppSession.getInstance().getCurrentIm().getIM_APPID();

			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
			builder.setServiceName(serviceName);
			builder.setHost(server);
			// The long value is narrowed to int, so a value beyond int range would wrap to a
			// different port.
			builder.setPort((int) port);
			builder.setCompressionEnabled(false);
			builder.setDebuggerEnabled(true);
			builder.setSendPresence(false);
			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
			// This sets a process-wide default of 200000 ms for awaiting replies, which affects
			// every Smack connection and not just this one.
			SmackConfiguration.setDefaultPacketReplyTimeout(200000);
			// 仅允许 PLAIN 认证
			SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
			// The blacklist calls are static and global, so they also shape SASL negotiation for
			// any other connection in the process.
			SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
			SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
			SASLAuthentication.blacklistSASLMechanism("EXTERNAL");
			SASLAuthentication.blacklistSASLMechanism("CRAM-MD5");
			SASLAuthentication.blacklistSASLMechanism("GSSAPI");
			connection = new XMPPTCPConnection(builder.build());
		}
		return connection;
	}

	public XMPPTCPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPTCPConnection connection) {
		this.connection = connection;
	}
}
