/*
 * Holds a ticket, a ticket code and a certificate string in a Serializable object, plus a
 * verification code.
 */
package com.evvirio.bpm.model;

import java.io.Serializable;

public class TicketInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ticket;

	private String ticketCode;

	private String certificate;
	
	/**
	 * transient keeps verifycode out of Java serialization. A deserialized TicketInfo therefore
	 * has it null, even if it was set before writing.
	 */
	private transient String verifycode;
	
	public TicketInfo() {
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	public void setTicketCode(String ticketCode) {
		this.ticketCode = ticketCode;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getVerifycode() {
		return verifycode;
	}
}
