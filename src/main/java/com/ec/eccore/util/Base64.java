package com.ec.eccore.util;

import cryptix.util.mime.Base64InputStream;
import cryptix.util.mime.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class Base64 {

	private static final Logger cat = Logger.getLogger(Base64.class);

	/** The classes that decode reads; null reads any. */
	private final Set<String> allowedClasses;

	public Base64() {
		allowedClasses = null;
	}

	/**
	 * A Base64 whose decode reads only the given classes: any other class in the stream is refused
	 * before it is loaded.
	 */
	public Base64(Class<?>... allowedClasses) {
		this.allowedClasses = new HashSet<String>();
		for (Class<?> allowed : allowedClasses) {
			this.allowedClasses.add(allowed.getName());
		}
	}

	/**
	 * Base64 encode an object and return the string representation of it
	 */
	public String encode(Serializable object) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Base64OutputStream b64out = new Base64OutputStream(bout);
		GZIPOutputStream gz = new GZIPOutputStream(b64out);
		ObjectOutputStream oos = new ObjectOutputStream(gz);
		oos.writeObject(object);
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
		ByteArrayInputStream bin = new ByteArrayInputStream(obj.getBytes());
		Base64InputStream b64in = new Base64InputStream(bin);
		GZIPInputStream gz = new GZIPInputStream(b64in);
		ObjectInputStream ois = new ObjectInputStream(gz) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (allowedClasses != null && !allowedClasses.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "not allowed");
				}
				return super.resolveClass(desc);
			}
		};
		Object o = ois.readObject();
		ois.close();
		return o;
	}
}
