/*
 * Server response wrapper: apiData returns data for code 200 and otherwise throws RRApiException.
 */
package com.rs.account.ben.api

data class RRApiResult<T>(
    val code: Int,
    val message: String,
    var data: T
){
   fun apiData(): T? {
      if(code !=200) {
          throw RRApiException(code,message)
      }
       return data
   }
}
