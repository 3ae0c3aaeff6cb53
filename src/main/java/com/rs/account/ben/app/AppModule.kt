package com.rs.account.ben.app

import app.account.repository.FeedbackRepository
import app.account.repository.LoginRepository
import com.rs.account.ben.repository.datasource.RemoteDataSource
import com.rs.account.ben.vm.RRFeedbackViewModel
import com.rs.account.ben.vm.RRLoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin module started by RRMyApplication: the view models the screens obtain with
 * `getViewModel()` (login and SMS screens: RRLoginViewModel; the feedback screen:
 * RRFeedbackViewModel). Each resolution builds a fresh repository over a fresh RemoteDataSource.
 */
val appModule: Module = module {
    // Koin's viewModel keeps one instance per ViewModelStore owner, so screens sharing an owner
    // share one view model and one repository.
    viewModel { RRLoginViewModel(LoginRepository(RemoteDataSource())) }
    viewModel { RRFeedbackViewModel(FeedbackRepository(RemoteDataSource())) }
}
