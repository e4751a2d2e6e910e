/*
 * The user as parsed from the server: a success flag, a message and one Result of profile fields.
 * Boxed types let absent values stay null. All fields are public except complete, which has a
 * getter and setter.
 */
package com.weldaza.app.server;

/** A user, as the server sends it (field names in snake_case on the wire). */
public class UserData {

    public Boolean success;
    public String message;
    public Result result;

    public static class Result {
        public Integer userId;
        public String userApi;
        public String userProfileUsername;
        public String userProfileName;
        public String userEmail;
        public String userMobile;
        public String userFacebook;
        public String userWebsite;
        public String userProfileImage;
        public String userProfileQrCodeImage;
        public String userProfileBio;
        public String user_profile_business_name;
        public String user_profile_job_title;
        public Integer userIsVerify;
        public Integer notificationCount;
        public Integer cardInfoId;
        public String cardInfoUpdatetime;
        /**
         * PreferenceUtils.saveUser sets this to true on the result before the user is stored.
         */
        private Boolean complete;

        public Boolean getComplete() {
            return complete;
        }

        public void setComplete(Boolean complete) {
            this.complete = complete;
        }
    }
}
