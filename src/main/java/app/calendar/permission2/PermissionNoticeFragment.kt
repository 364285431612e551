/*
 * Shows a notice that calendar access is unavailable, with a link that opens the app's settings.
 * onViewCreated formats the message with the permission names as arguments, tints the link for the
 * current theme, and wires its click to the intent from createAppSettingsIntent.
 */
package app.calendar.permission2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.binding.CannotAccessGoogleCalendarBinding
import app.calendar3.createAppSettingsIntent
import app.calendar3.getWidgetThemeFromPrefs
import my.Frank.R

class PermissionNoticeFragment : Fragment () {
    private var binding: CannotAccessGoogleCalendarBinding? = null

    /**
     * Non-null only between onCreateView and onDestroy; reading it outside that window throws.
     */
    private val b get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CannotAccessGoogleCalendarBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.root.visibility = View.VISIBLE
        // Both format arguments are themselves string resources, so the whole message follows the
        // device language.
        b.textViewCannotAccessGoogleCalendarContent.text = resources
            .getString(R.string.cannot_access_google_calendar_content,
                resources.getString(R.string.permission),
                resources.getString(R.string.permission_name_calendar)
            )
        applyTitleColor()

        b.textViewGoToAppSetting.setOnClickListener(this::onSettingsClicked)
    }

    private fun onSettingsClicked(view: View){
        val ctx = requireContext()
        startActivity(createAppSettingsIntent(ctx))
    }

    private fun applyTitleColor(){
        val ctx = requireContext()
        val theme = getWidgetThemeFromPrefs(ctx)
        // Only theme 1 recolors the settings link with the primary color; other themes keep the
        // layout's color.
        if (theme == 1){
            val primaryColor = ResourcesCompat.getColor(resources, R.color.primary, null)
            b.textViewGoToAppSetting.setTextColor(primaryColor)
        }
    }
}
