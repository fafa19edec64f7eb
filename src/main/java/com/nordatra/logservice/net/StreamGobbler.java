/*
 * Thread that reads a stream line by line and prints each line to standard output, prefixed with
 * its type label. It stops when the stream ends or stopSelf clears running, then closes both
 * readers.
 */
package com.nordatra.logservice.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {
	  InputStream inputStream;
	  String type;
	  boolean running;

	  public StreamGobbler(InputStream inputStream, String type) {
	    this.inputStream = inputStream;
	    this.type = type;
	  }

	  @SuppressWarnings("finally")
    public void run() {
	    InputStreamReader inputStreamReader = null;
	    BufferedReader bufferedReader = null;
	    String line = null;
	    try {
	      running = true;
	      inputStreamReader = new InputStreamReader(inputStream);
	      bufferedReader = new BufferedReader(inputStreamReader);
	      // running is checked only after readLine returns, so stopSelf takes effect after the
	      // next line arrives or the stream ends.
	      while ((line = bufferedReader.readLine()) != null && running == true) {
	        System.out.println(type + ">" + line);
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }finally {
	         try {
	          if (bufferedReader != null){
	        	    bufferedReader.close();
	          }
	          if (inputStreamReader != null){
	        	    inputStreamReader.close();
	          }
	        } catch (Exception ex) {
	          ex.printStackTrace();
	        } 
	    }
	  } // end of run.

	  public void stopSelf() {
	    running = false;
	  }
	} // end of class StreamGobbler.
