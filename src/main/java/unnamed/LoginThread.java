package unnamed;

import org.fb.Application.AppContext;
import org.fb.Application.ServerApi;

final class LoginThread extends Thread {
	private final LoginScreen request;

	LoginThread(LoginScreen loginScreen) {
		this.request = loginScreen;
	}

	public final void run() {
		// Session keys of 10 or more characters are resumed; null or shorter keys go through
		// processMessages.
		if (AppContext.loginSettings.getSessionKey() != null && AppContext.loginSettings.getSessionKey().length() >= 10) {
			ServerApi.resumeSession(this.request.instance);
		} else {
			ServerApi.processMessages(this.request.instance);
		}
	}
}
