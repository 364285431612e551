package pager

import androidx.lifecycle.ViewModel

/**
 * The view model the month pages share through their pager fragment
 * (ViewModelProvider(requireParentFragment())).
 */
class PagerViewModel : ViewModel()
