/*
 * A billing response code and its message. Only code 0 is success, so every other code, negative
 * ones included, is a failure.
 */
package eu.zenlavio.billing.utils;

/**
 * A billing response code (0 is success) and its message.
 */
public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return message + " (response " + response + ")";
	}
}
