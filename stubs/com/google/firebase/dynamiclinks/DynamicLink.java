/* Stand-in for the dynamic-links SDK's link builder (see FirebaseDynamicLinks). */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

    public static class Builder {
        private final FirebaseDynamicLinks service;
        private Uri longLink;

        Builder(FirebaseDynamicLinks service) {
            this.service = service;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * Shortens at once on the calling thread, unlike the SDK's network request.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                return new Task<>(new ShortDynamicLink(service.shorten(longLink)), null);
            } catch (Exception e) {
                return new Task<>(null, e);
            }
        }
    }
}
