/*
 * Form-encodes a string in UTF-8 but writes each space as %20 instead of +.
 */
package com.ec.eccore.util;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class URLEncoder {
  
  private static final String encoding = "UTF-8";
  private static final Logger log = Logger.getLogger(URLEncoder.class);

  public static String encode(String resolvedValue) {
    
    // Spaces are written as %20 instead of the '+' produced by java.net.URLEncoder
    int index = resolvedValue.indexOf(' ');
    StringBuffer val;
    try{
      if (index < 0) {
        return java.net.URLEncoder.encode(resolvedValue, encoding);
      }
      int start = 0;
      val = new StringBuffer(resolvedValue.length() * 3 / 2);
      // Encodes each space-free run separately and joins the runs with %20. So "a b+c" becomes
      // a%20b%2Bc, and "a " gives a%20 followed by an empty final run.
      while (index >= 0) {
        val.append(java.net.URLEncoder.encode(resolvedValue.substring(start, index), encoding));
        val.append("%20");
        start = index + 1;
        index = resolvedValue.indexOf(' ', start);
        if (index < 0) {
          val.append(java.net.URLEncoder.encode(resolvedValue.substring(start), encoding));
        }
      }
      return val.toString();
    } catch (UnsupportedEncodingException e) {
      log.error("***");
      log.error("*** Encoding not supported:"+encoding);
      log.error("***",e);
      // An empty string is returned if UTF-8 is unavailable.
      return "";
    }
  }
}
