/*
 * While watchdogRunning is true, calls ServerApi.sendMessage(null, null) once more than 10 s have
 * passed since ServerApi.lastActivityTime, and otherwise sleeps 5 s; while ServerApi.busy is set
 * it waits 2 s.
 */
package org.fb.Application;

final class Watchdog extends Thread {
	public void run() {
		while (AppContext.watchdogRunning) {
			if (ServerApi.busy) {
				try {
					sleep(2000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				continue;
			}
			
			if (System.currentTimeMillis()-ServerApi.lastActivityTime>10000) {
				ServerApi.sendMessage(null,null);
			} else {		
				try {
					sleep(5000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}		
	}
}
