/*
 * Carries the generic List<RRFindBean> type so Gson can parse a JSON array.
 */
package com.rs.account.ben.ui.find

import com.google.gson.reflect.TypeToken
import com.rs.account.ben.bean.RRFindBean

class FindBeanListType : TypeToken<List<RRFindBean>>(){
}
