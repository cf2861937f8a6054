/*
 * ServerException subtype thrown when the server answers 403, carrying a fixed "authentication
 * required" message.
 */
package eco.kaikei.uploader.exception;

public class UnAuthorizedException extends ServerException {
	private static final long serialVersionUID = 1L;

	public UnAuthorizedException() {
		super("認証が必要です。");
	}
}
