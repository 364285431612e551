package my.datePickers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import app.calendar3.DateTextFormatter;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

/**
 * Lets the user pick an alarm offset in weeks, days, hours and minutes.
 */
public class DatePickerTaskAlarm extends BaseCalendarActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener{

	/**
	 * Every field counts from this shared floor; going above its own maximum wraps to it, and
	 * going below it wraps to that maximum.
	 */
	int minValue = 0;
	/**
	 * Fields run 0-59 minutes, 0-23 hours, 0-6 days and 0-3 weeks when stepped with the buttons.
	 */
	int maxMinute = 59;
	int maxHour = 23;
	int maxDay = 6;
	int maxWeek = 3;
	
	int minuteValue;
	int hourValue;
	int dayValue;
	int weekValue;

	Resources resources;
	
	InputFilter weekFilter;
	String[] weekNames;
	InputFilter dayFilter;
	String[] dayNames;
	InputFilter hourFilter;
	String[] hourNames;
	InputFilter minuteFilter;
	String[] minuteNames;
	
	Button setButton;
    Button cancelButton;
    
    TextView titleView;

    EditText weekEdit;
    EditText dayEdit;
    EditText hourEdit;
    EditText minuteEdit;
    
    ImageButton weekUpButton;
    ImageButton weekDownButton;
    ImageButton dayUpButton;
    ImageButton dayDownButton;
    ImageButton hourUpButton;
    ImageButton hourDownButton;
    ImageButton minuteUpButton;
    ImageButton minuteDownButton;
    
    DateTextFormatter formatter;

    /**
     * Each flag is true while its button is held after a long press; repeatRunnable keeps stepping
     * a field only while its flag stays set.
     */
    boolean weekUpPressed = false;
    boolean weekDownPressed = false;
    boolean dayUpPressed = false;
    boolean dayDownPressed = false;
    boolean hourUpPressed = false;
    boolean hourDownPressed = false;
    boolean minuteUpPressed = false;
    boolean minuteDownPressed = false;
    
    /**
     * Created in onCreate on the UI thread, so the repeat steps run on that thread and may update
     * the views directly.
     */
    private Handler handler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Must come before setContentView; Android rejects window features requested after content
       // is set.
       requestWindowFeature(Window.FEATURE_NO_TITLE); 
       setContentView(R.layout.datepicker_task_alarm);
       
       resources = getResources();
       
       //[FEATURE] With the number picker keyboard popup on, show the keyboard and pan the window when it appears
       if(BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1){
           this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
       }

       formatter = new DateTextFormatter(this);
       
       handler = new Handler();
       
       // Views must be bound before the next calls use them. Values are shown before listeners are
       // attached, so the first setText calls go past no filters or text watchers.
       bindViews();
       setButtonTexts();
       showValues();
       attachListeners();
	}
	
    /**
     * Link up the view objects with the variables in code.
     */
    private void bindViews(){
    	   setButton = (Button) findViewById(R.id.ButtonSet);
           cancelButton = (Button) findViewById(R.id.ButtonCancel);
           
           weekEdit = (EditText) findViewById(R.id.EditTextWeek);
           dayEdit = (EditText) findViewById(R.id.EditTextDay);
           hourEdit = (EditText) findViewById(R.id.EditTextHour);
           minuteEdit = (EditText) findViewById(R.id.EditTextMinute);

           titleView = (TextView) findViewById(R.id.TextViewTitle);
           
           weekUpButton = (ImageButton) findViewById(R.id.ImageButtonWeekUp);
           weekDownButton = (ImageButton) findViewById(R.id.ImageButtonWeekDown);
           dayUpButton = (ImageButton) findViewById(R.id.ImageButtonDayUp);
           dayDownButton = (ImageButton) findViewById(R.id.ImageButtonDayDown);
           hourUpButton = (ImageButton) findViewById(R.id.ImageButtonHourUp);
           hourDownButton = (ImageButton) findViewById(R.id.ImageButtonHourDown);
           minuteUpButton = (ImageButton) findViewById(R.id.ImageButtonMinuteUp);
           minuteDownButton = (ImageButton) findViewById(R.id.ImageButtonMinuteDown);

    }
    
    private void setButtonTexts(){
    	   setButton.setText(resources.getString(R.string.set_mean_establish));
           cancelButton.setText(resources.getString(R.string.cancel));
    }
    
    /**
     * Initialize and fill in the values to the views from the Activity Intent.
     */
    private void showValues(){
          loadValuesFromIntent();
          
          weekEdit.setText(Integer.toString(weekValue));
          dayEdit.setText(Integer.toString(dayValue));
          hourEdit.setText(Integer.toString(hourValue));
          minuteEdit.setText(Integer.toString(minuteValue));
          
          titleView.setText(formatter.formatBeforeTime(weekValue, dayValue, hourValue, minuteValue));
    }
    
    /**
     * Attach the corresponding listeners to the view objects.
     */
    private void attachListeners(){
    	
    	   weekFilter = new WeekFilter(this);
           
           InputFilter[] weekFilters = { new WeekEditFilter(this) };
           weekEdit.setFilters(weekFilters);
      
           weekEdit.setOnFocusChangeListener(this);

           dayFilter = new DayFilter(this);
                      
           InputFilter[] dayFilters = { new DayEditFilter(this) };
           dayEdit.setFilters(dayFilters);
      
           dayEdit.setOnFocusChangeListener(this);

           hourFilter = new HourFilter(this);
                      
           InputFilter[] hourFilters = { new HourEditFilter(this) };
           hourEdit.setFilters(hourFilters);
      
           hourEdit.setOnFocusChangeListener(this);
           
           minuteFilter = new MinuteFilter(this);
               
           InputFilter[] minuteFilters = { new MinuteEditFilter(this) };
           minuteEdit.setFilters(minuteFilters);
      
           minuteEdit.setOnFocusChangeListener(this);

           //Set the click listeners for the buttons
           setButton.setOnClickListener(this);
           cancelButton.setOnClickListener(this);
           
           weekUpButton.setOnClickListener(this);
           weekUpButton.setOnTouchListener(this);
           weekUpButton.setOnKeyListener(this);
           weekUpButton.setOnLongClickListener(this);

           weekDownButton.setOnClickListener(this);
           weekDownButton.setOnTouchListener(this);
           weekDownButton.setOnKeyListener(this);
           weekDownButton.setOnLongClickListener(this);

           dayUpButton.setOnClickListener(this);
           dayUpButton.setOnTouchListener(this);
           dayUpButton.setOnKeyListener(this);
           dayUpButton.setOnLongClickListener(this);

           dayDownButton.setOnClickListener(this);
           dayDownButton.setOnTouchListener(this);
           dayDownButton.setOnKeyListener(this);
           dayDownButton.setOnLongClickListener(this);
           
           hourUpButton.setOnClickListener(this);
           hourUpButton.setOnTouchListener(this);
           hourUpButton.setOnKeyListener(this);
           hourUpButton.setOnLongClickListener(this);

           hourDownButton.setOnClickListener(this);
           hourDownButton.setOnTouchListener(this);
           hourDownButton.setOnKeyListener(this);
           hourDownButton.setOnLongClickListener(this);

           minuteUpButton.setOnClickListener(this);
           minuteUpButton.setOnTouchListener(this);
           minuteUpButton.setOnKeyListener(this);
           minuteUpButton.setOnLongClickListener(this);

           minuteDownButton.setOnClickListener(this);
           minuteDownButton.setOnTouchListener(this);
           minuteDownButton.setOnKeyListener(this);
           minuteDownButton.setOnLongClickListener(this);
           
           weekEdit.addTextChangedListener(new WeekTextWatcher(this));
           
           dayEdit.addTextChangedListener(new DayTextWatcher(this));
           
           hourEdit.addTextChangedListener(new HourTextWatcher(this));

           minuteEdit.addTextChangedListener(new MinuteTextWatcher(this));   
    }

    /**
     * Load the values of the Intent (weeks, days, hours, minutes) to the fields above.
     */
    private void loadValuesFromIntent(){
    	
    	 // The extra holds one total in minutes. Missing, it reads as 0 and every field starts at
    	 // zero.
    	 int dateValue = getIntent().getIntExtra("mValues", 0);

         // Example: 10000 minutes gives 40 minutes, 166 hours, then 22 hours and 6 days, then 6
         // days and 0 weeks.
         minuteValue = dateValue % 60;
                	 
         int step1 = dateValue / 60;
         
         hourValue = step1 % 24;

         int step2 = step1 / 24;
         
         dayValue = step2 % 7;
         
         int step3 = step2 / 7;
         
         // Weeks take whatever remains after whole days, with no modulus, so this value can be
         // above maxWeek.
         weekValue = step3;
    }

    /**
     * Clear out the possible focus of the four edits (weeks, days, hours, minutes).
     */
    private void clearFocusedEdits(){
        // Each clearFocus fires onFocusChange with false, which refills an empty edit from its
        // stored value.
        if(minuteEdit.isFocused()){
     		   minuteEdit.clearFocus();
     	}
     	if(hourEdit.isFocused()){
     		   hourEdit.clearFocus();
     	}
     	if(dayEdit.isFocused()){
     		   dayEdit.clearFocus();
     	}
     	if(weekEdit.isFocused()){
    		   weekEdit.clearFocus();
    	}
    }
    
    /**
     * Get the total minutes by converting the weeks, days, hours and minutes into minutes.
     * 1 week = 7 days x 24 hours x 60 minutes
     * 1 day = 24 hours x 60 minutes
     * 1 hour = 60 minutes
     * @return The total minutes from the four values (weeks, days, hours, minutes).
     */
    private int totalMinutes(){
    	// Example: 1 week, 2 days, 3 hours, 4 minutes gives 10080 + 2880 + 180 + 4 = 13144
    	// minutes.
    	return weekValue * 7 * 24 * 60 + dayValue * 24 * 60 + hourValue * 60 + minuteValue;
    }
    
    @Override
    public void onClick(View view) {
    	//[FUNCTION] If the click is a week up...
        if(view.getId() == R.id.ImageButtonWeekUp){
          	   // Codes 0-3 select week, day, hour, minute here and in all the helpers below.
          	   increment(0);
        }
     	//[FUNCTION: Case] If the click is a week down...
        else if(view.getId() == R.id.ImageButtonWeekDown){
           	   decrement(0);
        }
        //[FUNCTION] If the click is a day up...
        else if(view.getId() == R.id.ImageButtonDayUp){
         	   increment(1);
        }
        //[FUNCTION: Case] If the click is a day down...
        else if(view.getId() == R.id.ImageButtonDayDown){
          	   decrement(1);
        }
        //[FUNCTION: Case] If the click is an hour up...
        else if(view.getId() == R.id.ImageButtonHourUp){
          	   increment(2);
        }
        //[FUNCTION: Case] If the click is an hour down...
        else if(view.getId() == R.id.ImageButtonHourDown){
         	   decrement(2);
        }
        //[FUNCTION: Case] If the click is a minute up...
        else if(view.getId() == R.id.ImageButtonMinuteUp){
           	   increment(3);
        }
     	//[FUNCTION: Case] If the click is a minute down...
        else if(view.getId() == R.id.ImageButtonMinuteDown){
         	   decrement(3);
        }
        //[FUNCTION] If the click is the Set Button...
        else if(view.getId() == R.id.ButtonSet){

        	//[FEATURE] Get the last values from the four edit texts
        	if(!weekEdit.getText().toString().equals("")){
        		   // An empty edit keeps the value last stored for that field instead of becoming
        		   // zero.
        		   weekValue = Integer.parseInt(weekEdit.getText().toString());
        	}
        	
        	if(!dayEdit.getText().toString().equals("")){
        		   dayValue = Integer.parseInt(dayEdit.getText().toString());
        	}
        	
            if(!hourEdit.getText().toString().equals("")){
         	   hourValue = Integer.parseInt(hourEdit.getText().toString());
            }

            if(!minuteEdit.getText().toString().equals("")){
         	   minuteValue = Integer.parseInt(minuteEdit.getText().toString());
            }
        	         	
         	//[FEATURE] Include the total minutes
           	getIntent().putExtra("mValues", totalMinutes());
           	
           	// Marks the close as coming from a button before finish.
           	backPressed = true;
           	
           	//[FEATURE] Set result and return code
           	setResult(RESULT_OK, getIntent());
           	
            //[FEATURE] Close this activity
            InputMethodManager inputManager = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view in this window gives the same token; the keyboard is hidden before finish
            // so it does not stay up after the activity closes.
            inputManager.hideSoftInputFromWindow(dayEdit.getWindowToken(), 0);
            finish();
        }
        //[FUNCTION] If the click is a Cancel Button...
        else if(view.getId() == R.id.ButtonCancel){
         	//[FEATURE] Close this activity
        	backPressed = true;
        	// A result that was already set is kept rather than overwritten with RESULT_CANCELED.
        	if(!resultOk){
        	   setResult(RESULT_CANCELED, getIntent());
        	}
        	InputMethodManager inputManager = (InputMethodManager)
        	getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputManager.hideSoftInputFromWindow(dayEdit.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onFocusChange(View view, boolean flag){     
       	//[FUNCTION] If the focus is a week edit...
        if(view.getId() == R.id.EditTextWeek){
           // Only losing focus (flag false) does anything; gaining focus leaves the text
           // untouched.
           restoreEmptyField(0, flag);
        }
        //[FUNCTION] If the focus is a day edit...
        else if(view.getId() == R.id.EditTextDay){
           restoreEmptyField(1, flag);
        }
       	//[FUNCTION] If the focus is an hour edit...
        else if(view.getId() == R.id.EditTextHour){
           restoreEmptyField(2, flag);
        }
        //[FUNCTION] If the focus is a minute edit...
        else if(view.getId() == R.id.EditTextMinute){
           restoreEmptyField(3, flag);
        }
    }
    
    @Override
    public boolean onKey(View view, int code, KeyEvent event) {
     //[FUNCTION: Case] If the button is a week up...
        if(view.getId() == R.id.ImageButtonWeekUp){
           // Key release on a held button ends its repeat; other key actions are ignored.
           clearUpKeyHold(0, event);
        }
        //[FUNCTION: Case] If the button is a week down...
        else if(view.getId() == R.id.ImageButtonWeekDown){
           clearDownKeyHold(0, event);
        }
        //[FUNCTION: Case] If the button is a day up...
        else if(view.getId() == R.id.ImageButtonDayUp){
           clearUpKeyHold(1, event);
        }
        //[FUNCTION: Case] If the button is a day down...
        else if(view.getId() == R.id.ImageButtonDayDown){
           clearDownKeyHold(1, event);
        }
        //[FUNCTION: Case] If the button is an hour up...
        else if(view.getId() == R.id.ImageButtonHourUp){
           clearUpKeyHold(2, event);
        }
        //[FUNCTION: Case] If the button is an hour down...
        else if(view.getId() == R.id.ImageButtonHourDown){
           clearDownKeyHold(2, event);
        }
        //[FUNCTION: Case] If the button is a minute up...
        else if(view.getId() == R.id.ImageButtonMinuteUp){
           clearUpKeyHold(3, event);
        }
        //[FUNCTION: Case] If the button is a minute down...
        else if(view.getId() == R.id.ImageButtonMinuteDown){
           clearDownKeyHold(3, event);
        }
    	// Returns false so the button still gets its normal key handling and can fire clicks and
    	// long clicks.
    	return false;
    }
    
    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so Android does not also deliver onClick on
        // release and add one more step.
        boolean handled = true;
        //[FUNCTION: Case] If the click is a week up...
        if(view.getId() == R.id.ImageButtonWeekUp){
           startUpRepeat(0);
        }
     	//[FUNCTION: Case] If the click is a week down...
        else if(view.getId() == R.id.ImageButtonWeekDown){
        	startDownRepeat(0);
         }
        //[FUNCTION] If the click is a day up...
        else if(view.getId() == R.id.ImageButtonDayUp){
        	startUpRepeat(1);
        }
        //[FUNCTION: Case] If the click is a day down...
        else if(view.getId() == R.id.ImageButtonDayDown){
        	   startDownRepeat(1);
        }
        //[FUNCTION: Case] If the click is an hour up...
        else if(view.getId() == R.id.ImageButtonHourUp){
        	   startUpRepeat(2);
        }
        //[FUNCTION: Case] If the click is an hour down...
        else if(view.getId() == R.id.ImageButtonHourDown){
        	   startDownRepeat(2);
        }
        //[FUNCTION: Case] If the click is a minute up...
        else if(view.getId() == R.id.ImageButtonMinuteUp){
        	   startUpRepeat(3);
         }
        //[FUNCTION: Case] If the click is a minute down...
        else if(view.getId() == R.id.ImageButtonMinuteDown){
        	   startDownRepeat(3);
        }
        else{
           handled = false;
        }

        return handled;
    	
    }
	
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	//[FUNCTION: Case] If the button is a week up...
        if(view.getId() == R.id.ImageButtonWeekUp){
           // Release or cancel ends the repeat for the touched button.
           clearUpTouchHold(0, event);
        }
        //[FUNCTION: Case] If the button is a week down...
        else if(view.getId() == R.id.ImageButtonWeekDown){
           clearDownTouchHold(0, event);
        }
        //[FUNCTION: Case] If the button is a day up...
        else if(view.getId() == R.id.ImageButtonDayUp){
           clearUpTouchHold(1, event);
        }
        //[FUNCTION: Case] If the button is a day down...
        else if(view.getId() == R.id.ImageButtonDayDown){
           clearDownTouchHold(1, event);
        }
        //[FUNCTION: Case] If the button is an hour up...
        else if(view.getId() == R.id.ImageButtonHourUp){
           clearUpTouchHold(2, event);
        }
        //[FUNCTION: Case] If the button is an hour down...
        else if(view.getId() == R.id.ImageButtonHourDown){
           clearDownTouchHold(2, event);
        }
        //[FUNCTION: Case] If the button is a minute up...
        else if(view.getId() == R.id.ImageButtonMinuteUp){
           clearUpTouchHold(3, event);
        }
        //[FUNCTION: Case] If the button is a minute down...
        else if(view.getId() == R.id.ImageButtonMinuteDown){
           clearDownTouchHold(3, event);
        }
    	// Returns false so the touch still reaches the button's own handling; consuming it here
    	// would stop clicks and long clicks.
    	return false;
    }

    //=====================================================
    //Parsing of the week, day, hour or minute strings
    //=====================================================
    
    /**
     * Parse the week string.
     * @param val = The string representing the week name or number.
     * @return The value of the string
     */
    private int parseWeekValue(String val){
    	// A name matches when it starts with the typed text, ignoring case, and the first match
    	// wins, giving its index plus minValue. Empty text matches the first name.
    	if(weekNames != null){
     		   for(int i = 0;i < weekNames.length;i++){
     			val = val.toLowerCase();
     			String possibleNumber = weekNames[i].toLowerCase();
     			if(possibleNumber.startsWith(val)){
     				   return i + minValue;
     			}
     		   }
     		   // With names present, text that matches no name and is not a number gives minValue
     		   // instead of throwing.
     		   try{
     			   return Integer.parseInt(val);
     		   } catch(NumberFormatException nfe){
     			   return minValue;
     		   }
     	   }
     	   else{
     		   // Without names, text that is not a number throws NumberFormatException to the
     		   // caller.
     		   return Integer.parseInt(val);     		   
     	   }
    }

    /**
     * Parse the day.
     * @param val = The string representing the day name.
     * @return The value of the day.
     */
    private int parseDayValue(String val){
     	// Same matching rules as parseWeekValue, using dayNames.
     	if(dayNames != null){
     		   for(int i = 0;i < dayNames.length;i++){
     			val = val.toLowerCase();
     			String possibleNumber = dayNames[i].toLowerCase();
     			if(possibleNumber.startsWith(val)){
     				   return i + minValue;
     			}
     		   }
     		   try{
     			   return Integer.parseInt(val);
     		   } catch(NumberFormatException nfe){
     			   return minValue;
     		   }
     	   }
     	   else{
     		   return Integer.parseInt(val);     		   
     	   }
    }

    /**
     * Parse the hour.
     * @param val = The string representing the hour.
     * @return The value of the string.
     */
    private int parseHourValue(String val){
    	// Same matching rules as parseWeekValue, using hourNames.
    	if(hourNames != null){
     		   for(int i = 0;i < hourNames.length;i++){
     			val = val.toLowerCase();
     			String possibleNumber = hourNames[i].toLowerCase();
     			if(possibleNumber.startsWith(val)){
     				   return i + minValue;
     			}
     		   }
     		   try{
     			   return Integer.parseInt(val);
     		   } catch(NumberFormatException nfe){
     			   return minValue;
     		   }
     	   }
     	   else{
     		   return Integer.parseInt(val);     		   
     	   }
    }

    /**
     * Parse the minutes.
     * @param val = The string representing the minute string needed to parse.
     * @return The value of the string.
     */
    final int parseMinuteValue(String val){
    	// Same matching rules as parseWeekValue, using minuteNames.
    	if(minuteNames != null){
      		   for(int i = 0;i < minuteNames.length;i++){
      			val = val.toLowerCase();
      			String possibleNumber = minuteNames[i].toLowerCase();
      			if(possibleNumber.startsWith(val)){
      				   return i + minValue;
      			}
      		   }
      		   try{
      			   return Integer.parseInt(val);
      		   } catch(NumberFormatException nfe){
      			   return minValue;
      		   }
      	   }
      	   else{
      		   return Integer.parseInt(val);     		   
      	   }    	  
    }
    
    /**
     * Stop the held-up repeat when the key is released.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     * @param e = The KeyEvent of a particular key press.
     */
    private void clearUpKeyHold(int which_button, KeyEvent e){
        if(e.getAction() == KeyEvent.ACTION_UP){
           switch(which_button){
              case 0:
                    weekUpPressed = false;
            	 break;
              case 1:
                    dayUpPressed = false;
            	 break;
              case 2:
                    hourUpPressed = false;
            	 break;
              case 3:
                    minuteUpPressed = false;
            	 break;
              default:
            	 break;
           }
		}
    }
    
    /**
     * Stop the held-down repeat when the key is released.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     * @param e = The KeyEvent of a particular key press.
     */
    private void clearDownKeyHold(int which_button, KeyEvent e){
        if(e.getAction() == KeyEvent.ACTION_UP){
           switch(which_button){
           case 0:
                 weekDownPressed = false;
         	 break;
              case 1:
                 dayDownPressed = false;
         	 break;
              case 2:
         	 hourDownPressed = false;
         	 break;
              case 3:
         	 minuteDownPressed = false;
         	 break;
              default:
         	 break;
           }
		}
    }

    /**
     * Stop the held-up repeat when the touch is released or cancelled.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     * @param e = The MotionEvent of a particular touch input.
     */
    private void clearUpTouchHold(int which_button, MotionEvent e){
        // ACTION_CANCEL counts as a release too. Without it, a gesture taken away from the button
        // leaves the flag set and the repeat running.
        if(e.getAction() == MotionEvent.ACTION_UP ||
   		   e.getAction() == MotionEvent.ACTION_CANCEL){
           switch(which_button){
              case 0:
                    weekUpPressed = false;
            	 break;
              case 1:
                    dayUpPressed = false;
            	 break;
              case 2:
                    hourUpPressed = false;
            	 break;
              case 3:
                    minuteUpPressed = false;
            	 break;
              default:
            	 break;
           }
		}
    }

    /**
     * Stop the held-down repeat when the touch is released or cancelled.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     * @param e = The MotionEvent of a particular touch input.
     */
    private void clearDownTouchHold(int which_button, MotionEvent e){
        if(e.getAction() == MotionEvent.ACTION_UP ||
   		   e.getAction() == MotionEvent.ACTION_CANCEL){
           switch(which_button){
              case 0:
                    weekDownPressed = false;
            	 break;
              case 1:
                    dayDownPressed = false;
            	 break;
              case 2:
                    hourDownPressed = false;
            	 break;
              case 3:
                    minuteDownPressed = false;
            	 break;
              default:
            	 break;
           }
		}
    }
    
    /**
     * Start the held-up repeat. You can choose any of the four fields by assigning an integer to 
     * the which_button parameter.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     */
    private void startUpRepeat(int which_button){
      // Clearing focus first lets a blank edit be refilled before stepping starts.
      clearFocusedEdits();
        switch(which_button){
           case 0:
          	   weekUpPressed = true;
           	 break;
           case 1:
          	   dayUpPressed = true;
           	 break;
           case 2:
          	   hourUpPressed = true;
         	 break;
           case 3:
          	   minuteUpPressed = true;
           	 break;
           default:
        	 break;
        }
        // The first step runs at once; step then reschedules the runnable every 110 ms while the
        // flag is set.
        handler.post(repeatRunnable);
 	}

    /**
     * Start the held-down repeat. You can choose among the four fields by assigning an integer 
     * to the which_button parameter.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     */
    private void startDownRepeat(int which_button){
      clearFocusedEdits();
        switch(which_button){
           case 0:
          	   weekDownPressed = true;
           	 break;
           case 1:
          	   dayDownPressed = true;
           	 break;
           case 2:
          	   hourDownPressed = true;
         	 break;
           case 3:
          	   minuteDownPressed = true;
           	 break;
           default:
            break;
        }
        // Same timing as startUpRepeat: one immediate step, then one every 110 ms.
        handler.post(repeatRunnable);
    }
  
    /**
     * Increment one of the four fields. Once it passes the maximum, it goes back to the minimum.
     * @param which_button = The integer of the button (week, day, hour or minute). The values range
     * from 0 - 3.
     */
    private void increment(int which_button){
      EditText edit;
      
      int count;
      int max;

      switch(which_button){
         case 0:
              edit = weekEdit;
              count = weekValue;
              max = maxWeek;
           break;
         case 1:
              edit = dayEdit;
              count = dayValue;
              max = maxDay;
           break;
         case 2:
              edit = hourEdit;
              count = hourValue;
              max = maxHour;
        	 break;
         default:
              edit = minuteEdit;
              count = minuteValue;
              max = maxMinute;
           break;
      }
   
      // Runs after count is read but before the text is checked. If the edit was focused and
      // empty, it now holds the stored value, so the parse branch below runs.
      clearFocusedEdits();

      // Only an empty edit that was not focused reaches this branch; it steps from the stored
      // value.
      if(edit.getText().toString().equals("")){
          count++;
         
          if(count > max){
             count = minValue;
          }
      }
      else{
          // Text in the edit wins over the stored value, so a number typed but not yet stored is
          // counted from. Example: "59" in the minute edit gives 60, which wraps to 0.
          count = Integer.parseInt(edit.getText().toString()) + 1;
        
          if(count > max){
             count = minValue;
          }
      }
        
      // The view is updated first, then the stored field, then the title, so all three show the
      // same count.
      edit.setText(Integer.toString(count));
        
      switch(which_button){
         case 0:
              weekValue = count;
           break;
         case 1:
              dayValue = count;
           break;
         case 2:
              hourValue = count;
         	 break;
         default:
              minuteValue = count;
           break;
      }
      titleView.setText(formatter.formatBeforeTime(weekValue, dayValue, hourValue, minuteValue));
   }
    
   /**
    * Decrement one of the four fields. Once it goes below the minimum, it goes to the 
    * maximum again.
    * @param which_button = The integer of the button (week, day, hour or minute). The values range
    * from 0 - 3.
    */
    private void decrement(int which_button){
      EditText edit;
      int count;
      // The default case overwrites this, so each field always gets its own maximum.
      int max = maxMinute;
      
      switch(which_button){
         case 0:
              edit = weekEdit;
              count = weekValue;
              max = maxWeek;
           break;
         case 1:
              edit = dayEdit;
              count = dayValue;
              max = maxDay;
           break;
         case 2:
              edit = hourEdit;
              count = hourValue;
              max = maxHour;
        	 break;
         default:
              edit = minuteEdit;
              count = minuteValue;
              max = maxMinute;
           break;
      }
      
      // Same order as increment: focus is cleared after count is read and before the text is
      // parsed.
      clearFocusedEdits();

      if(edit.getText().toString().equals("")){
         count--;
         
         if(count < minValue){
           count = max;
         }
      }
      else{
         // Example: "0" in the hour edit gives -1, which wraps to maxHour, 23.
         count = Integer.parseInt(edit.getText().toString());
         count = count - 1;
           
         if(count < minValue){
           count = max;
         }
      }
        
      edit.setText(Integer.toString(count));
        
        switch(which_button){
         case 0:
              weekValue = count;
           break;
         case 1:
              dayValue = count;
           break;
         case 2:
              hourValue = count;
         	 break;
         default:
              minuteValue = count;
           break;
      }
      
      titleView.setText(formatter.formatBeforeTime(weekValue, dayValue, hourValue, minuteValue));      
    }
    
    /**
     * Refills an edit left empty when it loses focus with the value last stored for its field, so
     * an empty field is never shown after leaving it.
     */
    private void restoreEmptyField(int which_button, boolean flag){
    	//[FUNCTION] Restore the value of the edit if its field has no value
    	if(!flag){
    		   EditText thisEdit;
    		   int value;
    	 switch(which_button){
          case 0:
        	   thisEdit = weekEdit;
        	   value = weekValue;
         break;
          case 1:
        	   thisEdit = dayEdit;
       		   value = dayValue;
         break;
         case 2:
        	   thisEdit = hourEdit;
       		   value = hourValue;
       	 break;
         default:
       	    thisEdit = minuteEdit;
       		value = minuteValue;
         break;
    		}
    	 // Non-empty text is left as typed, even if it differs from the stored value.
    	 if(thisEdit.getText().toString().equals("")){
         	   thisEdit.setText(Integer.toString(value));
        	} 
    	}
    }

    //Steps every held field; each step schedules the next run itself
    private Runnable repeatRunnable = new Runnable(){
     @Override
       public void run(){
      
        // Each held flag gets one step per run, so holding up and down on the same field undoes
        // each step within one run.
        if(weekUpPressed){
           step(0, this, true);
        }//end if
      
        if(weekDownPressed){
           step(0, this, false);
        }//end if
        
        if(dayUpPressed){
              step(1, this, true);
           }//end if
      
           if(dayDownPressed){
              step(1, this, false);
           }//end if
      
           if(hourUpPressed){
              step(2, this, true);
           }//end if
         
           if(hourDownPressed){
              step(2, this, false);
           }//end if
        
           if(minuteUpPressed){
              step(3, this, true);
           }//end if
         
           if(minuteDownPressed){
              step(3, this, false);
           }//end if
     }//end run
    };//end repeat_runnable
   
    /**
     * flag true steps up and false steps down, wrapping between minValue and the field's maximum.
     * Unlike increment, this reads only the stored value and ignores the edit text.
     */
    private void step(int which_button, Runnable thisRunnable, boolean flag){
      EditText edit;
      int count;
      int max = maxMinute;
      if(flag){
    	 switch(which_button){
            case 0:
            	   edit = weekEdit;
            	   count = weekValue;
            	   max = maxWeek;
             break;
            case 1:
            	   edit = dayEdit;
            	   count = dayValue;
            	   max = maxDay;                 	 
             break;
            case 2:
            	   edit = hourEdit;
            	   count = hourValue;
            	   max = maxHour;                 	 
        	 break;
            default:
            	   edit = minuteEdit;
            	   count = minuteValue;
            	   max = maxMinute;
             break;
         }
         // Example: weeks at 3 step to 4, which is above maxWeek and wraps to 0.
         count = count + 1;
         //return to the minimum number when the maximum is reached
         if(count > max){
            count = minValue;
         }//end inner if
      }//end outer if

      else{      
           switch(which_button){
               case 0:
            	      edit = weekEdit;
            	      count = weekValue;
            	      max = maxWeek;
                break;
               case 1:
            	      edit = dayEdit;
            	      count = dayValue;
            	      max = maxDay;
                    break;
               case 2:
                      edit = hourEdit;
                 	  count = hourValue;
                 	  max = maxHour;
                   break;
               default:
                      edit = minuteEdit;
                 	  count = minuteValue;
               	      max = maxMinute;
                   break;
            }
            // Example: days at 0 step to -1, which is below minValue and wraps to maxDay, 6.
            count = count - 1;
            //return to the maximum number when the minimum is reached
            if(count < minValue){
                    count = max;
            }
      }//end else
      
      edit.setText(Integer.toString(count));
      
      // Only codes 0-3 write back a stored value; any other code changes the minute edit's text
      // but no field.
      switch(which_button){
         case 0:
        	 	 weekValue = count;
            break;
         case 1:
        	 	 dayValue = count;
         	break;
         case 2:
        	 	 hourValue = count; 
         	break;
         case 3:
        	 	 minuteValue = count;
        	break;
         default:
           break;
      }
      
      titleView.setText(formatter.formatBeforeTime(weekValue, dayValue, hourValue, minuteValue));
      
      // This is the only place the runnable is rescheduled. Once every flag is false, run makes no
      // step and the repeat stops.
      handler.removeCallbacks(thisRunnable);
      handler.postDelayed(thisRunnable, 110L);
   }//end func

    /**
     * The range filters take no names (weekNames, dayNames, hourNames and minuteNames stay null),
     * so typed text is read as a plain number and accepted while it stays at or below the field's
     * maximum.
     */
    static final class WeekFilter extends PickerListeners.DigitRange {
        WeekFilter(DatePickerTaskAlarm activity) {
            super(text -> Integer.parseInt(text) <= activity.maxWeek);
        }
    }

    static final class DayFilter extends PickerListeners.DigitRange {
        DayFilter(DatePickerTaskAlarm activity) {
            super(text -> Integer.parseInt(text) <= activity.maxDay);
        }
    }

    static final class HourFilter extends PickerListeners.DigitRange {
        HourFilter(DatePickerTaskAlarm activity) {
            super(text -> Integer.parseInt(text) <= activity.maxHour);
        }
    }

    static final class MinuteFilter extends PickerListeners.DigitRange {
        MinuteFilter(DatePickerTaskAlarm activity) {
            super(text -> Integer.parseInt(text) <= activity.maxMinute);
        }
    }

    /**
     * The edit filters hand every edit to the range filter stored for their field.
     */
    static final class WeekEditFilter extends PickerListeners.Delegating {
        WeekEditFilter(DatePickerTaskAlarm activity) {
            super(activity.weekFilter);
        }
    }

    static final class DayEditFilter extends PickerListeners.Delegating {
        DayEditFilter(DatePickerTaskAlarm activity) {
            super(activity.dayFilter);
        }
    }

    static final class HourEditFilter extends PickerListeners.Delegating {
        HourEditFilter(DatePickerTaskAlarm activity) {
            super(activity.hourFilter);
        }
    }

    static final class MinuteEditFilter extends PickerListeners.Delegating {
        MinuteEditFilter(DatePickerTaskAlarm activity) {
            super(activity.minuteFilter);
        }
    }

    /**
     * A non-empty text is stored and the title rebuilt. An emptied field keeps its stored value,
     * which onFocusChange writes back.
     */
    static final class WeekTextWatcher extends PickerListeners.OnTextEntered {
        WeekTextWatcher(DatePickerTaskAlarm activity) {
            super(text -> {
                activity.weekValue = Integer.parseInt(text);
                activity.titleView.setText(activity.formatter.formatBeforeTime(activity.weekValue, activity.dayValue,
                        activity.hourValue, activity.minuteValue));
            });
        }
    }

    static final class DayTextWatcher extends PickerListeners.OnTextEntered {
        DayTextWatcher(DatePickerTaskAlarm activity) {
            super(text -> {
                activity.dayValue = Integer.parseInt(text);
                activity.titleView.setText(activity.formatter.formatBeforeTime(activity.weekValue, activity.dayValue,
                        activity.hourValue, activity.minuteValue));
            });
        }
    }

    static final class HourTextWatcher extends PickerListeners.OnTextEntered {
        HourTextWatcher(DatePickerTaskAlarm activity) {
            super(text -> {
                activity.hourValue = Integer.parseInt(text);
                activity.titleView.setText(activity.formatter.formatBeforeTime(activity.weekValue, activity.dayValue,
                        activity.hourValue, activity.minuteValue));
            });
        }
    }

    static final class MinuteTextWatcher extends PickerListeners.OnTextEntered {
        MinuteTextWatcher(DatePickerTaskAlarm activity) {
            super(text -> {
                activity.minuteValue = Integer.parseInt(text);
                activity.titleView.setText(activity.formatter.formatBeforeTime(activity.weekValue, activity.dayValue,
                        activity.hourValue, activity.minuteValue));
            });
        }
    }
}
