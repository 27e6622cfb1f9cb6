/*
 * Base for API results, extending ResultItem with the server code, message, error and transfer
 * progress that ApiRequest fills in.
 */
package com.taldania.finance.platform.api.base;

import com.taldania.finance.platform.net.base.ResponseError;
import com.taldania.finance.platform.net.base.ResultItem;

public class CommonResult  extends ResultItem
{
	public boolean isSuccess()
	{
		return retcode == -1;
	}
	/**result code*/
	public int retcode = 0;
	/**result message*/
	public String msg;

	public long datetime;

	/**error info*/
	public ResponseError error;

	/**upload or download progress*/
	public DownloadProgress progress;
	@Override
    public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("retCode=");
		sb.append(retcode);
		
		sb.append(" msg=");
		sb.append(msg);
		
		sb.append(" datetime=");
		sb.append(datetime);
		
		sb.append(" error=[");
		sb.append(null==error?null:error.toString());
		sb.append("] progress=[");
		sb.append(null==progress?null:progress.toString());
		sb.append("]");
		
		return sb.toString();
	}
}
