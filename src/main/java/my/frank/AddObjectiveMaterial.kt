package my.frank

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import ad.AttendeeInputHistoryRepository

import app.calendar3.AdManager
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.refreshWidgetsIfFlagged
import app.inputform.ColoredSpinnerAdapter
import app.tooltip.ViewUtils

import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import com.rey.material.app.SimpleDialog

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.model.ListItemObjective
import my.widget.MaterialSpinner

import java.util.Calendar

/** 목표를 등록 및 편집하는 기능을 가지고 있는 액티비티 */
class AddObjectiveMaterial : BaseCalendarActivity(), View.OnClickListener {
    private lateinit var helper: DateTextFormatter // 헬퍼 객체

    private var selectionStart: Int = 0 // 커서의 위치 시작
    private var normalTextColor: Int = 0 // 글꼴 색상
    private var lastLayoutWidth: Int = 0 // 마지막 레이아웃 폭

    private var originalText: String = "" // 원래의 내용을 저장할 변수
    private var originalPriorityIndex = 0 // 원래의 우선순위 위치를 저장할 변수
    private var originalChecked = false // 원래의 달성 여부를 저장할 변수

    private var isAddMode = false // 추가 모드 여부

    // 레이아웃 관련 속성들 선언
    private lateinit var rootLayout: LinearLayout // 최상위 레이아웃
    private lateinit var contentsLayout: LinearLayout // 내용이 있는 레이아웃
    private lateinit var priorityLayout: LinearLayout // 우선순위가 있는 레이아웃
    private lateinit var bottomBarLayout: LinearLayout // 하단 바 레이아웃
    private lateinit var adsLayout: LinearLayout // 광고가 있는 레이아웃

    // 레이아웃 내 위젯 관련 속성들 선언
    private lateinit var contentsEditText: EditText // 내용 명세 에디트 텍스트
    private lateinit var prioritySpinner: MaterialSpinner // 우선순위 스피너
    private lateinit var titleView: TextView // 제목
    private lateinit var closeImage: ImageView // 닫기 버튼


    private lateinit var voiceButton: ImageButton // 음성 입력 버튼
    private lateinit var contentsImage: ImageView // 내용 명세 이미지뷰
    private lateinit var priorityImage: ImageView // 우선순위 이미지뷰

    private lateinit var themeColors: WidgetColorScheme // 테마 색상

    companion object

    /**
     * 음성 인식 결과를 처리하기 위한 ActivityResultLauncher
     */
    @SuppressLint("SetTextI18n")
    private val speechLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            /* 음성 인식 결과를 처리하여 내용 에디트텍스트에 반영하는 코드 */
            if (result.resultCode == RESULT_OK) {
                /* 음성 인식 결과를 받아서 처리 */
                val resultList: ArrayList<String>? =
                    result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val result: String? = resultList?.firstOrNull()

                // The recognized text goes in at the saved cursor position. For example, "abcd"
                // with the cursor at 2 and the result "xy" gives "abxycd", and the cursor moves to
                // 2 + 2 = 4. The first entry of the result list is treated as the best match. An
                // empty or missing list changes nothing.
                if (result != null) {
                    contentsEditText.setText(
                        StringBuilder()
                            .append(contentsEditText.getText().toString().substring(0, selectionStart))
                            .append(result)
                            .append(contentsEditText.getText().toString().substring(selectionStart))
                            .toString()
                    )
                    contentsEditText.setSelection(selectionStart + result.length)
                }
            }
        }


    /* 중요항목을 추가하는 데 필요한 몇 가지 변수를 설정한다 */
    private fun setupAddMode() {
        titleView.text = resources.getString(R.string.add_objective) // 중요항목 추가
        // 설정에 따라 소프트 키보드를 보이거나 숨긴다.
        if (getAutoPopupAddOrSearch() == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    /**
     * 중요항목을 편집을 마치고 목록 보기로 돌아가는 통로
     */
    private fun finishWithResult() {
        BaseCalendarActivity.backPressed = true
        // itemAdded becomes true only on the add path of saveObjective. Without an add, the caller
        // receives RESULT_CANCELED. After an add, the RESULT_OK set there is kept.
        if (!BaseCalendarActivity.resultOk) setResult(RESULT_CANCELED, intent) // 추가된 항목이 없으면 취소 결과를 전달
        finish()
    }

    // 닫기 요청 시 변경 사항이 있으면 저장 여부를 묻는다.
    private fun onCloseRequested() {
        // 1. 사용자가 작업 도중에 에디트텍스트나 스피너에 수정했는지 확인
        if (hasUnsavedChanges()) {
            val builder = object : SimpleDialog.Builder(themeColors.simpleDialogStyle) {
                override fun onNegativeActionClicked(fragment: DialogFragment) {
                    finishWithResult()
                    // The activity is finished before the dialog's own handling runs. The same
                    // order is used for the positive button.
                    super.onNegativeActionClicked(fragment)
                }

                override fun onPositiveActionClicked(fragment: DialogFragment) {
                    // In edit mode saveObjective already calls finish itself. In add mode only
                    // finishWithResult ends the screen.
                    saveObjective()
                    finishWithResult()
                    super.onPositiveActionClicked(fragment)
                }

                override fun onBuildDone(dialog: Dialog) {
                    // 별도 설정 없음
                }
            }
            builder.message(resources.getString(R.string.confirm_save)) // "저장 하시겠습니까?"
                .positiveAction(resources.getString(R.string.yes)) // "예"
                .negativeAction(resources.getString(R.string.no)) // "아니오"
            DialogFragment.newInstance(builder).show(supportFragmentManager, null)
        } else {
            // 2. 수정 사항이 없으면 저장하지 않고 종료한다.
            finishWithResult() // 결과를 전달하고 종료한다.
        }
    }

    /**
     * Only the text and the priority position are compared. The achieved flag is not editable
     * here, so it is never a reason to ask.
     */
    private fun hasUnsavedChanges(): Boolean {
        return originalText != contentsEditText.getText().toString()
                || originalPriorityIndex != prioritySpinner.getSelectedItemPosition()
    }

    /* 중요항목을 편집하는 데 필요한 몇 가지 변수를 설정한다 */
    private fun setupEditMode() {
        // 제목 설정
        titleView.text = resources.getString(R.string.edit_objective) // 중요항목 편집

        // 해당 중요항목 가져오기
        val db = CalendarDatabase.getInstance(this)
        // A missing "purposeId" extra falls back to 0. The same key and default are used again
        // when saving.
        @SuppressLint("Recycle") val cursor = db?.getPurposeById(intent.getIntExtra("purposeId", 0))

        // 해당 중요항목 읽기
        if (cursor != null) {
            // 일치하는 아이템이 있는 경우
            if (cursor.count > 0) {
                contentsEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("text"))) // 내용
                val rank: String =
                    cursor.getString(cursor.getColumnIndexOrThrow("rank")) // 우선순위
                selectPriorityFromRank(rank) // 우선순위 스피너에 표시하기
                originalChecked =
                    cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1 // 달성여부
            }
            // 커서를 닫는다.
            cursor.close()
        }

        // 커서의 위치를 가장 마지막으로 하고 설정에 따라 소프트 키보드를 보이거나 숨긴다.
        contentsEditText.setSelection(contentsEditText.getText().toString().length)
        if (getAutoPopupEdit() == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }


    /* 중요항목을 등록한다 */
    private fun saveObjective() {
        // 현재 날짜를 가져온다.
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]

        // 기록하기 위해서 추가 중요항목인 경우와 수정된 중요 항목인 경우를 구분한다
        if (intent.getStringExtra("addOrModify") == "add") {
            // 추가 중요항목을 세팅한다
            val appointedDate = DateTextFormatter(this).formatIsoDate(year, month, day)
            val db = CalendarDatabase.getInstance(this)
            db?.insertPurpose(
                contentsEditText.getText().toString(),
                prioritySpinner.adapter.getItem(prioritySpinner.getSelectedItemPosition())
                    .toString(),
                appointedDate,
                false, 0, null, this.getSharedPreferences("preference", MODE_PRIVATE)
                    .getString("driveAccountName", null),
                0L, 0
            )

            // This flag keeps a later close from replacing the earlier RESULT_OK with
            // RESULT_CANCELED.
            BaseCalendarActivity.resultOk = true

            setResult(RESULT_OK, intent) // 결과를 설정한다
            Toast.makeText(
                this,
                resources.getString(R.string.objective_has_been_added),
                Toast.LENGTH_SHORT
            ).show()

        }

        // 수정된 중요 항목인 경우
        else {
            val editObjectiveOrder = intent.getIntExtra("purposeId", 0)
            val editContentString = contentsEditText.getText().toString()
            val editRankString = prioritySpinner.adapter.getItem(prioritySpinner.getSelectedItemPosition()).toString()
            // The returned item carries today's date. The database update below receives only the
            // id, text and rank.
            val editAppointedDate = helper.formatIsoDate(year, month, day)

            // 데이터 베이스에 기록한다.
            val db = CalendarDatabase.getInstance(this)
            db?.updatePurpose(editObjectiveOrder, editContentString, editRankString)

            // 편집된 아이템을 결과로 전달한다.
            val editCelebratedDate = helper.formatDateString(editAppointedDate)
            // originalChecked is passed through unchanged, because this screen never changes the
            // achieved flag.
            val editAnniversariesHolder = ListItemObjective(editObjectiveOrder, editRankString, editContentString, editAppointedDate, editCelebratedDate, originalChecked)
            intent.putExtra("addOrEditedItems", editAnniversariesHolder)

            BaseCalendarActivity.backPressed = true

            setResult(RESULT_OK, intent) // 결과를 설정한다
            Toast.makeText(
                this,
                resources.getString(R.string.objective_editing_has_been_completed),
                Toast.LENGTH_SHORT
            ).show()

            // 소프트 키보드가 있으면 없애는 것이 필요
            if (getCurrentFocus() != null) {
                helper.hideKeyboard(this)
            }

            finish()
        }
    }

    private fun applyTheme() {
        // 테마 설정
        if (this.getSharedPreferences("preference", MODE_PRIVATE)
                .getInt("widgetTheme", 1) == 1) {
            // 내용 이미지와 우선순위 이미지의 색상을 바꾼다.
            contentsImage.setColorFilter(
                themeColors.iconColor,
                PorterDuff.Mode.MULTIPLY
            ) // 내용 이미지뷰
            priorityImage.setColorFilter(
                themeColors.iconColor,
                PorterDuff.Mode.MULTIPLY
            ) // 우선순위 이미지뷰

            // 글꼴 색상 설정
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText, null)

            adsLayout.setBackgroundResource(themeColors.boxDrawable)
        }

        // 다크 테마인 경우
        else {
            bottomBarLayout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary_black, null)) // 하단 바 버튼을 다크 테마로 전환
            prioritySpinner.setLabelTextColor(
                ResourcesCompat.getColor(resources, R.color.label_dark, null)
            ) // 우선순위 스피너의 라벨을 다크 테마로 전환

            // 글꼴 색상 설정
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)

            // 음성 이미지를 다크 테마로 전환
            voiceButton.setImageResource(R.drawable.mic_dark)

            contentsEditText.setTextColor(ResourcesCompat.getColor(resources, R.color.normalText_dark, null)) // 내용 텍스트 색상 변경
        }

        // 최상위 레이아웃 배경색 설정
        rootLayout.setBackgroundColor(themeColors.backgroundColor)

        // 레이아웃들의 테마 설정
        contentsLayout.setBackgroundResource(themeColors.boxDrawable)
        priorityLayout.setBackgroundResource(themeColors.boxDrawable)

        titleView.compoundDrawables[2]
            .setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP)
            )
    }

    private fun setupListeners() {
        // 이벤트 리스너 설정
        titleView.setOnClickListener(this) // 추가(저장) 버튼 클릭 이벤트 설정
        closeImage.setOnClickListener(this) // 닫기 이미지뷰 클릭 이벤트 설정

        // 음성 입력 버튼 클릭 이벤트 설정
        voiceButton.setOnClickListener { view: View -> this.startVoiceInput(view) }

        // 광고 설정
        if (AttendeeInputHistoryRepository(this).isAdRemoved()) {
            // When ads are removed, the layout listener is never added, so refreshAds never runs.
            hideAds()
        } else {
            // 레이아웃이 변경될 때마다 호출되는 이벤트 리스너 설정
            rootLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(OnGlobalLayoutListener { this.refreshAds() })
        }
    }

    private fun hideAds() {
        adsLayout.setVisibility(View.GONE)
    }

    private fun startVoiceInput(view: View?) {
        // 음성인식을 시작하도록 구현한다.
        selectionStart = contentsEditText.getSelectionStart()
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)

        intent.putExtra(
            RecognizerIntent.EXTRA_PROMPT,
            getResources().getString(R.string.input_objective_contents)
        )


        // launch throws ActivityNotFoundException when no app can handle speech recognition. In
        // that case a store page is opened instead.
        try {
            speechLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // 음성 인식을 지원하는 앱이 없을 때 설치 페이지로 이동
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")
                )
            )
        }
    }

    // 레이아웃 변경을 감지하여 광고를 새로고침하는 메서드
    private fun refreshAds() {
        // 최상위 레이아웃의 폭이 바뀌었는지 확인한다.
        val newLayoutWidth: Int = rootLayout.width

        // 변경되었을 경우 광고를 다시 불러온다.
        if (lastLayoutWidth != newLayoutWidth) {
            // 마지막 폭 업데이트
            lastLayoutWidth = newLayoutWidth
            // Old ad views are removed first, so repeated loads do not stack inside adsLayout.
            adsLayout.removeAllViews()
            AdManager(this).loadNativeAd(adsLayout)
        }
    }

    private fun prepareLayout() {}

    /* 레이아웃에 배치되어 있는 뷰 ID를 가져다 변수와 연결 시켜준다 */
    private fun findViews() {
        // 레이아웃 관련 변수 연결 함수
        rootLayout = findViewById(R.id.linearLayoutRoot) // 최상위 레이아웃 연결
        contentsLayout =
            findViewById(R.id.linearLayoutContents) // 내용이 있는 레이아웃 연결
        priorityLayout =
            findViewById(R.id.linearLayoutPriority) // 우선순위가 있는 레이아웃 연결
        bottomBarLayout = findViewById(R.id.linearLayoutBottomBar) // 하단 바 레이아웃 연결
        adsLayout = findViewById(R.id.linearLayoutAds) // 광고가 있는 레이아웃 연결

        // 내용 및 우선순위 관련 변수 연결
        contentsEditText = findViewById(R.id.editTextContents) // 내용 에디트 텍스트 연결
        prioritySpinner = findViewById(R.id.spinnerPriority) // 우선순위 스피너 연결
        titleView = findViewById(R.id.textViewAdd) // 제목 연결
        closeImage = findViewById(R.id.imageViewClose) // 닫기 이미지뷰 연결
        voiceButton = findViewById(R.id.ImageButtonVoice) // 음성 입력 버튼 연결

        // 왼쪽 파트 이미지 연결
        contentsImage = findViewById(R.id.imageViewContents) // 내용 이미지뷰 연결
        priorityImage = findViewById(R.id.imageViewPriority) // 우선순위 이미지뷰 연결
    }

    /* 우선순위 스피너 설정 */
    private fun setupPrioritySpinner() {
        // 우선순위 스피너 데이터 설정 ("", "A" ~ "E")
        val priorityList = Array(6) { "" }
        priorityList[0] = ""
        for (i in 1..5) {
            // Position i holds the character with code i + 64, so 1 gives "A" and 5 gives "E".
            // Position 0 stays "" and means no priority. The rank saved to the database is this
            // label text, which selectPriorityFromRank turns back into a position.
            priorityList[i] =
                "%c".format((i + 64).toChar())
        }
        // normalTextColor is set in applyTheme, so applyTheme must run before this adapter is
        // built. Otherwise the adapter gets 0 as its text color.
        val adapter: ColoredSpinnerAdapter = ColoredSpinnerAdapter(
            this,
            android.R.layout.simple_spinner_item,
            priorityList,
            normalTextColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        prioritySpinner.setAdapter(adapter)

        // 추가 모드와 편집 모드에 따라 화면을 설정한다.
        // 편집 모드인 경우 해당 중요항목을 가져와서 표시한다.
        if (isAddMode) {
            setupAddMode()
        } else {
            setupEditMode()
        }

        // 이 후 변경 사항이 생겼는지 검사하기 위해서 값을 저장한다.
        originalText = contentsEditText.text.toString()
        originalPriorityIndex = prioritySpinner.selectedItemPosition

        // This stops the keyboard from taking over the whole screen with its own editor, for
        // example in landscape.
        contentsEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI) // no extract UI
    }

    /* 우선순위 값을 받아서 우선순위 스피너에 값을 설정 */
    private fun selectPriorityFromRank(rank: String) {
        if (rank != "") {
            // The spinner stores 'A' to 'E' at positions 1 to 5, and 'A' is code 65, so
            // subtracting 64 gives the position ("C" becomes 3). Only the first byte is read. An
            // empty rank leaves the spinner at position 0, the blank entry.
            prioritySpinner.setSelection(rank.toByteArray()[0] - 64) // 'A'가 1번 위치
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // This path applies the same cursor insertion as speechLauncher, but only to results that
        // arrive here with request code 0.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // 음성 인식 결과를 받아서 처리
            val resultList = intent?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val result = resultList?.firstOrNull()

            if (result != null) {
                val textBeforeCursor = contentsEditText.text.toString().substring(0, selectionStart)
                val textAfterCursor = contentsEditText.text.toString().substring(selectionStart)
                contentsEditText
                    .setText("%s%s%s".format(textBeforeCursor, result, textAfterCursor))
                contentsEditText.setSelection(selectionStart + result.length)
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onClick(view: View) {
        val id = view.id
        // 닫기 아이콘 클릭 시
        if (id == R.id.imageViewClose) {
            onCloseRequested()
        }
        // 추가 또는 편집 버튼 클릭 시
        else if (id == R.id.textViewAdd) {
            saveObjective()

            // In add mode the screen stays open after saving so more items can be entered.
            // Clearing the fields lets the close check compare against the values captured at
            // startup.
            if (intent.getStringExtra("addOrModify") == "add") {
                // 추가 후에도 화면이 유지되므로 입력값을 초기화한다.
                contentsEditText.setText("")
                prioritySpinner.setSelection(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        helper = DateTextFormatter(this)
        // helper.applyDefaultTheme is called before super.onCreate and before the layout is set.
        helper.applyDefaultTheme()
        super.onCreate(savedInstanceState)

        val actionBar = supportActionBar
        actionBar?.hide()
        setContentView(R.layout.add_purpose_material)

        themeColors = WidgetColorScheme(this)

        // This must be set before setupPrioritySpinner, which reads it to choose between
        // setupAddMode and setupEditMode.
        isAddMode = getIntent().getStringExtra("addOrModify") == "add"

        // 레이아웃 및 위젯 초기화
        findViews()

        prepareLayout()

        // 테마 설정
        applyTheme()

        // 우선순위 스피너 설정
        setupPrioritySpinner()

        // 이벤트 리스너 설정
        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 앱 위젯에서 실행된 경우
        val wizStartMode = getIntent().getBooleanExtra("fromAppWidget", false)
        // When the screen was opened from an app widget, the widgets are refreshed as it is
        // destroyed so they show the edited items.
        if (wizStartMode) {
            refreshWidgetsIfFlagged(this)
            ViewUtils.unbindDrawables(getWindow().getDecorView())
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is routed through the same unsaved-changes prompt as the close icon. Every
        // other key returns false without being passed to super.
        if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onCloseRequested()
            return true
        }
        return false
    }
}
