package com.rs.account.ben.api

const val newUrl = "https://api.account.example/"// 生产
const val debugUrl = "https://test-api.account.example/"// 仅测试用
const val BdUrl = "https://aip.baidubce.com/"

const val IS_DEBUG = false
const val NEW_URL = 1
const val BD_URL = 3

// Any type other than NEW_URL or BD_URL leaves host unset and throws.
fun getHost(type: Int): String {
    // Reading an unassigned lateinit local throws UninitializedPropertyAccessException.
    lateinit var host: String
    when(type){
        NEW_URL-> host = newUrl
        BD_URL-> host = BdUrl
    }
    return host
}
