package my.frank.value

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import app.binding.AddValueBinding
import app.calendar3.AdManager
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.refreshWidgetsIfFlagged
import app.data.TextInputHistory
import app.inputform.AddFormController
import app.inputform.BlockingDialogFragment
import app.itemlist2.HistoryDialogFragment
import app.itemlist2.MemoTextListener
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.BaseAdActivity
import my.frank.model.ListItemValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * 글감 추가/수정 Activity
 *
 * 핵심 동작
 * 1) 입력/음성 입력: 직접 타이핑 또는 음성 인식으로 입력
 * 2) 입력 이력에서 문구 불러오기
 * 3) DB 저장: 추가(insertWorth) 또는 수정(updateWorth) 수행
 *    → 수정 시 날짜는 오늘 날짜로 갱신됨
 * 4) 나가기: 내용이 변경된 경우에만 저장 확인 다이얼로그를 표시
 * 5) 위젯 연동: 위젯에서 열린 경우 종료 시 위젯 갱신
 */
class AddValueMaterial : BaseAdActivity(), View.OnClickListener, MemoTextListener {

    private val dateTextFormatter by lazy { DateTextFormatter(this) }
    private val widgetColorScheme by lazy { WidgetColorScheme(this) }

    /**
     * Set once in onCreate from the "addOrModify" extra.
     */
    private var isAddMode = false             // true = 추가, false = 수정
    /**
     * 0 means no ad has been loaded yet.
     */
    private var lastAdWidth = 0               // 광고 크기 재조정 판단에 사용
    // Set once the ads' layout listener is added, so further ad states add no second one.
    private var adsLayoutListenerAdded = false

    // ViewBinding
    private val binding by lazy { AddValueBinding.inflate(layoutInflater) }

    // 입력 폼 컨트롤러
    private val addFormController by lazy {
        AddFormController(this, binding.scrollView)
    }

    // 음성 인식 결과를 받는 런처
    val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { speechActivityResult ->
        // 구글 음성인식 후 콜백
        if (speechActivityResult.resultCode == RESULT_OK) {
            // Only the first recognition candidate is used. A missing or empty result list leaves
            // the input unchanged.
            val spokenText = speechActivityResult.data
                ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.firstOrNull()
            if (spokenText != null) {
                val editText = binding.includeContentsForm.editTextInput
                // Splice the spoken text in at the cursor offset saved when the mic was tapped.
                // For example, text "abcd", selectionStart 2 and spoken "XY" give "abXYcd", with
                // the cursor left at 4.
                val before = editText.text.toString().substring(0, selectionStart)
                val after = editText.text.toString().substring(selectionStart)
                editText.setText(before + spokenText + after)
                editText.setSelection(selectionStart + spokenText.length)
            }
        }
    }

    /**
     * Written by the mic callback in setupForm just before the recognizer starts, and read later
     * by speechLauncher when the result arrives.
     */
    private var selectionStart = 0
    private var originalText : String? = null     // 화면 진입 시의 입력창 텍스트 (변경 여부 판단용)

    //-----------
    /**
     * 결과를 설정하고 화면을 종료한다.
     */
    private fun exitScreen() {
        // 키보드 내림
        dateTextFormatter.hideKeyboard(this)

        // Set on every path that leaves through exitScreen, whether saved or not.
        BaseCalendarActivity.backPressed = true

        // resultOk is set by saveValue, so the result tells the caller whether anything was saved.
        // The activity's own intent is returned so the "addOrEditedItems" extra from edit mode
        // reaches the caller.
        if (!BaseCalendarActivity.resultOk) {
            setResult(Activity.RESULT_CANCELED, intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }

        // 화면 종료
        finish()
    }

    /**
     * 내용이 수정된 경우 저장 확인 팝업을 띄우고, 아니면 바로 종료한다.
     */
    private fun confirmExit() {
        if (isModified()) {
            val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.confirm_save))
                .setPositiveButton(resources.getString(R.string.yes), { dialog, which -> saveAndExit() })
                .setNegativeButton(resources.getString(R.string.no), { dialog, id -> discardAndExit() })
                .setNeutralButton(R.string.cancel, null).show()
        } else {
            exitScreen()
        }
    }
    private fun saveAndExit() {
        // The blocking dialog is shown on the main thread before the IO save starts. It is
        // dismissed back on Main once saving returns, and the screen exits there in add mode; in
        // edit mode saveValue has already exited it.
        val blockDialogFragment = BlockingDialogFragment()
        blockDialogFragment.show(supportFragmentManager, null)

        lifecycleScope.launch(Dispatchers.IO) {
            saveValue()
            launch(Dispatchers.Main) {
                blockDialogFragment.dismiss()
                if (isAddMode) {
                    exitScreen()
                }
            }
        }
    }
    private fun discardAndExit() { exitScreen() }

    //-----------
    /**
     * 추가 모드(add) 전용.
     * - 버튼 텍스트를 "add_value"로 설정
     * - autoPopupAddOrSearch == 1: 화면 진입 시 키보드 자동 활성화
     *   그 외: 키보드 비활성 (조용히 진입)
     */
    private fun setupAddMode() {
        binding.includeBottomBar.addText.text = resources.getString(R.string.add_value)
        if (getAutoPopupAddOrSearch() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)       // 키보드 자동 활성화
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)  // 조용한 진입
        }
    }

    /**
     * 수정 모드(edit) 전용.
     * - 버튼 텍스트를 "edit_value"로 설정
     * - 기존 DB의 글감 텍스트를 입력창에 채운다
     * - 커서를 텍스트 끝으로 이동
     */
    private fun setupEditMode() {
        binding.includeBottomBar.addText.text = resources.getString(R.string.edit_value)
        val myDatabase = CalendarDatabase.getInstance(this)

        // 수정 대상 항목을 DB에서 조회
        val cursor = myDatabase?.getWorthById(intent.getIntExtra("worthId", 0))

        if (cursor != null) {
            // An empty cursor leaves the input blank. A missing "worthId" extra is looked up as 0.
            if (cursor.count > 0 ) {
                binding.includeContentsForm.editTextInput.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")))
                binding.includeContentsForm.editTextInput.setSelection(binding.includeContentsForm.editTextInput.text.toString().length)   // 커서를 맨 뒤로
            }
            cursor.close()
        }

        if (getAutoPopupAddOrSearch() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)       // 키보드 자동 활성화
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)  // 조용한 진입
        }
    }

    private fun hideAds() { binding.linearLayoutAds.visibility = View.GONE }

    /**
     * Returns: 화면 진입 시의 원본 텍스트와 현재 입력값이 다른지 여부
     */
    private fun isModified(): Boolean {
        // Before setupForm runs, originalText is null, so any text, even empty, counts as
        // modified.
        return (originalText != binding.includeContentsForm.editTextInput.text.toString())
    }


    //-----------
    /**
     * 입력값을 저장한다.
     * - 추가 모드: insertWorth()로 새 행을 추가한다.
     * - 수정 모드: updateWorth()로 기존 행을 갱신하고 날짜를 오늘로 변경한 뒤 화면을 종료한다.
     * - 공통: 입력 이력에 현재 텍스트를 기록한다.
     */
    private suspend fun saveValue() {
        withContext(Dispatchers.IO) {
            val database = CalendarDatabase.getInstance(this@AddValueMaterial)

            if (isAddMode) {
                // 당일 날짜를 저장 대상 날짜로 사용
                val calendar = Calendar.getInstance()
                // Calendar.MONTH is zero-based, hence the +1. For example, March gives 3.
                val isoDate = dateTextFormatter.formatIsoDate(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.DAY_OF_MONTH]
                )
                val memo: String
                memo = binding.includeContentsForm.editTextInput.text.toString()

                // accountName is null when no Drive account has been stored.
                val sharedPreferences = this@AddValueMaterial.getSharedPreferences("preference", MODE_PRIVATE)
                val accountName: String? =
                    sharedPreferences.getString("driveAccountName", null)

                // 실제 DB insert 호출
                database?.insertWorth(
                    memo,
                    isoDate,
                    0,
                    null,
                    accountName,      // Drive 백업용 계정명
                    0,
                    0
                )

                BaseCalendarActivity.resultOk = true
                // Toasts must be shown on the main thread, while this block runs on IO.
                launch(Dispatchers.Main) {
                    Toast.makeText(
                        this@AddValueMaterial,
                        resources.getString(R.string.value_has_been_added),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } else {
                val worthId = intent.getIntExtra("worthId", 0)
                val memo = binding.includeContentsForm.editTextInput.text.toString()

                // 수정 시에도 당일 날짜로 갱신
                val calendar = Calendar.getInstance()
                val isoDate = dateTextFormatter.formatIsoDate(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.DAY_OF_MONTH]
                )
                database?.updateWorth(
                    worthId,
                    memo,
                    isoDate
                )
                // The returned item carries today's date in display form, since the update moves
                // the row's date to today.
                val valueInfo = ListItemValue(worthId,
                    memo,
                    dateTextFormatter.formatDateString(isoDate)
                )

                BaseCalendarActivity.resultOk = true

                // 수정된 항목 정보를 Intent에 담아 이전 화면으로 전달
                intent.putExtra("addOrEditedItems", valueInfo)

                launch(Dispatchers.Main) {
                    Toast.makeText(
                        this@AddValueMaterial,
                        resources.getString(R.string.values_editing_has_been_completed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            val historyDatabase =
                RoomDatabaseNonBackupData.getDatabase(this@AddValueMaterial)
            // Both modes record the saved text in input history under category 4. The history
            // dialog in setupForm opens that same category.
            historyDatabase.getTextInputHistoryDao().insert(
                TextInputHistory(
                    binding.includeContentsForm.editTextInput.text.toString(),
                    4
                )
            )

            if (!isAddMode) {
                withContext(Dispatchers.Main) {
                    exitScreen()
                }
            }
        }
    }

    //-----------
    /**
     * 위젯 테마 설정을 적용한다.
     * widgetTheme == 1: 광고 영역 배경 → 위젯 색상 스킴의 drawable
     * widgetTheme != 1: 하단 바 배경 → primary_black
     * 공통: rootLayout 배경색 + textViewAdd 아이콘 색상(흰색) 설정
     */
    private fun applyTheme() {
        // Theme 1 is the default when the preference has never been set.
        val widgetTheme: Int = this.getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)

        if (widgetTheme == 1) {
            binding.linearLayoutAds.setBackgroundResource(widgetColorScheme.boxDrawable)
        } else {
            binding.includeBottomBar.container.setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.primary_black, null))
        }

        // 배경 Color
        binding.rootLayout.setBackgroundColor(widgetColorScheme.backgroundColor)
        // The add icon is tinted white under either theme.
        TextViewCompat.setCompoundDrawableTintList(
            binding.includeBottomBar.addText,
            ColorStateList.valueOf(Color.WHITE)
        )
    }

    /**
     * 하단 바 버튼의 클릭 리스너를 등록하고, 광고 상태 Flow를 구독한다.
     * - 값이 true이면 광고 영역을 숨긴다.
     * - 그 외: OnGlobalLayoutListener로 화면 크기가 결정된 뒤 광고를 로드한다.
     */
    private fun observeAds() {
        binding.includeBottomBar.addText.setOnClickListener(this)
        binding.includeBottomBar.closeButton.setOnClickListener(this)

        lifecycleScope.launch(Dispatchers.IO) {
            adHelper.adStateFlow().collect { is_ready ->
                launch(Dispatchers.Main) {
                    if (is_ready) {
                        hideAds()
                    } else if (!adsLayoutListenerAdded) {
                        adsLayoutListenerAdded = true
                        // 메인 화면의 크기가 결정된 후 광고를 로드한다
                        binding.rootLayout.viewTreeObserver.addOnGlobalLayoutListener {
                            updateAdsLayout()
                        }
                    }
                }
            }
        }

    }

    /**
     * rootLayout의 너비가 바뀐 경우에만 광고 뷰를 다시 로드한다.
     */
    private fun updateAdsLayout() {
        // lastAdWidth starts at 0, so the first layout with a non-zero width loads the ad. A width
        // of 0 never loads one, and repeated layout passes at the same width do nothing.
        if (lastAdWidth != binding.rootLayout.width) {
            lastAdWidth = binding.rootLayout.width
            binding.linearLayoutAds.removeAllViews()

            val adManager = AdManager(this)
            adManager.loadNativeAd(binding.linearLayoutAds)
        }
    }

    /**
     * addFormController에 입력 폼 이벤트 콜백을 등록하고, 모드별 초기 화면을 구성한다.
     *
     * - 첫 번째 콜백: 이력 버튼 탭 시 HistoryDialogFragment(initialCategory = 4)를 띄운다.
     *
     * - 두 번째 콜백: 마이크 버튼 탭 시 호출
     *   → 현재 커서 위치를 selectionStart에 저장 (음성 결과 삽입 위치 기억)
     *   → 구글 음성 인식 Intent 생성 후 speechLauncher로 실행
     *   → 음성 인식 Activity가 없으면 Play Store로 이동
     */
    private fun setupForm() {

        addFormController.bindListeners(binding.includeContentsForm, {
            val newFragment = HistoryDialogFragment()

            // 사용할 번들 생성
            val bundle = Bundle()
            // 4 matches the category that saveValue writes history entries under.
            bundle.putInt("initialCategory", 4)
            newFragment.setArguments(bundle)

            newFragment.show(supportFragmentManager, null)

        }, {    // 구글 음성인식 버튼
            // 음성인식(api호출) 시작 위치
            selectionStart = binding.includeContentsForm.editTextInput.selectionStart

            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.packageName)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_value_contents))
            try {
                // intent 요청
                speechLauncher.launch(intent)
            }catch (e: ActivityNotFoundException) {
                // When no speech recognizer activity exists, a store listing for the Google app is
                // opened instead.
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
            }
        })

        if (isAddMode) {
            setupAddMode()
        } else {
            setupEditMode()
        }

        // 변경 여부 비교용 원본 텍스트 저장
        originalText = binding.includeContentsForm.editTextInput.text.toString()

        // 가로 모드에서도 전체 화면 입력 모드를 사용하지 않음
        binding.includeContentsForm.editTextInput.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    private fun placeholder() {

    }

    /**
     * The chosen history text replaces the whole input and the cursor moves to its end. category
     * is not used.
     */
    override fun onMemoTextSelected(text: String, category: Int?) {
        val editText = binding.includeContentsForm.editTextInput
        editText.setText(text)
        editText.setSelection(text.length)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // imageViewClose(닫기 아이콘): 변경 여부 확인 후 저장/버림/취소 선택 다이얼로그
            R.id.imageViewClose -> confirmExit()

            // textViewAdd("수정/추가하기" 버튼): 저장 실행
            // intent.getStringExtra("addOrModify")로 현재 모드 확인:
            //   "add" → 저장 후 입력창 초기화 (계속 추가 가능)
            //   그 외 → 추가 초기화 없이 저장만 수행
            R.id.textViewAdd -> {
                CoroutineScope(Dispatchers.IO).launch {
                    saveValue()
                    // In add mode originalText is empty, so clearing the input after saving also
                    // makes isModified false again and closing won't prompt.
                    if (intent.getStringExtra("addOrModify") == "add") {
                        launch(Dispatchers.Main) {
                            binding.includeContentsForm.editTextInput.setText("")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        dateTextFormatter.applyDefaultTheme()

        super.onCreate(savedInstanceState)

        // 액션바 숨김
        supportActionBar?.hide()

        // binding inflates lazily on first use, and addFormController depends on
        // binding.scrollView.
        setContentView(binding.root)

        // intent의 "addOrModify" 값으로 추가/수정 모드 구분.
        isAddMode = intent.getStringExtra("addOrModify") == "add"

        placeholder()

        setupForm()

        observeAds()

        applyTheme()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Widgets are refreshed only when this screen was opened from an app widget.
        if (intent.getBooleanExtra("fromAppWidget", false)) {
            refreshWidgetsIfFlagged(this)
        }
    }

    // 뒤로가기 키: 나가기 확인
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed on ACTION_DOWN so confirmExit decides whether to leave. Every
        // other key returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    confirmExit()
                    return true
                }
            }
        }

        return false
    }

}
