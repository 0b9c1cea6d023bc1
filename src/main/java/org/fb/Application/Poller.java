package org.fb.Application;

final class Poller extends Thread {
	
	private int pollCount=0;
	
	public void run() {
		while (AppContext.pollerRunning) {
			try {
				// While the server is busy it rechecks every 2 s without polling.
				if (ServerApi.busy) {
					try {
						sleep(2000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					continue;
				}
				
				ServerApi.loadFriends(AppContext.contactList);
				
				// The first two polls wait 10 s, then every wait is 30 s; pollCount is never reset
				// here.
				if (pollCount<2) {
					sleep(10000);
					pollCount++;
				} else {
					sleep(30000);
				}

			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}



}
