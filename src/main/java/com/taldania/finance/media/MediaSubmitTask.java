/*
 * Sends a media id and an image id to the save-media endpoint and reports the outcome through the
 * inherited message methods. submitMedia builds a DynaRequest, takes its URL from ApiUrls, adds
 * the two values as parameters and sends it. The callback acts only on finishing events.
 */
package com.taldania.finance.media;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.b.base.ContextPresenter;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.user.ApiUrls;

public class MediaSubmitTask extends ContextPresenter implements MediaSubmitter {

    public MediaSubmitTask(Context context) {
        super(context);
    }

    @Override
    public void submitMedia(String mediaid, String imageid) {
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                // Events that are not finishing ones are ignored. Among finishing events, SUCCESS
                // posts the result under code 1879048193, and any other outcome posts 1879048194
                // with no payload.
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        MediaSubmitTask.this.postMessage(1879048193, dynaCommonResult);
                    } else {
                        MediaSubmitTask.this.postEmptyMessage(1879048194);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getSaveMediaUrl());
        request.addParam("mediaid", mediaid);
        request.addParam("imageid", imageid);
        request.send();
    }

}
