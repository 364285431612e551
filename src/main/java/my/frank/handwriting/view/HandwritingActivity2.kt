/*
 * Shows a drawing screen and hands the finished drawing back to the calling activity as a PNG file
 * Uri. onCreate sets the layout and wires three icons. Back closes the screen with no result. The
 * pen icon opens a tool popup above itself. OK renders the handwriting view into a bitmap, writes
 * it to app storage and finishes with RESULT_OK. The popup's slider and icons push width and color
 * straight into the handwriting view.
 */
package my.frank.handwriting.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.binding.HandwritingFormBinding
import app.binding.PenToolBinding
import my.frank.BaseCalendarActivity
import java.io.File
import app.attendee.AttendeeInputHistoryRepository

class HandwritingActivity2 : BaseCalendarActivity() {
    /**
     * Inflated on first access, which is the setContentView call in onCreate; showPopup declares a
     * local binding with the same name, so it reaches this one through this.binding.
     */
    private val binding by lazy {
        HandwritingFormBinding.inflate(this.layoutInflater)
    }

    private val helper by lazy {
        AttendeeInputHistoryRepository(this)
    }


    /**
     * No result is set, so the caller receives the default RESULT_CANCELED with no data.
     */
    private fun HandwritingActivity2.onCloseClicked(view: View) {
        finish()
    }

    private fun HandwritingActivity2.showPopup(view: View) {
        // A new tool panel is inflated on every tap, and no code sets the slider to the pen's
        // current width.
        val binding = PenToolBinding.inflate(this.layoutInflater)

        // The slider sets the width of the next strokes and of the preview line; the two icons
        // pick an opaque black pen or a see-through yellow highlighter.
        binding.sliderPenWidth.addOnChangeListener { _, value, _ ->
            binding.penPreviewView.setThickness(value)
            this.binding.handwritingView.setPenWidth(value)
        }
        binding.imageViewPen.setOnClickListener { this.binding.handwritingView.setPenColor(Color.BLACK) }
        binding.imageViewHighlighter.setOnClickListener { this.binding.handwritingView.setPenColor(HIGHLIGHTER_COLOR) }

        // 팝업 윈도우 생성 (포커스 가능)
        val popupWindow = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.MATCH_PARENT,      // 가로 길이 전체
            ViewGroup.LayoutParams.WRAP_CONTENT,      // 높이 자동
            true
        )

        // 측정
        val spec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Measured with UNSPECIFIED in both directions because the popup is not shown yet, so
        // measuredWidth is the content's natural width rather than the MATCH_PARENT width.
        popupWindow.contentView.measure(spec, spec)
        val popupWidth = popupWindow.contentView.measuredWidth
        val popupHeight = popupWindow.contentView.measuredHeight

        // 위치 계산
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        // Centres the popup over the tapped icon and puts its bottom edge at the icon's top; for
        // example, an icon at screen x 100 and width 40 with a popup 200 wide gives x = 100 + 20 -
        // 100 = 20.
        val x = location[0] + (view.width / 2) - (popupWidth / 2)
        val y = location[1] - popupHeight

        // 팝업 위치 설정
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Saves what is drawn as a PNG under files/handwriting and returns its file Uri to the caller
     * as the result data.
     */
    private fun HandwritingActivity2.onOkClicked(view: View) {
        val handwritingView = binding.handwritingView
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(handwritingView.width, handwritingView.height, Bitmap.Config.ARGB_8888)
        // draw() paints the background and every saved stroke, plus any stroke still in progress.
        handwritingView.draw(Canvas(bitmap))
        // The millisecond timestamp gives each save its own file name, and mkdirs creates the
        // folder on the first save.
        val file = File(File(filesDir, "handwriting").apply { mkdirs() }, "handwriting_${System.currentTimeMillis()}.png")
        // use closes the stream even if compress throws; PNG is lossless, so the quality value of
        // 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        binding.imageViewBack.setOnClickListener {
            onCloseClicked(it)
        }

        binding.imageViewPen.setOnClickListener {
            showPopup(it)
        }

        binding.imageViewOk.setOnClickListener {
            onOkClicked(it)
        }
    }

    companion object {
        /**
         * The alpha byte 0x80 is 128 of 255, so highlighter strokes are about half opaque and let
         * earlier strokes show through.
         */
        private const val HIGHLIGHTER_COLOR = 0x80FFEB3B.toInt()
    }

}
