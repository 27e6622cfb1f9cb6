/*
 * Notifier contract for profile updates; the outcome is delivered as a posted message.
 */
package com.taldania.finance.b.profile;

import com.taldania.finance.api.profile.UserDetail;
import com.taldania.finance.platform.base.notify.Notifier;

public interface ProfileService extends Notifier {

    void updateProfile(UserDetail user);
}
