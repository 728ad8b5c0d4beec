/*
 * Static wrappers that pass byte-stream and character-stream copying to Apache Commons IO
 * IOUtils.copy, which copies until the source is exhausted.
 */
package com.ec.eccore.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class IOHelper {

    public static void InputToOutputStreamCopy(InputStream is, OutputStream os) throws IOException {
        IOUtils.copy(is, os);
    }

    public static void ReaderToWriterCopy(Reader reader, Writer writer) throws IOException {
        IOUtils.copy(reader,writer);
    }

}
