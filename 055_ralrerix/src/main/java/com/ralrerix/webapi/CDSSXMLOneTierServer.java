/*
 * Execute builds a body from escaped command text and base64 bind data. GetResults returns the
 * first packed string of the answer and reports its result code through status.
 * SendExecutionResults hands that string, as UTF-8 bytes, to a content consumer.
 */
package com.ralrerix.webapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One-step commands: ote runs the command (cid, opt, the command body and the bound data in base64
 * inside) and answers its message id; otr reads the results, whose result code is the status.
 */
class CDSSXMLOneTierServer implements IDSSXMLOneTierServer {

	public String Execute(String sessionID, String commandID, String options, String commandBody,
			InputStream bindData, long bindLength) throws MSTRWebAPIException {
		StringBuilder body = new StringBuilder();
		if (commandBody != null) {
			body.append("<cb>").append(XMLEscape(commandBody)).append("</cb>");
		}
		if (bindData != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// A negative bindLength reads until the stream ends; otherwise reading stops after
				// bindLength bytes. For bindLength 10000 the reads ask for 8192 bytes, then 1808.
				long left = bindLength < 0 ? Long.MAX_VALUE : bindLength;
				int n;
				// The loop also ends when read returns 0 or -1, so a shorter stream sends fewer
				// bytes than bindLength.
				while (left > 0 && (n = bindData.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
					bytes.write(buffer, 0, n);
					left -= n;
				}
				body.append("<bd>").append(Base64.getEncoder().encodeToString(bytes.toByteArray())).append("</bd>");
			} catch (IOException e) {
				throw new MSTRWebAPIException(e);
			}
		}
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLOneTierServer.Execute", "ote", sessionID,
				new Object[] { "cid", commandID, "opt", options }, body.toString());
	}

	private static String XMLEscape(String text) {
		// The ampersand is replaced first; replaced later, it would turn the &lt; and &gt; just
		// written into &amp;lt; and &amp;gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String GetResults(String sessionID, String messageID, String options, IntWrapper status)
			throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLOneTierServer.GetResults", "otr", sessionID,
				new Object[] { "mid", messageID, "opt", options }, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		// Status is set before this check, so an answer with no payload still reports its result
		// code and returns the empty string.
		if (!msg.isThereData()) {
			return "";
		}
		// Rewinds to the start of the payload, so the first packed string is read from wherever
		// the message was left.
		msg.MsgBegin();
		return msg.UnPackString();
	}

	public void SendExecutionResults(String sessionID, String messageID, String options, IntWrapper status,
			IContentConsumer consumer) throws MSTRWebAPIException {
		byte[] results = GetResults(sessionID, messageID, options, status).getBytes(StandardCharsets.UTF_8);
		try {
			consumer.consume(results.length, new ByteArrayInputStream(results));
		} catch (MSTRWebAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new MSTRWebAPIException(e);
		}
	}
}
