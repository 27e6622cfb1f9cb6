/*
 * Holds the total and completed sizes of a transfer; toString lists completed first, e.g.
 * completeSize=5 totalSize=10.
 */
package com.taldania.finance.api.base;

/**the progress of upload or download
 * 
 */
public class Progress
{
	public long totalSize;
	public long completeSize;
	@Override
    public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("completeSize=");
		sb.append(completeSize);
		sb.append(" totalSize=");
		sb.append(totalSize);
		
		return sb.toString();
	}
	
	
}
