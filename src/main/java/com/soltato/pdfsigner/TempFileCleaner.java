/*
 * Deletes files in one directory on a timer once their last-modified time is at least maxAgeMillis
 * old.
 */
package com.soltato.pdfsigner;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class TempFileCleaner extends TimerTask {
	private String directory = null;
	/**
	 * Also the timer's delay and period, so setMaxAge must come before start to change scheduling.
	 */
	private long maxAgeMillis = 60000;
	private Timer timer = null;

	public TempFileCleaner(String tempdir){
		this.directory = tempdir;
	}
	
	public final void setMaxAge(long millis){
		this.maxAgeMillis = millis;
	}

	public final void start() {
		if(timer==null){
			// A non-daemon timer thread keeps the JVM alive until stop; a TimerTask can be
			// scheduled only once, so start after stop makes Timer throw IllegalStateException.
			timer = new Timer(false);
			timer.scheduleAtFixedRate(this, this.maxAgeMillis, this.maxAgeMillis);
		}
	}

	public final void stop() {
		if(timer != null){
			System.out.println("stopping timer");
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public final void run() {
		try {
			File dir = new File(directory);
			
			// A missing path or a plain file makes the pass a no-op.
			if(!dir.exists() || !dir.isDirectory()){
				return;
			}
			
			File[] files = dir.listFiles();
			
			for(int f=0; f<files.length; f++){
				long last_modified = files[f].lastModified();
				long cur_time = System.currentTimeMillis();
				if(cur_time - last_modified >= maxAgeMillis){
					// Only direct children are checked; a failed delete, such as on a non-empty
					// subdirectory, is ignored.
					files[f].delete();
				}
			}
		} catch (Exception e) {
			// Catching every exception keeps the timer thread alive for later runs.
			return;
		}
	}
}
