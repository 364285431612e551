/*
 * Base activity for a file-picking screen. It inflates the view binding, sets up the action bar
 * with a custom header titled by the Import string, and starts with the OK button disabled and
 * dimmed. It then applies one of two colour schemes chosen by the widget theme. It holds the root,
 * backup, current and selected paths as shared state that subclasses read and update while
 * browsing. In onCreate the superclass call runs first, then the presenter's action bar theme,
 * then the content view; after that the toolbar, button state, listeners and theme are set in that
 * order.
 */
package my.frank.fileExplorer.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme

import app.binding.FileExplorerBinding

import my.Frank.R
import my.frank.BaseCalendarActivity

open class FileExplorer : BaseCalendarActivity(), View.OnClickListener {

    /**
     * Paths are written and read only through the accessors at the end of the class, so subclasses
     * never touch these fields directly.
     */
    private var backupPath: String? = null
    private var rootPath: String? = null
    var currentPath: String? = null
    /**
     * Lazy, so the binding is inflated on first use in onCreate, and every later access returns
     * that same instance.
     */
    val binding: FileExplorerBinding by lazy { FileExplorerBinding.inflate(layoutInflater) }
    var selectedPath: String? = null
    private val density: Float by lazy { getDensity() }
    val presenter: DateTextFormatter by lazy { DateTextFormatter(this) }
    val viewModel: WidgetColorScheme by lazy { WidgetColorScheme(this) }

    public override fun onCreate(bundle: Bundle?) = super.onCreate(bundle).also {
        presenter.applyActionBarTheme()
        setContentView(binding.rootView)
        setupToolbar()
        disableOkButton()
        bindClickListeners()
        updateTheme()
    }

    /**
     * Updates the transparency of the OK button and its icon
     *
     * @param toogle Whether the button is shown fully opaque instead of dimmed
     */
    fun updateIconAlpha(toogle: Boolean) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the button must have a
        // drawable on that side for this cast to succeed.
        val drawable: Drawable = binding.okButton.getCompoundDrawables()[2] as Drawable
        // Opaque state sets drawable alpha 255 and view alpha 1, then returns early so the dimmed
        // values below are skipped.
        if (toogle) {
            drawable.setAlpha(255)
            binding.okButton.setAlpha(1.0f)
            return
        }
        // Dimmed state sets drawable alpha 100 out of 255 and view alpha 0.5.
        drawable.setAlpha(100)
        binding.okButton.setAlpha(0.5f)
    }

    override fun onClick(v: View) {
        if (v.getId() == R.id.imageViewClose) {
            finish()
        }
    }

    private fun setupToolbar() {
        this.E()?.let {
            it.x(true)
            it.v(true)
            it.B(R.drawable.launcher)
            it.w(true)
            it.x(false)
            it.t(LayoutInflater.from(this).inflate(R.layout.file_explorer_header, null))
            // The safe call skips the title text if the title view cannot be found.
            getTitleView()?.setText(resources.getString(R.string.Import))
        }
    }

    private fun getTitleView(): TextView? {
        return this.E()?.i()?.findViewById<TextView>(R.id.textViewTitle)
    }

    protected fun getSubtitleView(): TextView? {
        return this.E()?.i()?.findViewById<TextView>(R.id.textViewSubtitle)
    }

    private fun bindClickListeners() {
        this.binding.okButton .setOnClickListener(this)
        this.binding.closeImage.setOnClickListener(this)
    }

    private fun disableOkButton() {
        this.binding.okButton.setEnabled(false)
    }

    private fun getDensity(): Float {
        return resources.displayMetrics.density
    }

    /**
     * Theme 1 gives light backgrounds and tints the OK icon with the primary colour. Any other
     * value leaves the root background alone, darkens the bottom bar and uses a fixed blue for the
     * OK text and icon.
     */
    private fun updateTheme() {
        if (viewModel.getWidgetTheme() == 1) {
            this.binding .rootView.setBackgroundColor(Color.parseColor("#f4f4f4"))
            this.binding.bottomBar.setBackgroundColor(Color.parseColor("#ffffff"))
            this.binding.okButton.getCompoundDrawables()[2].setTint(ResourcesCompat.getColor(this.resources, R.color.primary, null))
            // The value passed on is scaled by screen density. For example, on a density-2 screen
            // this is 2 × 2 = 4.
            this.E()?.y(2.0f * density)
        } else {
            this.binding.bottomBar.setBackgroundColor(Color.parseColor("#303030"))
            this.binding.closeImage.setColorFilter(-1)
            this.binding.okButton.setTextColor(Color.parseColor("#3b5998"))
            this.binding.okButton.getCompoundDrawables()[2].setTint(Color.parseColor("#3b5998"))
            this.E()?.y(density * 4f)
        }
        // Elevation is scaled by density as well, so 4 × 2.0 gives 8 pixels on a density-2 screen.
        this.binding.bottomBar.setElevation(4.0f * density)
        // Every theme path ends in the dimmed state, which matches the OK button disabled earlier
        // in onCreate.
        this.updateIconAlpha(false)
    }

    fun setBackupPath(path: String?) {
        this.backupPath = path
    }

    fun getBackupPath(): String? {
        return backupPath
    }

    fun setRootPath(path: String?) {
        this.rootPath = path
    }

    fun getRootPath(): String? {
        return rootPath
    }
}
