package com.evvenor.nukkadshops.services;

import android.content.Context;

import com.evvenor.nukkadshops.modules.push.PushPayloadModal;

/**
 * Holds the promotion of the push notification the app was opened from. getPromoData() never
 * returns null: before any push it is an empty payload.
 */
public class GcmHelper {

    private PushPayloadModal promoData = new PushPayloadModal();

    public GcmHelper(Context aContext) {
    }

    public PushPayloadModal getPromoData() {
        return promoData;
    }

    public void setPushPayload(PushPayloadModal aPayload) {
        promoData = aPayload;
    }
}
