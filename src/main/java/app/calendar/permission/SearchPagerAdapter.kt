/*
 * Turns a schedule search mode and the view model's result lists into a fixed list of tab
 * categories, then creates one HostStatusBar page per tab with its category passed in arguments.
 * The category list is built once in init, and getCount and getItem read it. Each getItem call
 * makes a new fragment and overwrites that category's stored reference, so the getters return the
 * most recently created instance, or null before one exists.
 */
package app.calendar.permission

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.schedule.data.ScheduleRepository
import search.SearchViewModel

class SearchPagerAdapter(
    context: Context,
    fm: FragmentManager?,
    scheduleSearchMode: Int,
    viewModel: SearchViewModel,
) : FragmentStatePagerAdapter(fm!!) {
    private var scheduleFragment: HostStatusBar? = null
    private var categoryFragment2: HostStatusBar? = null
    private var categoryFragment3: HostStatusBar? = null
    private var categoryFragment4: HostStatusBar? = null
    private var categoryFragment5: HostStatusBar? = null

    private val searchRepository = ScheduleRepository(context)
    /**
     * getCategories returns this same list object, so any change made through it also changes
     * getCount.
     */
    private val categories: ArrayList<Int> by lazy { ArrayList() }

    init {
        // 0 shows the schedule tab plus every other category that has results
        if (scheduleSearchMode == 0) {
            // Mode 0 always puts the schedule tab first. With objectives and memos present, for
            // example, the list becomes [1, 2, 4].
            categories.add(1)
            if (viewModel.objectiveItems().isNotEmpty())
                categories.add(2)
            if (viewModel.valueItems().isNotEmpty())
                categories.add(3)
            if (viewModel.memoItems().isNotEmpty())
                categories.add(4)
            if (viewModel.anniversaryItems().isNotEmpty())
                categories.add(5)
        } else {
            // Any other mode gives a single tab with that value, so mode 3 gives [3].
            categories.add(scheduleSearchMode)
        }
    }

    override fun getItem(position: Int): Fragment {
        val args = Bundle()
        // The position indexes the category list, so it must be below getCount.
        return when (categories[position]) {
            1 -> {
                scheduleFragment = HostStatusBar()
                args.putInt("searchCategory", 1)
                args.putInt("scheduleSearchMode", searchRepository.getSearchMode())
                scheduleFragment!!.apply { arguments = args }
            }
            2 -> {
                categoryFragment2 = HostStatusBar()
                args.putInt("searchCategory", 2)
                categoryFragment2!!.apply { arguments = args }
            }
            3 -> {
                categoryFragment3 = HostStatusBar()
                args.putInt("searchCategory", 3)
                categoryFragment3!!.apply { arguments = args }
            }
            4 -> {
                categoryFragment4 = HostStatusBar()
                args.putInt("searchCategory", 4)
                categoryFragment4!!.apply { arguments = args }
            }
            5 -> {
                categoryFragment5 = HostStatusBar()
                args.putInt("searchCategory", 5)
                categoryFragment5!!.apply { arguments = args }
            }
            else -> {
                categoryFragment3 = HostStatusBar()
                args.putInt("searchCategory", 3)
                categoryFragment3!!.apply { arguments = args }
            }
        }
    }

    override fun getCount(): Int = categories.size

    /**
     * Null until getItem has created the page for that category.
     */
    fun getCategoryFragment5(): HostStatusBar? {
        return categoryFragment5
    }

    fun getCategoryFragment4(): HostStatusBar? {
        return categoryFragment4
    }

    fun getCategoryFragment2(): HostStatusBar? {
        return categoryFragment2
    }

    fun getScheduleFragment(): HostStatusBar? {
        return scheduleFragment
    }

    fun getCategoryFragment3(): HostStatusBar? {
        return categoryFragment3
    }

    fun getCategories(): ArrayList<Int> {
        return categories
    }
}
