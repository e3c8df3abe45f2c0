// Stand-in for the ad service's request: it only holds what the builder was given.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    private final Date birthday;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        this.birthday = builder.birthday;
        this.childDirected = builder.childDirected;
    }

    /**
     * Only two of the real builder's setters are here; addTestDevice and addKeyword are absent.
     */
    public static class Builder {

        private Date birthday;
        private boolean childDirected;

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
