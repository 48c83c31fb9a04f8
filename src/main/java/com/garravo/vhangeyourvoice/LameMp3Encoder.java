/*
 * Wraps the native mp3lame library, which is loaded when the class is first initialised;
 * convertFile runs a full init, encode and destroy cycle for each file and returns the native
 * result code.
 */
package com.garravo.vhangeyourvoice;

public class LameMp3Encoder {
	private static LameMp3Encoder instance;

	public static LameMp3Encoder getInstance(){
		if(instance == null)
			instance = new LameMp3Encoder();

		return instance;
	}

	static {
		System.loadLibrary("mp3lame");
	}
	
	public int convertFile(String recordingFilePath, int durationMs, String finalPath, int sampleRate){
		// The arguments fill numChannels, sampleRate, bitRate, mode and quality in that order: one
		// channel, the caller's sample rate, and a bit rate of 64.
		initEncoder(1, sampleRate, 64, 3, 2);
		int res = encodeFile(recordingFilePath, durationMs, finalPath);
		// Runs once encodeFile returns, whatever its result, so the next call starts from a fresh
		// init.
		destroyEncoder();
		
		return res;
	}
	
	public void cancelEncoding(){
		cancel();
	}
	
    private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);
    private native int encodeFile(String sourcePath, int durationMs, String targetPath);
    private native void destroyEncoder();
    private native void cancel();
}
