package com.ec.eccore.util.download;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/** Dummy download content, returns QWERTY1234567890 */
public class DummyDownload extends AbstractDownloadContent {

    @Override
    public void init(Map parameterMap) {
        // do nothing
    }

    /**
     * provides the dummy string "QWERTY1234567890"
     */
    @Override
    public InputStream getInputStream() {
        // All 16 characters are ASCII, so any ASCII-compatible default charset gives the same
        // bytes.
        return new ByteArrayInputStream("QWERTY1234567890".getBytes()); //NOSONAR default charset not important here
    }

    @Override
    public void cleanup() {
        //nothing
    }

}
