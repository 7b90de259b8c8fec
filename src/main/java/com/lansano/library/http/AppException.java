package com.lansano.library.http;

/**
 * The failure of one request, with the status that tells its kind apart.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ExceptionStatus status;

	public AppException(ExceptionStatus status, String detailMessage) {
		super(detailMessage);
		this.status = status;
	}

	public ExceptionStatus getStatus() {
		return status;
	}

	public enum ExceptionStatus {
		FileNotFoundException, IOException, IllegalStateException, ParseJsonException,
		ServerException, TimeoutException, CancelException, TokenInvalid;
	}
}
