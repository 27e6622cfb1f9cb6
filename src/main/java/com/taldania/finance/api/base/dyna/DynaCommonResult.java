/*
 * Result whose data field holds the whole parsed response root, as set by DynaRequest.
 */
package com.taldania.finance.api.base.dyna;

import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;

public class DynaCommonResult extends CommonResult {

	public ResultItem data;
	
	public int hashCode;
	
	public long currentTime;
}
