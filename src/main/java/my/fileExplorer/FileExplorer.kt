/*
 * Builds an import screen's frame: an action bar with a custom header layout, a list with a
 * vertical linear layout, and a bottom bar with an OK button and a close image, colored by the
 * widget theme setting. onCreate runs the setup in a fixed order and uses the lazily inflated
 * binding throughout. settings and density must be assigned before updateThemeColors runs, because
 * it dereferences settings with !! and scales elevations by density. The OK button starts disabled
 * and dimmed, and updateButtonAlpha is public so callers can brighten it.
 */
package my.fileExplorer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.binding.FileExplorerBinding
import my.Frank.R
import my.frank.BaseCalendarActivity

open class FileExplorer : BaseCalendarActivity(),View.OnClickListener {

    companion object{
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate; every later use
     * shares this one instance.
     */
    val binding: FileExplorerBinding by lazy{
        FileExplorerBinding.inflate(layoutInflater);
    };
    var titleText:String?=null;
    var subtitleText:String?=null;
    /**
     * Returns null when there is no action bar or no custom view yet; after setupActionBar it
     * finds the title inside the inflated header.
     */
    protected fun getTitleView(): TextView? {

        supportActionBar?.customView?.let {currentCustomActionBarView->
            // カスタムヘッダービュー内のTextViewを取得
            return currentCustomActionBarView.findViewById<TextView>(R.id.textViewTitle);
        }
        return null;
    }
    protected fun getSubtitleView(): TextView? {

        supportActionBar?.customView?.let {currentCustomActionBarView->
            // カスタムヘッダービュー内のTextViewを取得
            return currentCustomActionBarView.findViewById<TextView>(R.id.textViewSubtitle);
        }
        return null;
    }
    var currentPath:String?=null;
    var selectedPath:String?=null;
    /**
     * Assigned only in onCreate; other code can read it but not replace it.
     */
    var presenter:DateTextFormatter?=null
        private set;
    private var settings:WidgetColorScheme?=null;
    /**
     * Screen density in pixels per dp, set in onCreate; elevations multiply dp values by it, e.g.
     * 4 dp at density 2.0 gives 8 px.
     */
    private var density:Float=0F;
    private fun updateThemeColors(){
        // Theme 1 gets the light colors; every other value gets the dark set, which also tints the
        // close image white.
        if(settings!!.widgetTheme==1){
            binding.rootLayout.setBackgroundColor(Color.parseColor("#f4f4f4"))
            binding.bottomBar.setBackgroundColor(Color.parseColor("#ffffff"))
            // Index 2 of compoundDrawables is the right-side drawable, so the OK button needs one
            // set in its layout.
            binding.okButton.compoundDrawables[2].setTint(
                ResourcesCompat.getColor(resources,R.color.primary,null)
            )
            supportActionBar?.elevation = 2  * density
        }else{

            binding.bottomBar.setBackgroundColor(Color.parseColor("#303030"))
            binding.closeImage.setColorFilter(Color.WHITE);
            binding.okButton.setTextColor(Color.parseColor("#3b5998"))
            binding.okButton.compoundDrawables[2].setTint(
                Color.parseColor("#3b5998")

            )
            supportActionBar?.elevation = 4 * density;
        }
        binding.bottomBar.elevation=4 * density;
        // Ends with the OK button dimmed, matching its disabled start.
        updateButtonAlpha(false);
    }

    private fun setClickListeners() {
        binding.okButton.setOnClickListener(this)
        binding.closeImage.setOnClickListener(this)

    }
    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts disabled; updateButtonAlpha only changes transparency and never changes this
        // flag.
        binding.okButton.isEnabled=false;

    }
    private fun setupActionBar(){
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true);
            setDisplayUseLogoEnabled(true);
            setLogo(R.drawable.minibooksicon)
            setDisplayShowCustomEnabled(true)
            // This second call overrides the earlier true, so the default title is hidden and the
            // logo and custom header show.
            setDisplayShowTitleEnabled(false)
            // カスタムActionBarを適用
            customView = LayoutInflater.from(this@FileExplorer).inflate(R.layout.file_explorer_header,null);
            getTitleView()?.setText(resources.getString(R.string.Import));
        }
    }
    /**
     * Checked gives full opacity to the icon (255) and button (1.0); unchecked gives the icon 100
     * of 255 and the button half opacity.
     */
    fun updateButtonAlpha(isChecked: Boolean) {
        val drawable = binding.okButton.compoundDrawables[2]
        if (isChecked) {
            drawable.alpha=255;
            binding.okButton.alpha=1.0f;
        } else {
            drawable.alpha=100;
            binding.okButton.alpha=0.5f;
        }
    }
    override fun onClick(v: View) {
        // Only a view with this id closes the screen; clicks from the OK button reach here but
        // trigger nothing.
        if(v.id==R.id.imageViewClose){
            finish();
        }
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        presenter=DateTextFormatter(this);
        presenter!!.applyActionBarTheme()
        setContentView(binding.rootLayout);

        // settings and density must be set before updateThemeColors, and setupActionBar must run
        // before anything that calls getTitleView.
        settings= WidgetColorScheme(this);
        density = resources.displayMetrics.density;
        setupActionBar();
        // RecyclerView用準備
        setupRecyclerView()
        // クリックリスナーの割り当て
        setClickListeners()
        // Viewたちの色変更
        updateThemeColors();

    }
}
