/*
 * Deep-copies an object by serializing it into an in-memory byte array and reading a new instance
 * back from those bytes; any failure is logged as a warning and yields null.
 */
package com.ec.eccore.util;

import com.ec.eccore.controller.event.UserEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class Cloner {
    private static final Logger log = Logger.getLogger(UserEvent.class);
	
	/**
	 * Deep clone object
	 * @return new object, or null if cloning failed
	 */
	public Object clone(Object obj) {
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out;
		    out = new ObjectOutputStream(byteOut);
		    out.writeObject(obj);
	        // Closing flushes the stream's buffered bytes, so toByteArray below sees the complete
	        // serialized form.
	        out.close();
		    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
		    Object newObj = in.readObject();
		    in.close();
		    return newObj;
		} catch (IOException ie) {
			// Any non-serializable object in the graph throws NotSerializableException, an
			// IOException, and ends up here.
			log.warn("Unable to clone object: " + ie.getMessage());
		} catch (ClassNotFoundException ce) {
			log.warn("Unable to clone object: " + ce.getMessage());
		}
		return null;
	}
	
}
