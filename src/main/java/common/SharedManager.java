package common;

// Shared instance that MessageView checks while waiting for a connection.
public class SharedManager {
	private static final SharedManager instance = new SharedManager();

	public static SharedManager getInstance() {
		return instance;
	}
}
