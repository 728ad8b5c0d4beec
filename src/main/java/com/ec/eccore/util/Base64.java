package com.ec.eccore.util;

import cryptix.util.mime.Base64InputStream;
import cryptix.util.mime.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class Base64 {

	private static final Logger cat = Logger.getLogger(Base64.class);

	/**
	 * Base64 encode an object and return the string representation of it
	 */
	public String encode(Serializable object) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Base64OutputStream b64out = new Base64OutputStream(bout);
		GZIPOutputStream gz = new GZIPOutputStream(b64out);
		ObjectOutputStream oos = new ObjectOutputStream(gz);
		oos.writeObject(object);
		// Closing the outer stream closes the whole chain. This writes the GZIP trailer and the
		// final Base64 group into bout, so it must come before bout is read.
		oos.close();
		String tmp = bout.toString();
		if (tmp != null)
			tmp = tmp.replace('\n', ' ').replace('\r', ' ');
		if (cat.isDebugEnabled())
			cat.debug("Encoded object: " + tmp);
		return tmp;
	}

	/**
	 * Base64 decode an object from the string representation of it
	 */
	public Object decode(String obj) throws IOException, ClassNotFoundException {
		// A null argument throws a NullPointerException here. The streams below undo encode in
		// reverse order: Base64, then GZIP, then deserialization.
		ByteArrayInputStream bin = new ByteArrayInputStream(obj.getBytes());
		Base64InputStream b64in = new Base64InputStream(bin);
		GZIPInputStream gz = new GZIPInputStream(b64in);
		ObjectInputStream ois = new ObjectInputStream(gz);
		Object o = ois.readObject();
		ois.close();
		return o;
	}
}
