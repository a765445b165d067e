// Stand-in for the Hyphenate chat SDK's message (com.hyphenate.chat.EMMessage): a text message
// with its sender (the current user when it is made), its conversation id and its time.
package com.hyphenate.chat;

public class EMMessage {
	private final String from;
	private final String to;
	private final long time;
	private final EMTextMessageBody body;

	private EMMessage(String from, String to, EMTextMessageBody body) {
		this.from = from;
		this.to = to;
		this.body = body;
		this.time = System.currentTimeMillis();
	}

	/** A text message from the current user to the conversation "to". */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(text));
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return time;
	}

	public EMTextMessageBody getBody() {
		return body;
	}
}
