/*
 * Speaks a minimal HTTP/1.1 over a non-blocking SocketChannel, polling with 1 ms sleeps against a
 * System.nanoTime deadline from the caller instead of blocking. post connects on first use, sends
 * headers and body, and meanwhile reads whatever arrives into readBuffer. readResponse is then
 * called repeatedly and returns null until one complete body is buffered. contentLength,
 * chunkBuffer and readBuffer carry the parse state between calls and are reset after each body, so
 * several responses on one kept-alive connection come back in order. abort sets a flag that stops
 * every loop.
 */
package com.zaltatro.framework.musichunter.fp2013.stop;

import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketHttpClient {
	private ConnectionListener listener;

	/**
	 * Only sets the flag; the socket stays open until close.
	 */
	public void abort() {
		aborted = true;
	}

	/**
	 * Opens the socket to the URL's host, or to the proxy, and resets the per-response state. If
	 * connecting does not finish before the deadline or an abort, the channel is closed and socket
	 * stays null. sendRequest then fails with "should connect()".
	 */
	public void connect(String url, long finalTime) throws IOException {
		
		URL u = new URL(url);
		
		String host = u.getHost();
		int port = u.getPort();
		if (port < 0) {
			port = u.getDefaultPort();
		}
		// the system's http proxy setting, as HttpURLConnection honours it
		if (proxyHost() != null) {
			host = proxyHost();
			// The proxy port defaults to 80 when that property is absent.
			port = Integer.getInteger("http.proxyPort", 80);
		}
		
		this.url = url;

		readBuffer = new ByteArrayOutputStream(16 * 1024);
		contentLength = -1;
		statusCode = "";
		endOfStream = false;
		chunkBuffer = null;

		remoteAddress = InetAddress.getByName(host);
		DebugLog.logInfo("frankchan", remoteAddress + "");
		InetSocketAddress address = new InetSocketAddress(remoteAddress, port);
		DebugLog.logDebug("fingerprint", "connect: " + host + "(" + address
				+ ") port: " + port + " path: " + u.getFile());

		SocketChannel sock = SocketChannel.open();

		sock.configureBlocking(false);

		try {
			// connect returns true only for an immediate connection; otherwise finishConnect is
			// polled until it succeeds.
			if (!sock.connect(address)) {
				while (!aborted && !sock.finishConnect()
						&& System.nanoTime() < finalTime) {
					sleepBriefly();
				}
			}
		} catch (IOException e) {
			sock.close();
			throw e;
		}
		if (!aborted && System.nanoTime() < finalTime) {
			this.socket = sock;
		} else {
			sock.close();
		}
	}

	public InetAddress getRemoteAddress() {
		DebugLog.logInfo("frankchan", remoteAddress + "");
		return remoteAddress;
	}

	public String getStatusCode() {
		return statusCode;
	}
 
	public String getUrl() {
		return url;
	}

	public void post(String url, ByteArrayOutputStream stream,
			int contentLength, boolean keepAlive, long finalTime)
			throws IOException {
		
		URL u = new URL(url);
		
		String hostHeader = u.getHost();
		int port = u.getPort();
		if (port < 0) {
				u.getDefaultPort();
		} else {
			hostHeader += ":" + port;
		}
		
		// through a proxy the request line carries the whole url
		byte[] httpHeader = buildRequestHeader("POST", proxyHost() != null ? url : u.getFile(), hostHeader,
				contentLength, keepAlive);
		// Connects lazily on the first post, and later posts reuse the open socket. Connect errors
		// are wrapped in ConnectFailedException.
		if (socket == null) {
			try {
				connect(url, finalTime);
			} catch (IOException e) {
				throw new ConnectFailedException(e);
			}
		}
		sendRequest(httpHeader, stream, contentLength, finalTime);
	}

	/**
	 * Returns one full response body, or an empty array for Content-Length 0. Returns null while
	 * more bytes are still needed.
	 */
	public byte[] readResponse() throws IOException {
		if (socket == null || aborted) {
			return null;
		}
		SocketChannel sock = socket;
		if (!endOfStream) {
			readAvailable(sock, readBuffer);
		}

		byte[] all = readBuffer.toByteArray();

		// headers of the next response are not parsed yet
		if (contentLength < 0) {
			// Bytes after the blank line stay in readBuffer as the start of the body.
			int rnrn = indexOf(all, 0, "\r\n\r\n".getBytes());
			if (rnrn < 0) {
				return null;
			}
			int headerEnd = rnrn + 4;

			readBuffer.reset();
			readBuffer.write(all, headerEnd, all.length - headerEnd);

			parseHeaders(all, headerEnd);
		}
		if (contentLength == 0) {
			contentLength = -1;
			chunkBuffer = null;
			return new byte[0];
		}
		// At most one chunk is consumed per call. The zero-length last chunk returns the assembled
		// body and resets the state.
		if (chunkBuffer != null) {
			all = readBuffer.toByteArray();
			byte[] bytes = readChunk(readBuffer);
			if (bytes == null){
				return null;
			}
			
			if (bytes.length == 0) {
				byte[] res = chunkBuffer.toByteArray();
				contentLength = -1;
				chunkBuffer = null;
				return res;
			}else{
				chunkBuffer.write(bytes);
			}
		} else if ((contentLength > 0 && contentLength <= readBuffer.size())
				|| endOfStream) {
			all = readBuffer.toByteArray();
			// With Content-Length 5 and 8 bytes buffered, 5 bytes are returned and 3 are kept for
			// the next response. Without a length the value is Integer.MAX_VALUE, so the whole
			// buffer is returned once the stream ends.
			int r = Math.min(contentLength, all.length);
			byte[] res = new byte[r];
			for (int i = 0; i < res.length; i++) {
				res[i] = all[i];
			}

			readBuffer.reset();
			if (r < all.length) {
				readBuffer.write(all, r, all.length - r);
			}
			contentLength = -1;
			chunkBuffer = null;
			return res;
		}
		return null;
	}

	/**
	 * True after abort, or once the peer has closed and every buffered byte has been consumed.
	 */
	public boolean isDone() {
		return aborted || endOfStream && readBuffer.size() == 0;
	}

	private byte[] buildRequestHeader(String method, String path,
			String host, int contentLength, boolean keepAlive) {
		StringBuilder s = new StringBuilder();
		s.append(method);
		s.append(" ");
		s.append(path);
		s.append(" HTTP/1.1\r\n");
		s.append("Host: ");
		s.append(host);
		s.append("\r\n");
		s.append("Content-Length: ");
		s.append(contentLength);
		s.append("\r\n");
		if (keepAlive) {
			s.append("Connection: Keep-Alive\r\n");
		} else {
			s.append("Connection: close\r\n");
		}
		s.append("\r\n");

		return s.toString().getBytes();
	}

	private void sendRequest(byte[] httpHeader, ByteArrayOutputStream stream,
			int contentLength, long finalTime) throws IOException {
		if (socket == null) {
			throw new IOException("should connect()");
		}
		SocketChannel sock = this.socket;
		writeFully(sock, httpHeader, finalTime);

		int hasWrite = 0;

		// Reads while writing, so replies that arrive during a long body are kept in readBuffer
		// for readResponse. Bytes still unsent at the deadline or abort raise
		// WriteIncompleteException.
		while ((!aborted) && hasWrite < stream.size()
                && System.nanoTime() < finalTime){
			hasWrite = writePending(sock, stream, hasWrite);
			readAvailable(sock, readBuffer);
			sleepBriefly();
		}

		if (hasWrite < stream.size()){
			throw new WriteIncompleteException(null);
		}
	}

	private void writeFully(SocketChannel sock, byte[] header, long finalTime)
			throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(header);

        // A non-blocking write may take only part of the buffer, so it repeats until done or timed
        // out.
        while ((!aborted) && buf.hasRemaining() && System.nanoTime() < finalTime){
			sock.write(buf);
		}

		if (buf.hasRemaining()){
			throw new WriteIncompleteException(null);
		}

	}

	private int writePending(SocketChannel sock, ByteArrayOutputStream stream,
			int hasWrite) throws IOException {
		ByteBuffer buf = null;
		// Size and bytes are taken under the stream's lock so they match. The returned value is
		// the running total written.
		synchronized (stream) {
			if (stream.size() > hasWrite) {
				buf = ByteBuffer.wrap(stream.toByteArray(), hasWrite,
						stream.size() - hasWrite);
			}
		}
		if (buf != null) {
			int len = sock.write(buf);
			hasWrite += len;
		}
		return hasWrite;
	}

	private void readAvailable(SocketChannel sock,
			ByteArrayOutputStream readBytes) throws IOException {
		// Reads at most 2048 bytes per call. A result of -1 means the peer closed, which
		// readResponse and isDone depend on.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		int len = sock.read(buf);
		if (len > 0) {
			readBytes.write(buf.array(), 0, len);
		}
		if (len == -1) {
			endOfStream = true;
		}
	}

	public void sleepBriefly() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
	}

	private void parseHeaders(byte[] bytes, int size) {
		// The status code is the second space-separated token of the first line, for example 200
		// from "HTTP/1.1 200 OK". Lines are split on every colon, so a header whose value contains
		// another colon is skipped.
		String[] headers = new String(bytes, 0, size).split("\r\n");
		if (headers != null && headers.length > 0) {
			if (headers[0].contains("HTTP")) {
				String[] errorCode = headers[0].split(" ");
				if (errorCode != null && errorCode.length > 1) {
					statusCode = errorCode[1];
				}
			}
		}
		for (String s : headers) {
			String[] kv = s.split(":");
			if (kv.length != 2) {
				continue;
			}
			if ("Content-Length".equalsIgnoreCase(kv[0].trim())) {
				try {
					int length = Integer.parseInt(kv[1].trim());
					if (length >= 0) {
						contentLength = length;
					}
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.logError("fingerprint", "invalid content-length: "
							+ s);
				}
			} else if ("Transfer-Encoding".equalsIgnoreCase(kv[0].trim())) {
				if ("chunked".equalsIgnoreCase(kv[1].trim())) {
					// A chunked transfer makes readResponse assemble the body through readChunk.
					chunkBuffer = new ByteArrayOutputStream(4096);
				}
			}
		}
		// no Content-Length: read until the stream ends
		if (contentLength == -1) {
			contentLength = Integer.MAX_VALUE;
		}
	}

	/**
	 * chunked 0\r\n\r\n
	 */
	private byte[] readChunk(ByteArrayOutputStream stream) {
		// For "5\r\nhello\r\n", p is 1 and length is 5, which needs 1 + 2 + 5 + 2 = 10 bytes;
		// fewer returns null and leaves the stream as it was. Sizes are hex, so "1a" is 26. A p of
		// 0 or less means no line end yet, or an empty line.
		byte[] all = stream.toByteArray();
		int p = indexOf(all, 0, "\r\n".getBytes());
		if (p <= 0) {
			return null;
		}
		int length = Integer.parseInt(new String(all, 0, p).trim(), 16);
		if (length > 0) {
			if (all.length - p - 4 >= length) {
				int blockLength = p + 2 + length + 2;
				byte[] bs = new byte[length];
				for (int i = 0; i < bs.length; i++) {
					bs[i] = all[p + 2 + i];
				}
				stream.reset();
				if (blockLength < all.length) {
					stream.write(all, blockLength, all.length - blockLength);
				}
				return bs;
			}
		} else {
			int blockLength = p + 2 + 2;
			if (all.length >= blockLength) {
				stream.reset();
				stream.write(all, blockLength, all.length - blockLength);
				return new byte[0];
			}
		}
		return null;
	}

	/**
	 * Returns the first index at or after start where tag occurs, or -1 for empty input, short
	 * data or no match.
	 */
	private int indexOf(byte[] data, int start, byte[] tag) {
		if (data == null || data.length == 0 || tag == null || tag.length == 0
				|| data.length < start + tag.length) {
			return -1;
		}
		// when set, a mismatch skips past the bytes already compared
		boolean unique = false;
		for (int i = start, j = 0; i + tag.length <= data.length; i++, j = 0) {
			if (data[i] != tag[0]) {
				continue;
			}
			for (j = 0; j < tag.length; j++) {
				if (data[i + j] != tag[j]) {
					if (unique) {
						i = i + j - 1;
					}
					break;
				}
			}
			if (j == tag.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Closes the channel; an error is only printed.
	 */
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String proxyHost() {
		return System.getProperty("http.proxyHost");
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public static class WriteIncompleteException extends IOException {

		public WriteIncompleteException(IOException e) {
			super(e);
		}
	}
	/**
	 * A distinct type for connect failures, with the original exception as its cause.
	 */
	public static class ConnectFailedException extends IOException{
		public ConnectFailedException(IOException e) {
			super(e);
		}
	}
	
	private InetAddress remoteAddress;
	private String url;

	public interface ConnectionListener {
	}

	/**
	 * Stays null until a connect finishes within the deadline.
	 */
	private SocketChannel socket = null;
	private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream(
			16 * 1024);
	/**
	 * -1 means the next response's headers are still awaited; Integer.MAX_VALUE means the body is
	 * read until the stream ends.
	 */
	private int contentLength = -1;
	private String statusCode = "";
	private boolean endOfStream = false;
	/**
	 * Non-null only while a chunked body is being assembled.
	 */
	private ByteArrayOutputStream chunkBuffer = null;
	private boolean aborted = false;
}
