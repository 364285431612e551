package my.fileExplorer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import theme.ThemeColors
import databinding.FileExplorerBinding
import my.Frank.R
import my.frank.BaseActivity
import common.ActivityDelegate

open class FileExplorer : BaseActivity(),View.OnClickListener {

    companion object{
    }

    /**
     * Inflated on first use, which is setContentView in onCreate.
     */
    val binding: FileExplorerBinding by lazy{
        FileExplorerBinding.inflate(layoutInflater);
    };
    var titleText:String?=null;
    var subtitleText:String?=null;
    /**
     * Returns null until setupActionBar has set the custom view.
     */
    protected fun getTitleView(): TextView? {

        supportActionBar?.customView?.let {currentCustomActionBarView->
            // カスタムヘッダービュー内のTextViewを取得
            val headerLabel = currentCustomActionBarView.findViewById<TextView>(R.id.textViewTitle);
            return headerLabel
        }
        return null;
    }
    protected fun getSubtitleView(): TextView? {

        supportActionBar?.customView?.let {currentCustomActionBarView->
            // カスタムヘッダービュー内のTextViewを取得
            val subHeaderLabel = currentCustomActionBarView.findViewById<TextView>(R.id.textViewSubtitle);
            return subHeaderLabel
        }
        return null;
    }
    var currentPath:String?=null;
    var selectedPath:String?=null;
    var presenter:ActivityDelegate?=null
        private set;
    private var settings:ThemeColors?=null;
    private var density:Float=0F;
    private fun updateThemeColors(){
        // Mode 1 gets the light colours; any other value gets the dark ones.
        if(settings!!.getThemeMode()==1){
            binding.layoutRoot.setBackgroundColor(Color.parseColor("#f4f4f4"))
            binding.layoutHeader.setBackgroundColor(Color.parseColor("#ffffff"))
            // Index 2 is the right drawable; the layout must define one or this call fails.
            binding.textViewImport.compoundDrawables[2].setTint(
                ResourcesCompat.getColor(resources,R.color.primary,null)
            )
            // Elevations are in dp scaled by density; at density 3, 2 dp gives 6 px.
            supportActionBar?.elevation = 2  * density
        }else{

            binding.layoutHeader.setBackgroundColor(Color.parseColor("#303030"))
            binding.imageViewClose.setColorFilter(Color.WHITE);
            binding.textViewImport.setTextColor(Color.parseColor("#3b5998"))
            binding.textViewImport.compoundDrawables[2].setTint(
                Color.parseColor("#3b5998")

            )
            supportActionBar?.elevation = 4 * density;
        }
        binding.layoutHeader.elevation=4 * density;
        // Starts dimmed, matching the import button disabled in setupRecyclerView.
        updateButtonAlpha(false);
    }

    private fun setClickListeners() {
        binding.textViewImport.setOnClickListener(this)
        binding.imageViewClose.setOnClickListener(this)

    }
    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.textViewImport.isEnabled=false;

    }
    private fun setupActionBar(){
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true);
            setDisplayUseLogoEnabled(true);
            setLogo(R.drawable.minibooksicon)
            setDisplayShowCustomEnabled(true)
            // This overrides the earlier true; the title is shown by the custom view instead.
            setDisplayShowTitleEnabled(false)
            // カスタムActionBarを適用
            customView = LayoutInflater.from(this@FileExplorer).inflate(R.layout.file_explorer_header,null);
            // getTitleView works here only because customView was set on the line above.
            getTitleView()?.setText(resources.getString(R.string.Import));
        }
    }
    fun updateButtonAlpha(isChecked: Boolean) {
        val drawable = binding.textViewImport.compoundDrawables[2]
        if (isChecked) {
            // Full opacity when checked; unchecked uses drawable alpha 100 of 255 and half-opaque
            // text.
            drawable.alpha=255;
            binding.textViewImport.alpha=1.0f;
        } else {
            drawable.alpha=100;
            binding.textViewImport.alpha=0.5f;
        }
    }
    override fun onClick(v: View) {
        // Only the close button is acted on here; other ids do nothing.
        if(v.id==R.id.imageViewClose){
            finish();
        }
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        presenter=ActivityDelegate(this);
        presenter!!.setUp()
        setContentView(binding.layoutRoot);

        // settings and density must be set before updateThemeColors, which dereferences settings
        // with !!.
        settings= ThemeColors(this);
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
