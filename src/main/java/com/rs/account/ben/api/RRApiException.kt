/*
 * Unchecked error carrying a server result code and message, thrown by RRApiResult.apiData.
 */
package com.rs.account.ben.api

class RRApiException(
    var code:Int,
    override var message:String
) :RuntimeException(){


}
