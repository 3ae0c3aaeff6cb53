/*
 * Request holding a config key, channel name and app source, each null by default.
 */
package com.rs.account.ben.bean

class RRUpdateRequest {

    var configKey: String? = null
    var channelName: String? = null
    var appSource: String? = null

}
