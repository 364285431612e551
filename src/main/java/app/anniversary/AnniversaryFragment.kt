/*
 * Shows the registered anniversaries in a RecyclerView, or an empty-state text when there are
 * none. onCreateView inflates the binding, sets up the list with an AnniversaryAdapter, loads rows
 * from CalendarDatabase through AnniversaryItemLoader, colours the empty text by a stored theme
 * preference, and then signals the Listener. The public accessors work only while a view exists;
 * getBindingOrNull, getEventAdapter and getIds return null or empty instead of throwing. Callers
 * that change the adapter's items should call updateEmptyState afterwards, so that the list and
 * the empty text stay in step.
 */
package app.anniversary

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.SimpleItemAnimator
import app.anniversary.list.AnniversaryItemLoader
import app.binding.AnniversaryMaterialBinding
import app.calendar3.dpToPxInt
import app.inputform.SpacingItemDecoration
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.anniversary.model.AnniversaryListItem

/**
 * 記念日のフラグメント。RecyclerView の表示とイベントの読み込みを担う。
 */
class AnniversaryFragment : Fragment() {

    companion object {}

    /**
     * Non-null only between onCreateView and onDestroyView; every requireBinding read depends on
     * this.
     */
    private var binding: AnniversaryMaterialBinding? = null
    private var listener: Listener? = null
    private var density: Float = 0f

    /**
     * 記念日のデータを読み込むヘルパー。
     */
    private val helper by lazy {
        // requireContext runs on first access, which is the first loadEvents call, so that call
        // must happen while the fragment is attached.
        AnniversaryItemLoader(requireContext())
    }

    /**
     * Throws if read before onCreateView or after onDestroyView; the public accessors below check
     * binding for null first.
     */
    private val requireBinding get() = binding!!

    /**
     * コールバックを呼び出すためのインターフェース。
     */
    interface Listener {
        /**
         * ビューの生成が完了した際に呼ばれる。
         */
        fun onReady()
    }

    private fun initPlaceholder() {
        // no-op
    }

    private fun setEmptyText() {
        // Called from onCreateView once the binding exists.
        requireBinding.textViewNoData.text = resources.getString(R.string.there_is_no_registered_anniversary)
    }

    /**
     * Gives null outside the view's lifetime rather than throwing through requireBinding.
     */
    fun getBindingOrNull() = if (binding != null) requireBinding else null

    /**
     * Null when there is no view, or when the attached adapter is not an AnniversaryAdapter.
     */
    fun getEventAdapter() = binding?.let { requireBinding.recyclerView.adapter as? AnniversaryAdapter }

    /**
     * The ids of the listed anniversaries in list order; empty before the list is loaded.
     */
    fun getIds(): List<Int> = getEventAdapter()?.items?.map { it.id } ?: emptyList()

    private fun applyThemeColors() {
        // A missing "widgetTheme" key reads as 1, which selects the bright branch; any other
        // stored value uses the second colour.
        val isThemeBright = requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
            .getInt("widgetTheme", 1) == 1

        if (isThemeBright) {
            requireBinding.textViewNoData.apply {
                setTextColor(Color.parseColor("#7B7E83"))
                // compoundDrawables[1] is the TextView's top drawable, and SRC_ATOP tints it with
                // the same colour as the text.
                compoundDrawables[1].setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor("#7B7E83"),
                        BlendModeCompat.SRC_ATOP
                    )
                )
            }
        } else {
            requireBinding.textViewNoData.apply {
                setTextColor(Color.parseColor("#bdbdbd"))
                compoundDrawables[1].setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor("#bdbdbd"),
                        BlendModeCompat.SRC_ATOP
                    )
                )
            }
        }
    }

    /**
     * イベントデータを読み込み、各ビューに反映する。
     */
    fun loadEvents() {
        // Stays empty if the database instance or the query is null, or if the cursor has no rows;
        // use closes the cursor either way.
        var events: List<AnniversaryListItem> = mutableListOf()

        CalendarDatabase.getInstance(requireContext())?.getOriginalAnniversaries()?.use {
            if (it.count > 0) {
                events = helper.readItemsFromCursor(it)
            }
        }

        val hasEvent = events.isNotEmpty()

        // Switches visibility at once, with no fade, unlike updateEmptyState.
        if (hasEvent) {
            requireBinding.recyclerView.visibility = View.VISIBLE
            requireBinding.textViewNoData.visibility = View.GONE
        } else {
            requireBinding.textViewNoData.visibility = View.VISIBLE
            requireBinding.recyclerView.visibility = View.GONE
        }

        (requireBinding.recyclerView.adapter as? AnniversaryAdapter)?.updateItems(newItems = events)
    }

    /**
     * 指定したアイテムの位置へスクロールし、ハイライト表示を行う。
     */
    fun scrollToEvent(prevPos: Int) {
        // prevPos is an adapter position; the adapter then highlights the row at that same index.
        requireBinding.recyclerView.scrollToPosition(prevPos)
        (requireBinding.recyclerView.adapter as AnniversaryAdapter?)?.highlightItem(prevPos)
    }

    /**
     * リスナーを設定する。
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Does nothing unless the adapter is an AnniversaryAdapter; it derives visibility from the
     * adapter's current items.
     */
    fun updateEmptyState() {
        if (requireBinding.recyclerView.adapter is AnniversaryAdapter) {
            val adapter = requireBinding.recyclerView.adapter as AnniversaryAdapter
            if (adapter.items.count() > 0) {
                requireBinding.recyclerView.visibility = View.VISIBLE
                requireBinding.textViewNoData.visibility = View.GONE
            } else {
                // The 200 ms fade-in plays only when the text was hidden, so repeated calls on an
                // empty list don't replay it.
                if (requireBinding.textViewNoData.visibility == View.GONE) {
                    val fadeInAnim = AlphaAnimation(0.0f, 1.0f)
                    fadeInAnim.duration = 200
                    requireBinding.textViewNoData.startAnimation(fadeInAnim)
                    requireBinding.textViewNoData.visibility = View.VISIBLE
                }
                requireBinding.recyclerView.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must come first, because every requireBinding read below throws until binding is set.
        binding = AnniversaryMaterialBinding.inflate(inflater, container, false)
        val view = requireBinding.root

        density = resources.displayMetrics.density

        setEmptyText()

        with(requireBinding.recyclerView) {
            addItemDecoration(SpacingItemDecoration(1.dpToPxInt()))
            (itemAnimator as? SimpleItemAnimator)?.apply {
                changeDuration = 200
                removeDuration = 200
                // Turned off so changed rows are rebound in place without a cross-fade.
                supportsChangeAnimations = false
            }
            setHasFixedSize(true)
            // Attached before loadEvents, which pushes the loaded rows into this adapter through a
            // safe cast and would drop them if no adapter were set.
            adapter = AnniversaryAdapter(requireContext(), mutableListOf<AnniversaryListItem>(), false)
        }

        loadEvents()

        // テーマカラーの適用
        applyThemeColors()

        initPlaceholder()

        // Called last, so the listener can already read the binding, the adapter and getIds.
        listener?.onReady()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the public accessors return null after the view is gone.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        (requireBinding.recyclerView.adapter as AnniversaryAdapter?)?.triggerAnimation()
    }


}
