/* Stand-in for the in-app messaging SDK's message (see FirebaseInAppMessaging): its campaign. */
package com.google.firebase.inappmessaging.model;

public class InAppMessage {

    private final String campaignId;

    public InAppMessage(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
