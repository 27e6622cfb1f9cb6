/*
 * Notifier contract for submitting a media id with an image id.
 */
package com.taldania.finance.media;

import com.taldania.finance.platform.base.notify.Notifier;

public interface MediaSubmitter extends Notifier {

    void submitMedia(String mediaid, String imageid);

}
