/*
 * Builds the contact links of a user from the fields that are filled in, always in the order
 * mobile, sms, email, facebook, website. ValidationUtils.isEmptyFiled decides what counts as
 * filled.
 */
package com.weldaza.app.utils

import com.weldaza.app.server.PrivacyBean
import com.weldaza.app.server.UserData

object ListUtils {

    /** The contact links of a user, one for each field that is filled in. */
    fun getUserPrivacyList(user: UserData.Result): ArrayList<PrivacyBean> {
        val list = ArrayList<PrivacyBean>()
        // A number gives two entries, typed mobile and sms, sharing it; a user with only a mobile
        // number and a website gets three entries.
        if (!ValidationUtils.isEmptyFiled(user.userMobile)) {
            list.add(PrivacyBean("mobile", user.userMobile))
            list.add(PrivacyBean("sms", user.userMobile))
        }
        if (!ValidationUtils.isEmptyFiled(user.userEmail)) {
            list.add(PrivacyBean("privacy_email", user.userEmail))
        }
        if (!ValidationUtils.isEmptyFiled(user.userFacebook)) {
            list.add(PrivacyBean("facebook", user.userFacebook))
        }
        if (!ValidationUtils.isEmptyFiled(user.userWebsite)) {
            list.add(PrivacyBean("website", user.userWebsite))
        }
        return list
    }
}
