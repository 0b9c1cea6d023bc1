package unnamed;

import org.fb.Application.AppContext;
import org.fb.Application.ServerApi;

final class LoginThread extends Thread {
	private final LoginScreen request;

	LoginThread(LoginScreen loginScreen) {
		this.request = loginScreen;
	}

	public final void run() {
		// Security tokens of 10 or more characters log in again; null or shorter tokens register
		// first.
		if (AppContext.loginSettings.getSecurityToken() != null && AppContext.loginSettings.getSecurityToken().length() >= 10) {
			ServerApi.login(this.request.instance);
		} else {
			ServerApi.register(this.request.instance);
		}
	}
}
