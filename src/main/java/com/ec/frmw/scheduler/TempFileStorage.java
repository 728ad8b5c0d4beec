/*
 * Temporary-file buffer with a write side and a read side open on the same file. Data written
 * through the buffered output stream becomes readable from the input stream only once flush or
 * closeOutputStream has moved it into the file. close shuts both streams and then deletes the
 * file.
 */
package com.ec.frmw.scheduler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempFileStorage
{
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(TempFileStorage.class);

	private final File file;
	
	private final BufferedOutputStream theOutputStream;
	
	private final InputStream theInputStream;

	public TempFileStorage(String theTempDir, int bufferSize) throws IOException
	{
		// The directory must already exist; createTempFile puts a unique part between the ECTmp_
		// prefix and the .tmp suffix.
		this.file = File.createTempFile("ECTmp_", ".tmp", new File(theTempDir));		
		// bufferSize must be positive, since BufferedOutputStream rejects zero or negative sizes.
		this.theOutputStream = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
		this.theInputStream = new FileInputStream(file);
				
		log.debug("New temporary stream storage created: " + file.getName());
	}
	
	public String getTempFileName(){
		return this.file.getAbsolutePath();
	}
	
	public OutputStream getOutputStream(){
		return this.theOutputStream;
	}
		
	public InputStream getInputStream() throws FileNotFoundException{
		return this.theInputStream;
	}
	
	public void flush() throws IOException{
		if(theOutputStream != null){
			this.theOutputStream.flush();
			log.debug("Temporary OutputStream [" + file.getName() + "] flushed.");
		}
	}
	
	public void closeOutputStream() throws IOException{
		if(theOutputStream != null){
			this.theOutputStream.close();
			log.debug("Temporary OutputStream closed for: " + file.getName());
		}		
	}
	
	public void closeInputStream() throws IOException{
		if(theInputStream != null){
			this.theInputStream.close();
			log.debug("Temporary InputStream closed for: " + file.getName());
		}
	}

	public void close() throws IOException
	{
		closeOutputStream();
		closeInputStream();
		// The delete result is only logged; no exception is raised if the file stays on disk.
		boolean result = file.delete();
		log.debug("Temporary stream storage deleted [" + result + "]: " + file.getName());
	}

}
