/*
 * Holds a listener with a string key; both are set only in the constructor and have no setters.
 */
package net.po.enceladus.core.billing;

/**
 * Pairs a billing listener with a key
 *
 */
final class PendingRequest 
{
	private BillingListener listener;
	private String key;
	
	public PendingRequest(BillingListener listener, String key)
	{
		this.listener = listener;
		this.key = key;
	}

	public BillingListener getListener()
	{
		return listener;
	}

	public String getKey()
	{
		return key;
	}
	
}
