/*
 * Registers live HTTP connections in one static set shared across threads. Each record carries the
 * URL, the connection, its creation time and a unique number from a global counter. Equality and
 * hashing use only that number, so watch and remove add or drop exactly one record. getConns hands
 * back a copy taken under the set's lock. length and load are written by the downloader while
 * copying.
 */
package com.dalterex.libs.transport.utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpConnHandler {

	private final static AtomicInteger flagUtil = new AtomicInteger(1);

	private final static HashSet<HttpConnHandler> connBeans = new HashSet<HttpConnHandler>();

	public final String url;

	public final int sequenceFlag;

	public final long time;

	public final HttpURLConnection conn;

	public long length;

	public long load;

	public HttpConnHandler(final String url, HttpURLConnection conn) {
		super();
		this.url = url;
		this.conn = conn;
		// Numbers start at 1 and rise by one per instance, across all threads.
		this.sequenceFlag = flagUtil.getAndIncrement();
		this.time = System.currentTimeMillis();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the sequence number: sequence 5 gives 31 + 5 = 36.
		result = prime * result + sequenceFlag;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HttpConnHandler other = (HttpConnHandler) obj;
		if (sequenceFlag != other.sequenceFlag)
			return false;
		return true;
	}

	public HttpConnHandler watch() {
		synchronized (connBeans) {
			connBeans.add(this);
			return this;
		}
	}

	public HttpConnHandler remove() {
		synchronized (connBeans) {
			connBeans.remove(this);
			return this;
		}
	}

	public static ArrayList<HttpConnHandler> getConns() {
		synchronized (connBeans) {
			// The copy lets callers iterate without holding the lock while other threads watch or
			// remove.
			return new ArrayList<HttpConnHandler>(connBeans);
		}
	}

	public static void clean() {
		synchronized (connBeans) {
			connBeans.clear();
		}
	}
}
