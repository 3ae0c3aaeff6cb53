/*
 * Version update details; every field, mustUpdate included, is a nullable string.
 */
package com.rs.account.ben.bean

class RRUpdateInfoBean {

    var downloadUrl: String? = null
    var mustUpdate: String? = null
    var versionBody: String? = null
    var versionId: String? = null
}
