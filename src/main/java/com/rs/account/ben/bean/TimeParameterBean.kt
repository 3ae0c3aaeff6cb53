package com.rs.account.ben.bean

/**
 * 公历时间转化为干支时间
 */

class TimeParameterBean(

    /**
     * gan : 甲子年，乙丑年，甲寅月，庚辰日，戊午时，十一月廿二日
     */
    var gan: String? = null,

    /**
     * hour : 11:19:33 上午
     */
    var hour: String? = null,

    /**
     * type : 推演
     */
    var type: String? = null,

    var time: String? = null,

    /**
     * chongType : 午马
     */
    var chongType: String? = null,

    /**
     * cs : 11:19:33
     */
    var cs: String? = null,

    /**
     * xs : 丑寅
     */
    var xs: String? = null,

    /**
     * fs : 作灶西南
     */
    var fs: String? = null,

    /**
     * yg : 甲己猴兔
     */
    var yg: String? = null,

    /**
     * yi : ["沐浴","破土","启攒","修造","动土","移柩","安葬","作灶"]
     */
    var yi: List<String?>? = null,

    /**
     * ji : ["正坐","天罡正坐"]
     */
    var ji: List<String?>? = null
) {
}
