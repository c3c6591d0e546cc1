// Stand-in for Google Mobile Ads' AdRequest and its Builder: no ad server here to send a request's
// extras, child tag and test devices to, so the builder takes them and builds an empty request.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
