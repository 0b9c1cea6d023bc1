package unnamed;

import org.fb.Application.AppContext;
import org.fb.Application.ServerApi;

final class LoginThread extends Thread {
	private final LoginScreen loginScreen;

	LoginThread(LoginScreen loginScreen) {
		this.loginScreen = loginScreen;
	}

	public final void run() {
		// Security tokens of 10 or more characters log in again; null or shorter tokens register
		// first.
		if (AppContext.loginSettings.getSecurityToken() != null && AppContext.loginSettings.getSecurityToken().length() >= 10) {
			ServerApi.login(this.loginScreen);
		} else {
			ServerApi.register(this.loginScreen);
		}
	}
}
