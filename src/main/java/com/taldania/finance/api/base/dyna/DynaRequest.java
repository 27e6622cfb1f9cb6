/*
 * Request whose URL and parameters are set at runtime instead of in a subclass. Callers call
 * setUrl and addParam before send(), and the response root is stored unparsed in a
 * DynaCommonResult.
 */
package com.taldania.finance.api.base.dyna;

import com.taldania.finance.api.base.ApiRequest;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.platform.api.base.CommonResult;
import com.taldania.finance.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class DynaRequest extends ApiRequest {
	
	private String url;
	
	/**
	 * Parallel to paramNames: the value at index i belongs to the name at index i, and fillParams
	 * pairs them that way.
	 */
	protected List<Object> paramValues = new ArrayList<Object>();
	
	protected List<String> paramNames = new ArrayList<String>();
	
	public DynaRequest(Object owner, ResultCallback callback) {
		super(owner, callback);
	}
	
	/**
	 * On a file response rootItem is null, so data stays null.
	 */
	protected void fillData(final DynaCommonResult result, final ResultItem rootItem) {
		result.data = rootItem;
	}
	
	@Override
    protected void parseResult(final CommonResult result, final ResultItem rootItem) {
        fillData((DynaCommonResult) result, rootItem);
    }

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Does not check for a repeated name, so a name is added to the request once per call.
	 */
	public void addParam(String name, Object value) {
		paramNames.add(name);
		paramValues.add(value);
	}

	@Override
	protected CommonResult createResult() {
		return createDynaResult();
	}

	@Override
	protected void fillParams() {
		int i = 0;
		for(String name : paramNames) {
			httpRequest.addParam(name, paramValues.get(i));
			i += 1;
		}
	}

	@Override
	protected String getUrl() {
		return url;
	}
	
	protected DynaCommonResult createDynaResult() {
		return new DynaCommonResult();
	}

}
