/*
 * Checked exception for failed server calls; the no-argument form carries a fixed Japanese
 * "communication error occurred" message.
 */
package eco.kaikei.uploader.exception;

public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerException() {
		super("通信エラーが発生しました");
	}

	public ServerException(String message) {
		super(message);
	}

	public ServerException(Throwable t) {
		super(t);
	}

}
