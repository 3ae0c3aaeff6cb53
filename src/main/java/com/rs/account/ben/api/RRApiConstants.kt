package com.rs.account.ben.api

const val newUrl = "https://api.account.example/"// 生产
const val debugUrl = "https://test-api.account.example/"// 仅测试用
const val BdUrl = "https://aip.baidubce.com/"

const val IS_DEBUG = false
const val NEW_URL = 1
const val BD_URL = 3

// Any type other than NEW_URL or BD_URL leaves host unset and throws. The JVM system properties
// rr.api.host and rr.baidu.host (set by the backend stand-in, stubs/.../backend/BackendStub) override the constants.
fun getHost(type: Int): String {
    // Reading an unassigned lateinit local throws UninitializedPropertyAccessException.
    lateinit var host: String
    when(type){
        NEW_URL-> host = System.getProperty("rr.api.host", newUrl)
        BD_URL-> host = System.getProperty("rr.baidu.host", BdUrl)
    }
    return host
}
