package com.rs.account.ben.service

import cn.jpush.android.service.JCommonService

//极光Service
class JGService:JCommonService()
