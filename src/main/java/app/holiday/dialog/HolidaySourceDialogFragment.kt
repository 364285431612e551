/*
 * Builds a full-window alert dialog with a two-tab pager of holiday lists: countries and
 * religions. The pages come from TabPagerAdapter. Tapping a row passes the chosen HolidayInfo to
 * the parent fragment when that fragment is a HolidayInfoListener, then closes the dialog. The
 * theme value from preferences picks the dialog style and the colors of the tabs, their icons and
 * the divider.
 */
package app.holiday.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.HolidaySelectorBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.inputform.FadePageTransformer
import com.google.android.material.tabs.TabLayoutMediator
import my.Frank.R

class HolidaySourceDialogFragment : DialogFragment() {

    /**
     * Stretches the window to fill the screen each time the fragment starts, once the dialog from
     * onCreateDialog exists.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    @SuppressLint("UseGetLayoutInflater")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = HolidaySelectorBinding.inflate(layoutInflater)

        // A theme value of 0 gives the dark device-default alert style and any other value gives
        // the light one. The negative button has no listener, so it only closes the dialog.
        val dialog = AlertDialog
            .Builder(
                requireContext(),
                if(getWidgetThemeFromPrefs(requireContext()) == 0) android.R.style.Theme_DeviceDefault_Dialog_Alert else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
            )
            .setTitle(resources.getString(R.string.select_national_religion_holiday))
            .setView(binding.root)
            .setNegativeButton(R.string.cancel, null)
            .create()



        dialog.window?.apply {
            setGravity(Gravity.CENTER)
        }

        // AlertDialog creates its buttons only when it is shown, so the cancel text color is set
        // in the show listener and not right after create.
        dialog.setOnShowListener { di ->
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(
                R.color.dayListWeekDaysWeekDay,null))
        }

        // If there is no parent fragment, or it is not a HolidayInfoListener, the as? cast yields
        // null and the choice is dropped. The dialog still dismisses.
        val pagerAdapter = TabPagerAdapter(
            requireContext()
        ) { item ->
            (parentFragment as? HolidayInfoListener)?.onHolidayInfoChanged(item)
            dismiss()
        }

        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.setPageTransformer(FadePageTransformer())
        // This must run after the adapter is set, because TabLayoutMediator needs an adapter when
        // it attaches. Positions 0 and 1 match the two pages TabPagerAdapter reports.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            when(position) {
                0 -> {
                    tab.text = resources.getString(R.string.country)
                    tab.setIcon(R.drawable.globe2)
                }
                1 -> {
                    tab.text = resources.getString(R.string.religion)
                    tab.setIcon(R.drawable.ankh)
                }
            }

        }.attach()

        val context = requireContext()

        val splitBackgroundColor: Int
        val unselectedTextColor: Int
        val selectedTextColor: Int
        val iconSelectedTint: Int
        val iconUnselectedTint: Int

        // This branch tests for 1, while the dialog style above tests for 0. A value of 1 gets the
        // first palette and every other value gets the second.
        if(getWidgetThemeFromPrefs(context) == 1) {
            splitBackgroundColor = Color.parseColor("#e6e6e6")
            selectedTextColor = Color.parseColor("#101010")
            unselectedTextColor = Color.parseColor("#656565")
            iconSelectedTint = resources.getColor(R.color.primary,null)
            iconUnselectedTint = Color.parseColor("#656565")
        } else {
            splitBackgroundColor = Color.parseColor("#4c4c4c")
            selectedTextColor = Color.parseColor("#f0f0f0")
            unselectedTextColor = Color.parseColor("#a8a8a8")
            iconSelectedTint = resources.getColor(R.color.colorHighlightActive, null)
            iconUnselectedTint = Color.parseColor("#a8a8a8")
        }

        binding.tabLayoutAndViewPagerSplit.setBackgroundColor(splitBackgroundColor)

        // Set the text colors for unselected and selected tabs
        binding.tabLayout.setTabTextColors(unselectedTextColor, selectedTextColor)

        // States are matched in order, so a selected tab takes the first tint and any other tab
        // takes the second.
        val stateList = ColorStateList(
            arrayOf(
            intArrayOf(android.R.attr.state_selected),      // state selected = selected
            intArrayOf(-android.R.attr.state_selected)     // state selected = unselected
            ),
            intArrayOf(iconSelectedTint, iconUnselectedTint)     // states match with colors
        )


        binding.tabLayout.tabIconTint = stateList
        binding.tabLayout.setSelectedTabIndicatorColor(iconSelectedTint)


        return dialog
    }

}
