package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

// Its job comes with the tracking consent issue.
class ConsentSharedViewModel(val appResources: AppResources) : BaseViewModel<Any>()
