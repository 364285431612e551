package app.folder

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.PagerAdapter
import app.calendar.loader.loadCalendarList
import calendar.model.FolderMemoItems
import viewmodel.MemoViewModel
import java.lang.ref.WeakReference

/**
 * The folder pages of the main screen's memo tab (my.Frank.Frank's memo pager), one memo list per
 * folder. The pages share the activity's MemoViewModel.
 */
class FolderPagerAdapter(
    context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val viewModelMemo: MemoViewModel by lazy { ViewModelProvider(context as ViewModelStoreOwner).get(MemoViewModel::class.java) }

    /**
     * This list is loaded once, so folders added or renamed later are not shown by this adapter
     * instance.
     */
    private val folders :List<FolderMemoItems> = context.loadCalendarList()
    /**
     * Weak references let ViewPager2 destroy off-screen pages. get() may return null for a page
     * that was created before.
     */
    private val fragmentRefs = SparseArray<WeakReference<MemoListFragment>>()
    /**
     * -1 in both fields means nothing is pending. Only one request is held, so a newer call
     * replaces an older one.
     */
    private var pendingPosition: Int = -1
    private var pendingFolderIndex: Int = -1

    fun getFolderState(position: Int) :Int = folders[position].folderState
    fun getFolderTitle(position: Int) :String = folders[position].title

    /**
     * The folder's id: -1 for the general folder, 0 for the overall page, else the memoFolder row id.
     */
    fun getFolderId(position: Int): Long = folders[position].id.toLong()

    /**
     * An unknown id falls back to 0, the first folder.
     */
    fun getFolderPosition(folderId: Long): Int {
        folders.forEachIndexed { index, item ->
            if (item.id.toLong() == folderId) return index
        }
        return 0
    }

    fun getFragmentAt(position: Int): MemoListFragment? = fragmentRefs[position]?.get()

    override fun getCount() = folders.size

    override fun getPageTitle(position: Int): CharSequence = folders[position].title

    /**
     * Pages are rebuilt on notifyDataSetChanged, so they show memos added or edited meanwhile.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getItem(position: Int): Fragment {
        val fragment = MemoListFragment()
        fragment.arguments = Bundle().apply {
            putInt("folderState", folders[position].folderState)
            putString("folderTitle", folders[position].title)
            putInt("folderIndex", position)  // 폴더 인덱스 전달
        }

        // 새로 생성된 Fragment에 대해 대기 중인 요청이 있으면 처리
        if (pendingFolderIndex == position) {
            fragment.scrollToPosition(pendingPosition)
            pendingPosition = -1
            pendingFolderIndex = -1
        }

        fragmentRefs.put(position, WeakReference(fragment))
        return fragment
    }
    fun indexOfFolder(title: String?): Int {
        folders.forEachIndexed { index, item ->
            if (item.title == title) return index
        }
        // A null or unknown title falls back to 0, the first folder.
        return 0
    }

    fun clearMemo() {
        viewModelMemo.clearMemo()
    }

    fun setFolderPosition(position: Int, folderIndex: Int) {
        // A key counts even when its fragment has been collected. In that case the scroll is
        // skipped and not saved as pending.
        if (fragmentRefs.indexOfKey(folderIndex) >= 0) {
            // 참조가 있으면 Fragment가 아직 살아있을 때만 즉시 처리
            fragmentRefs[folderIndex].get()?.scrollToPosition(position)
        } else {
            // Fragment가 아직 생성되지 않았으면 나중에 처리할 수 있도록 저장
            pendingPosition = position
            pendingFolderIndex = folderIndex
        }
    }
}
