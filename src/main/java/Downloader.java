/*
 * Fetches one HTTP resource into an int buffer of unsigned byte values on a low-priority worker
 * thread while the calling thread waits. start launches run, then polls every 100 ms and services
 * repaints of SkiSpringen.mainCanvas. It stops when run reports stage 40, when an error code
 * appears, or when no stage change has happened within the timeout. After that, readNext hands out
 * buffer values in order, and reset releases the buffer.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader implements Runnable {
	private HttpConnection connection = null;

	private DataInputStream inputStream = null;

	private String url;

	private Thread worker;

	private boolean done;

	private boolean active;

	/**
	 * Set by run to 10, 20, 30 and 40 as the connection opens, the stream opens, the body is read
	 * and the read completes; start treats 40 as success.
	 */
	public int progressStage;

	/**
	 * 0 means no error; 1 is set by start on timeout, 3 by run on any exception, and 4 by
	 * closeStreams only when no earlier code was set.
	 */
	public int errorCode;

	/**
	 * Shared between the two threads: run refreshes it at each stage, so the timeout in start
	 * counts from the latest stage change, not from the call.
	 */
	private long lastTime;

	private long timeoutMs;

	private int[] buffer;

	private int readPos;

	private int bufferSize;

	public Downloader(long timeout, int bufferSize) {
		timeoutMs = timeout;
		active = false;
		errorCode = 0;
		this.bufferSize = bufferSize;
	}

	public final boolean start(String url) {
		progressStage = 0;
		errorCode = 0;
		this.url = url;
		buffer = new int[bufferSize];
		active = true;

		worker = new Thread(this);
		done = false;
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
		boolean abort = false;
		lastTime = System.currentTimeMillis();
		while (!abort) {
			if (errorCode != 0 || progressStage == 40) {
				abort = true;
				break;
			}
			if (System.currentTimeMillis() - lastTime > timeoutMs) {
				abort = true;
				errorCode = 1;
			}
			SkiSpringen.mainCanvas.serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		if (errorCode != 0) {
			return false;
		}
		// Reading is rewound only on success, so readNext starts at the first byte.
		readPos = 0;
		return true;
	}

	public final int readNext() {
		int value = -1;

		// Stored values are 0..255, so -1 always means the reader is inactive or every buffer slot
		// has been consumed, including unfilled zero slots past the content.
		if (active && buffer != null && readPos < buffer.length) {
			value = buffer[readPos++];
		}

		return value;
	}

	public final void reset() {
		active = false;
		buffer = null;
		// The worker reference is dropped only once run has finished.
		if (done) {
			worker = null;
			System.gc();
		}
	}

	public final void run() {
		try {
			lastTime = System.currentTimeMillis();
			progressStage = 10;
			connection = (HttpConnection) Connector.open(url,
					Connector.READ, true);
			if (errorCode == 0) {
				lastTime = System.currentTimeMillis();
				progressStage = 20;
				inputStream = connection.openDataInputStream();
				connection.getType();
				if (errorCode == 0) {
					lastTime = System.currentTimeMillis();
					progressStage = 30;
					int contentLength = (int) connection.getLength();
					// A known length above bufferSize fails at once with error 3; getLength gives
					// -1 when no length is sent, which takes the byte-by-byte branch below.
					if (contentLength > buffer.length) {
						throw new IOException();
					}
					if (contentLength > 0) {
						int totalRead = 0;
						byte[] data = new byte[contentLength];
						int readResult = 0;
						// read may return fewer bytes than asked for, so this loops; a -1 from a
						// short body ends the loop and becomes error 3.
						while (totalRead != contentLength
								&& readResult != -1) {
							readResult = inputStream
									.read(data, totalRead, contentLength
											- totalRead);
							totalRead += readResult;
						}
						if (readResult == -1) {
							throw new IOException();
						}
						for (int k = 0; k < data.length; k++) {
							// Masking maps signed bytes to 0..255, e.g. byte -1 becomes 255.
							buffer[k] = data[k] & 0xFF;
						}
					} else {
						int counter = 0;
						int byteVal;
						while ((byteVal = inputStream.read()) != -1) {
							if (counter >= buffer.length) {
								throw new IOException();
							}
							buffer[counter] = byteVal;
							counter++;
						}
					}
					progressStage = 40;
				}
			}
		} catch (Exception e) {
			errorCode = 3;
		} finally {
			closeStreams();
		}
		System.gc();
		done = true;
	}

	private void closeStreams() {
		try {
			if (inputStream != null) {
				inputStream.close();
				System.gc();
				inputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Keeps the first error code instead of overwriting it.
			if (errorCode == 0) {
				errorCode = 4;
			}
		}
		try {
			if (connection != null) {
				connection.close();
				System.gc();
				connection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (errorCode == 0) {
				errorCode = 4;
			}
		}
	}
}
