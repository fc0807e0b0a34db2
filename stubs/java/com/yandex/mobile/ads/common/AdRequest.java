// Stand-in for Yandex's SDK ad request (an outside SDK not built here): the targeting sent with a
// load, kept so that it can be read back.
package com.yandex.mobile.ads.common;

import android.location.Location;

public class AdRequest {
    private final String age;
    private final String gender;
    private final Location location;

    private AdRequest(Builder builder) {
        age = builder.age;
        gender = builder.gender;
        location = builder.location;
    }

    /** Years as text, or null when not set. */
    public String getAge() {
        return age;
    }

    /** "male", "female", or null when not set. */
    public String getGender() {
        return gender;
    }

    public static class Builder {
        private String age;
        private String gender;
        private Location location;

        public Builder setAge(String age) {
            this.age = age;
            return this;
        }

        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
