/*
 * Mutable holder for a download's byte counts, printed as completed size and total size.
 */
package com.taldania.finance.platform.api.base;

public class DownloadProgress
{
	public long totalSize;

	public long completeSize;

	@Override
	public String toString()
	{
		return "completeSize=" + completeSize + " totalSize=" + totalSize;
	}
}
